/*
 * Navigation step for ShowAccountInformationFragment: the constructor builds the fragment, and
 * createTransaction validates the configuration, sets the baseline_edit_white_18dp drawable
 * through updateFabInternal, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShowAccountInformationFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShowAccountInfo extends NavigationalTransaction {

    public NavigateToShowAccountInfo() {
        this.fragment = new ShowAccountInformationFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {
        // Rejected configurations throw NotConfiguredException before the drawable is loaded.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            // parentActivity must be non-null at this point, since its resources supply the
            // drawable.
            updateFabInternal(parentActivity.getResources()
                    .getDrawable(R.drawable.baseline_edit_white_18dp));
            return fragment;
        }
    }

}
