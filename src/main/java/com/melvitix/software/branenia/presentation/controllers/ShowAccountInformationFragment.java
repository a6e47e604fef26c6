/*
 * Shows a read-only summary of the signed-in user's account. The data comes straight from the
 * service mode manager rather than from an asynchronous request, which is why the task callbacks
 * do nothing. On a fresh creation the fragment registers as drawer listener, fills the summary and
 * sets the title. Each value is appended to the text its view already holds, so a label "Lists:"
 * becomes "Lists: 3". The data supplier must be injected before the view is created, and the
 * activity must be a MainActivity.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pkmmte.view.CircularImageView;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;

import java.io.File;
import java.util.Date;

import se.branenia.common.business.domain.User;
import se.branenia.common.exception.BraneniaBaseException;

public class ShowAccountInformationFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable,
                                                                        SearchView.OnQueryTextListener,
                                                                        UserTouchController, DrawerListener {

    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName
                                                                               .SHOWACCOUNT;
    /**
     * Only used to read the current user; no data requests go through it here.
     */
    private DataSupplier dataSupplier;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // A menu with just the home item, inflated only while the drawer is closed.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_account_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Filling appends to existing text, so a second run would duplicate values; on recreation
        // nothing is filled, registered or titled.
        if (savedInstanceState == null) {
            this.setHasOptionsMenu(true);
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            this.getUserDataAndPopulate();
            setActionbarTitle(getString(R.string.show_account_fragment_heading));
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    private void getUserDataAndPopulate() {
        // Reads the signed-in user; its list and gear collections must be non-null for the counts.
        final User account = dataSupplier.getServiceModeManager().getUser();
        final String userName = account.getUserName();
        final int numberOfLists = account.getBraneniaLists().size();
        final int numberOfGears = account.getGears().size();
        final Date creationDate = account.getCreationDate();
        final String imagePath = account.getImage();

        // Looked up through the activity, unlike the three fields below.
        final TextView firstName = getActivity().findViewById(R.id.textView_firstname);
        // These ids are also on the edit-account screen this one replaces, so look in this screen's own view.
        final TextView created = getView().findViewById(R.id.textView_created);
        final TextView nrOfLists = getView().findViewById(R.id.textView_nr_of_lists);
        final TextView nrOfGears = getView().findViewById(R.id.textView_nr_of_gears);
        final CircularImageView accountImage = getActivity().findViewById(R.id.show_account_image);

        // Load image
        if (imagePath != null) {
            // Clears any earlier bitmap before Glide loads the file at the stored path; with no
            // path the view keeps what the layout shows.
            accountImage.setImageBitmap(null);
            ImageUtil.loadImageFromFileSystemWithGlide(getActivity().getApplicationContext(), Uri.fromFile(new File
                    (imagePath)), accountImage);
        }

        if (firstName != null) {
            // Appended with no separator, unlike the other fields, which add a space.
            firstName.setText(firstName.getText().toString() + userName);
        }

        if (creationDate != null) {
            // Date.toString gives the fixed default format in the device's time zone.
            created.setText(created.getText().toString() + " " + creationDate.toString());
        }

        if (nrOfLists != null) {
            nrOfLists.setText(nrOfLists.getText().toString() + " " + numberOfLists);
        }

        if (nrOfGears != null) {
            nrOfGears.setText(nrOfGears.getText().toString() + " " + numberOfGears);
        }
    }

    /**
     * No asynchronous requests are made here, so the task callbacks, touch control and navigation
     * controller injection are no-ops.
     */
    @Override
    public void onTaskCompleted(final OnTaskCompletedResult result) {

    }

    @Override
    public void onTaskFailed(final BraneniaBaseException e) {

    }

    @Override
    public void setNavigationController(final NavigationController navigationController) {

    }

    @Override
    public void setActionbarTitle(final String title) {
        AndroidGuiUtil.setActionbarTitle(title, getActivity());
    }

    @Override
    public void setDataSupplier(final DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    @Override
    public void onDrawerStateChanged(final DrawerState state) {
        if (state.equals(DrawerState.CLOSED) && this.isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.show_account_fragment_heading), getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public void disableUserTouch() {

    }

    @Override
    public void enableUserTouch() {

    }

    /**
     * Returning false leaves query handling to the SearchView's default behaviour.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
