/*
 * Shows the tutorial screen: the layout is inflated, and on a fresh view creation the activity's
 * view pager gets a CustomPagerAdapter, this fragment becomes the drawer listener, the action bar
 * title is set and a text view is wired to navigate to settings. Navigation goes through the
 * controller given to setNavigationController, which must be set before that text view is clicked.
 * The touch, task and preference callbacks do nothing here.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.CustomPagerAdapter;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowSettings;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import se.branenia.common.exception.BraneniaBaseException;

public class ShowTutorialFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, SharedPreferences.OnSharedPreferenceChangeListener, UserTouchController, DrawerListener {

    /**
     * Fixed identity of this screen, returned by getNavigationName for the navigation controller.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWTUTORIAL;
    private NavigationController navigationController;
    private DataSupplier dataSupplier;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Assumes the host is a MainActivity; the home menu is inflated only while the drawer is
        // closed, so an open drawer leaves this screen with no menu items.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            // default menu
            menuInflater.inflate(R.menu.home, menu);
        }

    }

    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.show_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Setup runs only when there is no saved state; on recreation the pager adapter, drawer
        // listener, title and click listener are not applied again, and only a debug line is
        // logged.
        if (bundle==null) {
            // Looked up through the activity, so the pager must already be in the activity's view
            // hierarchy when this runs.
            ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
            CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(getActivity());
            viewPager.setAdapter(customPagerAdapter);
            ((MainActivity)getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            setActionbarTitle(getString(R.string.tutorial_fragment_heading));

            TextView t = getActivity().findViewById(R.id.textview_goto_settings);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigateToShowSettings action = new NavigateToShowSettings();
                    // No extra argument is passed with the settings navigation.
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWSETTINGS, action, null);
                }
            });

        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public void disableUserTouch() {
    } // nothing to do


    @Override
    public void enableUserTouch() {

    } // nothing to do


    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        // Stored but not read anywhere in this class.
        this.dataSupplier=dataSupplier;
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void setActionbarTitle(String title) {
        AndroidGuiUtil.setActionbarTitle(title, getActivity());
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public void onDrawerStateChanged(DrawerListener.DrawerState state) {
        // The title is restored only on CLOSED and only while this fragment is visible, so a
        // hidden instance cannot overwrite another screen's title.
        if(state.equals(DrawerListener.DrawerState.CLOSED) && isVisible()){
            AndroidGuiUtil.setActionbarTitle(getString(R.string.tutorial_fragment_heading), getActivity());
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {

    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {

    }
}
