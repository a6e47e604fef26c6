/*
 * Navigation step for CreateAccountFragment: the constructor creates the fragment, and
 * createTransaction checks the configuration, passes null to updateFabInternal instead of a
 * drawable, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.CreateAccountFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShowCreateAccount extends NavigationalTransaction {

    public NavigateToShowCreateAccount() {
        this.fragment = new CreateAccountFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {
        // When isInitiated rejects the configuration, NotConfiguredException is thrown and
        // updateFabInternal is skipped.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(null);
            return fragment;
        }
    }

}
