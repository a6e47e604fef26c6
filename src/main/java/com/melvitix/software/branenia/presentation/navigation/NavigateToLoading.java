/*
 * Navigation step for ShowLoadingScreen: the constructor builds the fragment, and
 * createTransaction validates the configuration, passes null to updateFabInternal in place of a
 * drawable, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShowLoadingScreen;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToLoading extends NavigationalTransaction {

    public NavigateToLoading() {
        this.fragment = new ShowLoadingScreen();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {

        // An unaccepted configuration throws NotConfiguredException and skips updateFabInternal.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(null);
            return fragment;
        }
    }
}
