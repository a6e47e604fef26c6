/*
 * Navigation step for EditGearFragment: the constructor creates the fragment, and
 * createTransaction checks the configuration with isInitiated, sets the baseline_save_white_18dp
 * drawable via updateFabInternal, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.EditGearFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToEditGear extends NavigationalTransaction {

    public NavigateToEditGear() {
        this.fragment = new EditGearFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {
        // A configuration that isInitiated does not accept raises NotConfiguredException before
        // any drawable is loaded.
        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            updateFabInternal(parentActivity
                    .getResources().getDrawable(R.drawable.baseline_save_white_18dp));
            return fragment;
        }
    }
}
