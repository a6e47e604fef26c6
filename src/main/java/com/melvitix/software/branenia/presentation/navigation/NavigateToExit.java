/*
 * Navigation step that ends the process instead of opening a screen: createTransaction performs no
 * configuration check, calls System.exit with status 1 and builds no fragment.
 */
package com.melvitix.software.branenia.presentation.navigation;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;

public class NavigateToExit extends NavigationalTransaction {

    @Override
    public Fragment createTransaction(NavigationConfiguration navigationConfiguration)
            throws NotConfiguredException {
        System.exit(1);
        return null;
    }
}
