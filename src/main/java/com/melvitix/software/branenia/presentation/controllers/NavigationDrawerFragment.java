package com.melvitix.software.branenia.presentation.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAccountInfo;

/**
 * The navigation drawer: a header with the logged-in user's image, name and service mode, and the
 * list of sections. NavigationController fills the list and the header; a click on a section is
 * passed to the host activity, which must implement NavigationDrawerCallbacks. A click on the
 * profile image opens the account information.
 */
public class NavigationDrawerFragment extends Fragment implements UserTouchController {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when a section is clicked. The view is the clicked row, the TextView that shows
         * the section title, because the position of a section differs between service modes.
         */
        void onNavigationDrawerItemSelected(int position, View view);
    }

    private NavigationDrawerCallbacks callbacks;
    private NavigationController navigationController;
    /**
     * Only the last registered listener is told about drawer changes.
     */
    private DrawerListener drawerListener;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer toggle in the action bar reaches the drawer through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView navigationList = view.findViewById(R.id.navigationList);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                selectItem(position, itemView);
            }
        });
        ImageView profileImage = view.findViewById(R.id.profile_image_navigation_drawer);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountInformation();
            }
        });
        return view;
    }

    /**
     * Connects the fragment to the drawer layout that holds it and puts the drawer toggle in the
     * action bar.
     *
     * @param fragmentId   the id of this fragment's view in the activity layout
     * @param drawerLayout the drawer layout
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The fragments add their menus only while the drawer is closed.
                getActivity().invalidateOptionsMenu();
                notifyDrawerListener(DrawerListener.DrawerState.OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
                notifyDrawerListener(DrawerListener.DrawerState.CLOSED);
            }
        };

        // The toggle's icon follows the drawer state once the layout is done.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(fragmentContainerView);
    }

    /**
     * Closes the drawer and keeps it closed, by swipe and by the toggle, until enableUserTouch.
     */
    @Override
    public void disableUserTouch() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void enableUserTouch() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void selectItem(int position, View itemView) {
        closeDrawer();
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position, itemView);
        }
    }

    private void showAccountInformation() {
        if (navigationController.getDataSupplier().getServiceModeManager().getUser() != null) {
            closeDrawer();
            NavigateToShowAccountInfo navigateTo = new NavigateToShowAccountInfo();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWACCOUNT, navigateTo, null);
        } else {
            Log.i("showAccountInformation", "User pressed the profile image, but no user was set, ignoring....");
        }
    }

    private void notifyDrawerListener(DrawerListener.DrawerState drawerState) {
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(drawerState);
        }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
