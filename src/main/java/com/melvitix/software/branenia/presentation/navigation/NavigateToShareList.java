/*
 * Navigation step for ShareListFragment: the constructor creates the fragment, and
 * createTransaction checks the configuration, passes null to updateFabInternal instead of a
 * drawable, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShareListFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShareList extends NavigationalTransaction {

    public NavigateToShareList() {
        this.fragment = new ShareListFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {
        // If isInitiated returns false, NotConfiguredException is thrown and updateFabInternal is
        // not called.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(null);
            return fragment;
        }
    }
}
