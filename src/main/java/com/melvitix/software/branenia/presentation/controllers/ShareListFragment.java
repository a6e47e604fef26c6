/*
 * Lets the user pick other users to share a list with, then saves that sharing. Building the view
 * asks the data supplier for all users. Until that result arrives, the screen's root layout is
 * hidden and the floating action button is disabled; the result then fills a spinner and shows the
 * screen. The add button copies the spinner's choice into a list view. The save button turns the
 * chosen names into user ids, pairs each with the list id from the arguments, and moves to the
 * packing screen once the shared list is created. The data supplier and navigation controller must
 * both be injected before the view is built.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToPacking;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class ShareListFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable,
                                                           UserTouchController, DrawerListener {

    /**
     * Passed with each result, together with the expected operation, to
     * NavigationController.handleTaskResult to pick the branch in onTaskCompleted.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWSHARELIST;
    private DataSupplier dataSupplier;
    private NavigationController navigationController;
    /**
     * Static, so every instance shares it: a later instance that gets no arguments keeps the id an
     * earlier one stored, and the save button pairs every chosen user with this value.
     */
    private static String listId = "";
    /**
     * Maps each listed user name to its user id; it is filled from the all-users result and read
     * on save, and the signed-in user is never a key.
     */
    private final Map<String, String> userIdNameMap = new HashMap<>();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The activity must be a MainActivity; the menu is only inflated while the navigation
        // drawer is closed.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.home_and_search, menu);
        }
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.share_list_fragment, container, false);
        // Starts the user fetch before the view is returned, so dataSupplier must already be set;
        // the answer arrives through onTaskCompleted.
        dataSupplier.getAllUsers(this);
        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // On recreation from saved state, no arguments, listeners or options menu are set up,
        // though the user fetch from onCreateView still runs.
        if (savedInstanceState == null) {
            this.setHasOptionsMenu(true);
            // Hides the screen until the user list arrives; enableUserTouch in onTaskCompleted
            // undoes this.
            disableUserTouch();
            handleBundleParameters();
            setAddUserButtonListener(view);
            setSaveShareButtonListener(view);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    private void setSaveShareButtonListener(final View view) {
        final Button addArticle = view.findViewById(R.id.save_share_list_button);
        addArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ListView userNameList = ShareListFragment.this.getActivity().findViewById(R.id
                        .shared_user_listView);
                // Reads every name now in the list view, including repeats when a user was added
                // more than once.
                final List<String> selectedUsers = AndroidGuiUtil.getAllStringValuesFromListView(userNameList);
                final Map<String, String> userIdListIdMap = new HashMap<>();

                // A repeated name maps to the same id key, so each user ends up in the map once,
                // and all entries carry the same listId.
                for (String userName : selectedUsers) {
                    userIdListIdMap.put(ShareListFragment.this.userIdNameMap.get(userName), ShareListFragment.listId);
                }

                dataSupplier.createSharedList(ShareListFragment.this, userIdListIdMap);
            }
        });
    }

    private void setAddUserButtonListener(final View view) {
        final Button addArticle = view.findViewById(R.id.add_shared_user_button);
        addArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Spinner userSpinner = ShareListFragment.this.getActivity().findViewById(R.id
                        .user_spinner);
                final String selectedUser = (String) userSpinner.getSelectedItem();
                // With no other users the spinner is empty, and there is nobody to add.
                if (selectedUser == null) {
                    return;
                }

                final ListView userNameList = ShareListFragment.this.getActivity().findViewById(R.id
                        .shared_user_listView);

                // The list view starts with no adapter, so the first click creates an empty one
                // and later clicks reuse it.
                if (userNameList.getAdapter() == null) {
                    final ArrayAdapter<String> articleArrayAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                            android.R.layout.simple_list_item_1);
                    userNameList.setAdapter(articleArrayAdapter);
                }

                final ArrayAdapter<String> adapter = (ArrayAdapter<String>) userNameList.getAdapter();
                // Nothing stops the same user being added again; a repeat shows twice here but
                // collapses to one entry on save.
                adapter.add(selectedUser);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void handleBundleParameters() {
        final Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Leaves listId as it was when there are no arguments; if the key is absent, getString
            // gives null.
            listId = bundle.getString("id");
        }
    }

    @Override
    public void setNavigationController(final NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void onTaskCompleted(final OnTaskCompletedResult result) {
        // All-users branch: sorts users, leaves out the signed-in user, and records the id of
        // every remaining name before filling the spinner.
        if (NavigationController.handleTaskResult(result, DataOperations.GETALLUSERS, navigationName)) {
            final List<User> userList = (List<User>) result.getResult();
            final List<String> userNameList = new ArrayList<>();

            // Sorts the returned list in place, so the spinner shows names in User's natural
            // ordering.
            Collections.sort(userList);

            for (User user : userList) {

                // The comparison ignores case, so an entry "Sam" is dropped when the signed-in
                // user is "sam".
                if (!user.getUserName().equalsIgnoreCase(dataSupplier.getServiceModeManager().getUser().getUserName
                        ())) {
                    userNameList.add(user.getUserName());
                    userIdNameMap.put(user.getUserName(), user.getUserId());
                }
            }

            final Spinner userSpinner = getView().findViewById(R.id.user_spinner);
            AndroidGuiUtil.populateSpinner(userSpinner, getActivity().getApplicationContext(), userNameList);
            userSpinner.refreshDrawableState();

            // Shows the screen again now that the spinner has content.
            this.enableUserTouch();

        } else if (NavigationController.handleTaskResult(result, DataOperations.CREATESHAREDLIST, navigationName)) {
            // The shared list was created, so move to the packing screen, passing null as the last
            // argument.
            final NavigateToPacking navigateToPacking = new NavigateToPacking();
            this.navigationController.navigateTo(NavigationController.NavigationName.SHOWPACKING, navigateToPacking,
                    null);

        } else {
            // Any other operation is only logged.
            Log.e(this.getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result
                    .getOperation());
        }
    }

    @Override
    public void onTaskFailed(final BraneniaBaseException e) {
        Log.e(this.getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(this.getClass().toString(), Log.getStackTraceString(e));

        // The message depends on the service mode: SERVER mode gets a server-reachability message,
        // other modes a data-retrieval message.
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string
                    .problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string
                    .problem_retrivering_data_message));
        }
    }

    @Override
    public void setDataSupplier(final DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    @Override
    public void disableUserTouch() {
        // Needs navigationController and a share_list_root layout in the activity; the screen is
        // made invisible rather than gone, so it keeps its space.
        navigationController.disableFab();
        ((LinearLayout) getActivity().findViewById(R.id.share_list_root)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        ((LinearLayout) getActivity().findViewById(R.id.share_list_root)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerStateChanged(final DrawerState state) {
        // Restores this screen's title when the drawer closes, but only while the fragment is
        // visible.
        if (state.equals(DrawerState.CLOSED) && this.isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.share_list_fragment_heading), getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public void setActionbarTitle(final String title) {
    }

}
