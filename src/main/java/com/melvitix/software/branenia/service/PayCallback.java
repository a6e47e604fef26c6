/*
 * Callback receiving one boolean that reports whether a payment succeeded.
 */
package com.melvitix.software.branenia.service;

public interface PayCallback {

    public void paymentSuccess(boolean success);
}
