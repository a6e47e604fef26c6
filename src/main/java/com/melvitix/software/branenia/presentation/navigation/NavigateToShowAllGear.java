/*
 * Navigation step for ShowAllGearsFragment, built in the constructor, where the drawable given to
 * updateFabInternal depends on the configuration's bundle; an isInitiated failure throws
 * NotConfiguredException before the bundle is read.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.ShowAllGearsFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShowAllGear extends NavigationalTransaction {

    public NavigateToShowAllGear() {
        this.fragment = new ShowAllGearsFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {

        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            // The bundle key is the text of the add_gear_to_pack_list string resource, resolved
            // through parentActivity.
            String selectionPurpose = navigationConfiguration
                    .getBundle().getString(parentActivity.getString(R.string.add_gear_to_pack_list));
            // Only the exact value "true" picks baseline_reply_white_18dp together with the
            // branenia_stop_back_color colour; a missing key (null), "TRUE" or "yes" all get
            // ic_add_white_24dp.
            if (selectionPurpose == null || !selectionPurpose.equals("true")) {
                updateFabInternal(parentActivity
                        .getResources().getDrawable(R.drawable.ic_add_white_24dp));
            } else {
                updateFabInternal(parentActivity
                                .getResources().getDrawable(R.drawable.baseline_reply_white_18dp),
                        R.color.branenia_stop_back_color);
            }

            return fragment;
        }
    }
}
