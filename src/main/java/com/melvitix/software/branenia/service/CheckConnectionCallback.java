/*
 * Callback that receives one boolean status about the billing connection.
 */
package com.melvitix.software.branenia.service;

public interface CheckConnectionCallback {

    public void hasActiveBillingConnection(boolean status);
}
