/*
 * Stand-in for com.github.machinarius.preferencefragment.PreferenceFragment (PreferenceFragment-Compat),
 * which is not served from Maven Central. Written from its only caller, SettingsFragment (subclass:
 * addPreferencesFromResource, findPreference, getPreferenceManager, getPreferenceScreen,
 * setPreferenceScreen). Unlike the library it is built on the AndroidX Fragment.
 * It keeps a framework android.preference.PreferenceManager, inflates preference XML into that manager's
 * PreferenceScreen and shows the screen in a ListView (PreferenceScreen.bind, which also passes list
 * clicks to the preferences). The PreferenceManager constructor and its inflate / set / get-screen
 * methods are hidden framework API, so they are reached by reflection.
 */
package com.github.machinarius.preferencefragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fragment that shows a hierarchy of framework Preferences as a list. Preferences read and write the
 * default shared preferences.
 */
public class PreferenceFragment extends Fragment {

    /**
     * First request code the PreferenceManager hands to preferences that start activities.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        bindPreferences();
        return list;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) callPreferenceManager("getPreferenceScreen", new Class<?>[0]);
    }

    /**
     * Sets the root of the preference hierarchy (null removes it) and shows it if the list exists.
     */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        callPreferenceManager("setPreferences", new Class<?>[]{PreferenceScreen.class}, preferenceScreen);
        bindPreferences();
    }

    /**
     * Inflates the preference XML and adds its preferences to the current screen (a new screen if
     * there is none).
     */
    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen((PreferenceScreen) callPreferenceManager("inflateFromResource",
                new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen()));
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        if (list != null) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (preferenceScreen != null) {
                preferenceScreen.bind(list);
            } else {
                list.setAdapter(null);
            }
        }
    }

    private Object callPreferenceManager(String name, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("PreferenceManager." + name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot reach PreferenceManager." + name, e);
        }
    }
}
