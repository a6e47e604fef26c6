/*
 * Navigation step for CustomizeFragment: the constructor builds the fragment, and
 * createTransaction validates the configuration, passes null to updateFabInternal rather than a
 * drawable, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.CustomizeFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToCustomize extends NavigationalTransaction {

    public NavigateToCustomize() {
        this.fragment = new CustomizeFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {

        // An unaccepted configuration ends here with NotConfiguredException, so updateFabInternal
        // is not called.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(null);
            return fragment;
        }
    }
}
