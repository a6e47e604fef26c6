/*
 * Navigation step for ShowGlobalSearchFragment: the constructor builds the fragment, and
 * createTransaction validates the configuration, hands null to updateFabInternal rather than a
 * drawable, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShowGlobalSearchFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShowGlobalSearch extends NavigationalTransaction {

    public NavigateToShowGlobalSearch() {
        this.fragment = new ShowGlobalSearchFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {
        // If isInitiated returns false, the call throws NotConfiguredException without calling
        // updateFabInternal.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(null);
            return fragment;
        }
    }

}
