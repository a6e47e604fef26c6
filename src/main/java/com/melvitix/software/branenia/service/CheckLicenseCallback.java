/*
 * Callback offering three outcomes: a boolean result, no purchase, or a pending purchase.
 */
package com.melvitix.software.branenia.service;

public interface CheckLicenseCallback {

    public void checkSuccessful(boolean status);
    public void noPurchase();
    public void purchaseIsPending();
}
