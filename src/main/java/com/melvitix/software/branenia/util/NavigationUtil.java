/*
 * Reports back navigation when the bundle holds any string under "back".
 */
package com.melvitix.software.branenia.util;

import android.os.Bundle;

public class NavigationUtil {
    public static boolean isBackPressed(Bundle b) {
        return b.getString("back") != null;

    }
}
