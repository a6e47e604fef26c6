/*
 * Screen for creating a new list. It is built as two tabs, list details and gear, in a
 * FragmentTabHost that onCreateView creates and returns as the fragment's view. The tab fragments
 * are stored through setDataTab and setGearTab. The draft list arrives through
 * addTemporaryListData, and the chosen gear through the selected-gear methods. A floating action
 * button press runs createNewList, which gathers the latest detail input, attaches the selected
 * gear and asks the DataSupplier to create the list. On success, onTaskCompleted shows a message
 * and navigates to the list overview. setNavigationController and setDataSupplier must be called
 * before those paths run.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.FabOperations;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.controllers.tabs.CreateListFragmentDataTab;
import com.melvitix.software.branenia.presentation.controllers.tabs.CreateListFragmentGearTab;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllLists;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.NavigationUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

/**
 * Various available data types for a list. User can fill out details and add individual gear.
 * <p>
 * Controller class handling user input by initializing the various tabs.
 */

public class CreateANewListFragment extends Fragment implements OnTaskCompleted,
        DataHandler, Navigable, UserTouchController, FabOperations,DrawerListener {


    /**
     * Passed to NavigationController.handleTaskResult together with each create operation to match
     * task results to this screen.
     */
    final private NavigationController.NavigationName navigationName = NavigationController.NavigationName.CREATENEWLIST;
    private NavigationController navigationController;
    private FragmentTabHost mTabHost;
    private DataSupplier datasupplier;
    /**
     * Static, so the value is shared by every instance and survives the fragment's view being
     * destroyed. That is what lets a back press restore the tab.
     */
    private static int activeTab = -1; //Set initially to -1 so that it never has a value that matters unless it has been set to an actual tab state
    private List currentList;
    /**
     * Not final because addSelectedGears swaps in the caller's map. Keys are gear ids, and one
     * entry is kept per id.
     */
    private Map<String, ListGear> userSelectedGears = new HashMap<>();
    private final java.util.List<String> userSelectedTags = new ArrayList<>();
    private CreateListFragmentDataTab dataTab;
    private CreateListFragmentGearTab gearTab;


    public CreateANewListFragment() {
        super();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            inflater.inflate(R.menu.home, menu);
        }
    }

    public int getActiveTab() {
        return activeTab;
    }

    public void setActiveTab(int activeTab) {
        // The instance setter writes the static field, so every instance of this fragment sees the
        // new value.
        CreateANewListFragment.activeTab = activeTab;
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Clearing stuff
        mTabHost = null;
        // Emptied in place. If the map came from addSelectedGears, the caller's own map is emptied
        // too. gearTab is not nulled here, unlike dataTab.
        userSelectedGears.clear();
        userSelectedTags.clear();
        dataTab = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title and options menu are set only on a fresh creation; a restored fragment only
        // logs.
        if (savedInstanceState == null) {
            setActionbarTitle(getString(R.string.create_new_list_fragment_heading));
            setHasOptionsMenu(true);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new tab host is made on every call. Tabs are added only when there is no saved state,
        // so after recreation the returned host has no tabs.
        mTabHost = new FragmentTabHost(getActivity());

        if (savedInstanceState == null) {
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            // The same arguments bundle goes to both tabs, and it is also checked for the
            // back-press flag below.
            final Bundle args = getArguments();
            // setup must run before addTab. It binds the host to the child fragment manager that
            // holds the tab fragments.
            mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.activity_main);

            mTabHost.addTab(mTabHost.newTabSpec("listdetails").setIndicator(getString(R.string.tab_heading_list_details)),
                    CreateListFragmentDataTab.class, args);
            mTabHost.addTab(mTabHost.newTabSpec("gears").setIndicator(getString(R.string.tab_heading_gear)),
                    CreateListFragmentGearTab.class, args);

            // Save the data tab input or clear the gear search when the tab changes
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String tabId) {
                    Log.i("Tab changed", "");

                    // Branches on the stored activeTab, not on tabId. With 0 the data tab saves
                    // its input, with 1 the gear tab clears its search, and with -1 or an unset
                    // tab nothing happens.
                    if (dataTab != null && getActiveTab() == 0) {
                        dataTab.gatherDataTabInformation();
                    } else if (gearTab != null && getActiveTab() == 1) {
                        gearTab.clearSearch();
                    }
                }
            });

            // Make sure to maintain state when backpressing to the tabbed view
            if (args != null && NavigationUtil.isBackPressed(args)) {
                // Reopens the tab recorded in the static activeTab when returning by back press;
                // otherwise the host opens on its default tab.
                mTabHost.setCurrentTab(activeTab);
            }
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        return mTabHost;
    }


    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // Either a normal list creation or a template list creation counts as success and takes
        // the same message-and-navigate path.
        if (NavigationController.handleTaskResult(result, DataOperations.CREATENEWLIST, navigationName)
                || NavigationController.handleTaskResult(result, DataOperations.CREATETEMPLATELIST, navigationName)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.successful_list_creation), Toast.LENGTH_LONG);
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS,
                        new NavigateToShowAllLists(), null);
        } else {
            // Any other result is only logged with its operation; the screen stays as it is.
            Log.e(this.getClass().toString(),
                    getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }
    }

    private void updateUsersGlobalCustomTags(){
        // Assumes current user is signed in
        User originalUser = datasupplier.getServiceModeManager().getUser();
        User updatedUser = new User(originalUser);
        updatedUser.addCustomTags(dataTab.getLocalCustomTags());
        // Update the user with the new global custom tags
        datasupplier.updateUser(this, updatedUser);
    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(this.getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(this.getClass().toString(), Log.getStackTraceString(e));
        // In SERVER mode a fixed unreachable-server message is shown; in any other mode the
        // exception's own message is displayed.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), e.getMessage());
        }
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
    public void setDataSupplier(DataSupplier datasupplier) {
        this.datasupplier = datasupplier;
    }

    /**
     * Retrieve the tags associated with the current list.
     *
     * @return A copy of the tags for the current list in memory, empty if there are none
     */
    @SuppressWarnings("unused")
    public java.util.List<String> getSelectedTags() {
        if (currentList != null && currentList.getTags() != null) {
            // Returns a copy, so changes by the caller do not reach the draft list's tags.
            return new ArrayList<>(currentList.getTags());
        }

        return new ArrayList<>();
    }

    public void addSelectedGear(Map.Entry<String, ListGear> item) {
        // put replaces any entry with the same id, so adding the same gear again leaves one entry
        // holding the latest value.
        userSelectedGears.put(item.getKey(), item.getValue());
    }

    public void addSelectedGears(Map<String, ListGear> userSelectedGears) {
        // Clears the old map before the swap. The new map is then held by reference, so later
        // additions and removals change the caller's map.
        this.userSelectedGears.clear();
        this.userSelectedGears = userSelectedGears;
    }

    public void removeSelectedGear(String uuid) {
        this.userSelectedGears.remove(uuid);
    }


    /**
     * @return The gears the user has selected, keyed by id
     */
    public Map<String, ListGear> getSelectedGears() {
        // Returns the live map, not a copy. createNewList copies it before use.
        return userSelectedGears;
    }

    public void addTemporaryListData(List currentList) {
        this.currentList = currentList;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void disableUserTouch() {
    }

    @Override
    public void enableUserTouch() {
    }

    @Override
    public void performFabAction() {
        // Pressing the button on either tab starts creation.
        createNewList();
    }

    public void setDataTab(CreateListFragmentDataTab dataTab) {
        this.dataTab = dataTab;
    }

    public void setGearTab(CreateListFragmentGearTab gearTab) {
        this.gearTab = gearTab;
    }

    /**
     * Assumes that all of the selected gear corresponds with the newly created list.
     */
    private void createNewList() {
        // Ensure the latest input of the data tab is gathered
        String currentTabTag = mTabHost.getCurrentTabTag();
        // requireNonNull throws if no tab is current. Input is gathered here only on the details
        // tab; from the gear tab, creation relies on what was gathered when the tab changed.
        if (Objects.requireNonNull(currentTabTag).equals("listdetails")) {
            dataTab.gatherDataTabInformation();
        }

        // Work on a copy of the selected gears
        final Map<String, ListGear> localSelectedGears = new HashMap<>(getSelectedGears());

        // Creation needs a draft whose name passes validStringInput. getListName() must be
        // non-null, since toString is called on it.
        if (currentList != null && ValidationUtil.validStringInput(currentList.getListName().toString())) {

            if (currentList != null) {
                // The draft's items are replaced by the gear values alone, the id keys dropped.
                // For example, selecting three gears gives a set of three items.
                currentList.setItems(new HashSet<>(localSelectedGears.values()));
            }

            // This fragment is passed as the callback, so the outcome arrives in onTaskCompleted
            // or onTaskFailed.
            datasupplier.createList(this, currentList);
        } else {
            AndroidGuiUtil.displayMessage(getActivity(),
                    getString(R.string.fill_out_all_fields_message));
        }
    }

    @Override
    public void onDrawerStateChanged(DrawerState state) {
        // The screen title is put back on every drawer close, but only while this fragment is
        // visible.
        if (state.equals(DrawerState.CLOSED) && isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.create_new_list_fragment_heading),getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        // Back navigation from this screen is never blocked.
        return true;
    }
}
