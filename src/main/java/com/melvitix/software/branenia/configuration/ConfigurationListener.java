/*
 * Declares a callback that receives the shared preferences and the changed key.
 */
package com.melvitix.software.branenia.configuration;

import android.content.SharedPreferences;

public interface ConfigurationListener {

    void configurationChanged(SharedPreferences sharedPreferences, String key);
}
