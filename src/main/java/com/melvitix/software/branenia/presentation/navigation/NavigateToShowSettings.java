/*
 * Navigation step for SettingsFragment: after the isInitiated check, createTransaction passes null
 * to updateFabInternal, wires the fragment's configuration listener to the parent activity's
 * server manager, and returns the fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.controllers.SettingsFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToShowSettings extends NavigationalTransaction {

    public NavigateToShowSettings() {
        this.fragment = new SettingsFragment();
    }

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {

        if (!isInitiated(navigationConfiguration)) {
            throw new NotConfiguredException();
        } else {
            // The following statement casts parentActivity to MainActivity and fragment to
            // SettingsFragment; if either cast fails, a ClassCastException is thrown.
            updateFabInternal(null);
            ((SettingsFragment) fragment).setConfigurationListener(((MainActivity) parentActivity).getServerManager());
            return fragment;
        }
    }
}
