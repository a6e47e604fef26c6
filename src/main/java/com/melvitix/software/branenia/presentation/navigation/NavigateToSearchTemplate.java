/*
 * Navigation step for ShowSearchTemplateFragment: the constructor builds the fragment, and
 * createTransaction validates the configuration, calls updateFabInternal with null rather than a
 * drawable, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShowSearchTemplateFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToSearchTemplate extends NavigationalTransaction {

    public NavigateToSearchTemplate() {
        this.fragment = new ShowSearchTemplateFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {

        // Rejected configurations end with NotConfiguredException before updateFabInternal is
        // reached.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(null);
            return fragment;
        }
    }
}
