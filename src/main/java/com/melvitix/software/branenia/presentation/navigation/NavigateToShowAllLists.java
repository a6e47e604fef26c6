/*
 * Navigation step for ShowAllListsFragment: the constructor builds the fragment, and
 * createTransaction validates the configuration, sets the ic_add_white_24dp drawable through
 * updateFabInternal, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShowAllListsFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShowAllLists extends NavigationalTransaction {

    public NavigateToShowAllLists() {
        this.fragment = new ShowAllListsFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {

        // A configuration that isInitiated rejects throws NotConfiguredException before
        // parentActivity's resources are read.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(parentActivity.getResources()
                    .getDrawable(R.drawable.ic_add_white_24dp));
            return fragment;
        }
    }
}
