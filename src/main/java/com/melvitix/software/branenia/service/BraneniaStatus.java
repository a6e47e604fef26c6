package com.melvitix.software.branenia.service;

import se.branenia.common.business.domain.Status;

/**
 * The server status message as the app receives it, e.g. in ResultActivity. It is the domain
 * Status under the app's name, with no fields of its own, so both parse the same JSON.
 */
public class BraneniaStatus extends Status {

    public BraneniaStatus() {
    }

    @Override
    public String toString() {
        return "BraneniaStatus{content='" + getContent() + "'}";
    }
}
