/*
 * Lets an object be handed a BillingAgent through one setter.
 */
package com.melvitix.software.branenia.service;

import com.melvitix.software.branenia.business.BillingAgent;

public interface BillingAware {

    public void setBillingAgent(BillingAgent agent);

}
