/*
 * Shows the user's gear in an expandable list that is flat, newest-first, or grouped by type,
 * storage location or brand, and lets the user open, delete, or add a gear to a list or a pack
 * list. Loading is asynchronous: onViewCreated asks the data supplier for the gears with this
 * fragment as callback, and onTaskCompleted sends the GETGEARS, DELETEGEAR, GETLISTS and
 * DECODEBITMAP results on to rebuild the rows, reload, or show the list popup. Display settings,
 * scroll position and expanded groups live in static fields. They carry over when a menu toggle or
 * search replaces this screen with a fresh instance that has new arguments. The data supplier and
 * navigation controller must be set before the view is created. Touch stays disabled while a load
 * is pending.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.GearExpandableListAdapterWithImages;
import com.melvitix.software.branenia.presentation.adapters.search.SearchSuggestionsAdapter;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.ListViewPosition;
import com.melvitix.software.branenia.presentation.containers.ChangeEmittingDataContainer;
import com.melvitix.software.branenia.presentation.containers.ExpandableGearContainer;
import com.melvitix.software.branenia.presentation.navigation.NavigateToGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToPacking;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllLists;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.BundleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.GearType;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.GearUtil;
import se.branenia.common.util.ListUtil;

/**
 * Implements the task callbacks, navigation hooks, search listeners, touch gating and drawer
 * listener itself, so the requests made to the data supplier pass this fragment and their results
 * come back to onTaskCompleted or onTaskFailed.
 */
public class ShowAllGearsFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, UserTouchController, DrawerListener {

    /**
     * The display settings are static, so every instance shares them and they survive when
     * navigation replaces this fragment with a new one. checkArgumentsFromBundle overwrites them
     * from the arguments unless the arrival is a back navigation. Thumbnails start enabled.
     */
    private static boolean isThumbnailsEnabled = true;
    private static boolean showCategories;
    private static boolean showDates;
    private static boolean showStorageLocation;
    private static boolean showBrands;
    /**
     * Holds the scroll offset, selected index and expanded groups. It is saved in onDestroyView
     * and on expand, collapse and child click, restored by scrollToCorrectPosition after a load,
     * and cleared on a swipe refresh and on any options item.
     */
    private static ListViewPosition listViewPosition = new ListViewPosition(0, 0);
    /**
     * Pack-list selection mode. It is reset in every onViewCreated, set only by a "true" argument,
     * and cleared once a gear is picked.
     */
    private static boolean addToPackList =false;
    /**
     * Orders gears by ascending creation date. The date view reverses the sorted list so the
     * newest gear comes first.
     */
    private static final Comparator<Gear> DATE =
            new Comparator<Gear>() {
                public int compare(Gear gear1, Gear gear2) {
                    return gear1.getCreationDate().compareTo(gear2.getCreationDate());
                }
            };
    /**
     * Holds the unfiltered gear names. The suggestions adapter registered on it receives them when
     * onTaskCompleted sets them, which can happen after the menu was built from an empty gear
     * list.
     */
    private final ChangeEmittingDataContainer changeEmittingContainer = new ChangeEmittingDataContainer();
    private DataSupplier datasupplier;
    private NavigationController navigationController;
    /**
     * The full, unfiltered result of the last GETGEARS load. Name lookups for child clicks,
     * suggestions and the context menu search this list, not only the filtered rows.
     */
    private ArrayList<Gear> gears = new ArrayList<>();
    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    /**
     * Set by the GETLISTS result. The popup listener resolves the tapped list by its name in here.
     */
    private ArrayList<List> userLists = null;
    private SearchSuggestionsAdapter searchSuggestionsAdapter;
    private SearchView searchView;
    /**
     * Search term from the arguments. While it is non-null, processGearsResponse filters by it and
     * ignores every grouping mode.
     */
    private String searchQuery = null;
    private final boolean loadByTask = false;
    /**
     * Rows per group, keyed by the heading text plus its count, e.g. "Tent (3)". Each populate
     * method clears and refills the map before handing it to a new adapter.
     */
    private final HashMap<String, java.util.List<ExpandableGearContainer>> categoryList = new HashMap<>();
    /**
     * Identifies this screen to handleTaskResult and to the current-fragment check in
     * onTaskFailed.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWALLGEARS;
    private final Bitmap bitmap = null;
    /**
     * selectedGear and listGear carry the add-to-list choice from the context menu, through the
     * optional quantity dialog and the GETLISTS result, to the popup's click listener.
     */
    private Gear selectedGear = null;
    /**
     * The gear whose deletion was requested, kept for the DELETEGEAR result.
     */
    private Gear deletedGear = null;
    private ListGear listGear = null;
    private SwipeRefreshLayout swipeContainer;
    private final ArrayList<Bitmap> bitmapList = null;

    /**
     * Stores the scroll state in the static field, so the next instance of this screen can restore
     * it after its first load.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(expandableListView, listViewPosition);
    }

    /**
     * Only inflates the layout. All wiring waits for onViewCreated, when the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_all_gears_fragment, container, false);
    }

    /**
     * Only a fresh creation is handled. It reads the arguments into the static settings, wires the
     * menus and listeners, then requests the gears. A restore from saved state does none of this
     * and requests no data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cleared before the arguments are read, so pack-list mode lasts only while the arguments
        // ask for it.
        addToPackList=false;
        if(savedInstanceState == null) {

            checkArgumentsFromBundle(getArguments());
            setHasOptionsMenu(true);
            super.onViewCreated(view, savedInstanceState);
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            setActionbarTitle(getString(R.string.show_all_gears_fragment_heading));

            // The list and the FAB stay disabled until the GETGEARS result or a failure arrives
            // and enableUserTouch is called.
            disableUserTouch();


            // Long presses open the context menu built in onCreateContextMenu, with the delete and
            // add-to-list actions.
            registerForContextMenu(getExpandableListView());
            getExpandableListView().setLongClickable(true);
            setExpandableListViewItemClickListener(view);
            // Asynchronous. The result arrives in onTaskCompleted as GETGEARS, or a failure
            // arrives in onTaskFailed.
            datasupplier.getGears(this);

            // Uses getView(), which already returns the inflated layout because onViewCreated runs
            // after onCreateView.
            setOnRefreshListener();

        }else{
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }


    }

    private void setOnRefreshListener(){
        // get the "container"
        swipeContainer = getView().findViewById(R.id.swipeGearContainer);
        // set up the "refresh" listener
        // the method onRefresh() will be called when this action is triggered

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with this fragment as callback. The search query and grouping settings
                // stay in effect because processGearsResponse reads them again.
                datasupplier.getGears(ShowAllGearsFragment.this);
                // A manual refresh discards the saved position, so the reloaded list starts at the
                // top. The spinner is stopped when the GETGEARS result or a failure arrives.
                listViewPosition.clear();

            }
        });
    }

    /**
     * The action items are added only while the navigation drawer is closed. The check marks
     * mirror the static settings, and the search view gets suggestions from the names loaded so
     * far.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.showallgearsmenu, menu);
            inflater.inflate(R.menu.home, menu);

            menu.findItem(R.id.action_show_thumbnails).setChecked(isThumbnailsEnabled);
            menu.findItem(R.id.action_show_category).setChecked(showCategories);
            menu.findItem(R.id.action_show_by_date).setChecked(showDates);
            menu.findItem(R.id.action_show_by_storage).setChecked(showStorageLocation);
            menu.findItem(R.id.action_show_by_brand).setChecked(showBrands);

            final MenuItem SearchItem = menu.findItem(R.id.action_filter_gears);
            searchView = (SearchView) MenuItemCompat.getActionView(SearchItem);
            setOnSearchViewCollapseListener(SearchItem);
            // gears may still be empty if the menu is built before the first load. The names then
            // arrive later through changeEmittingContainer.
            setSuggestionsAdapterAndListener(GearUtil.getGearNames(gears));


        }
    }

    /**
     * Closing the search bar drops the filter and reloads the gears. The grouping settings are
     * unchanged, so the list returns to the grouped or flat form they select.
     */
    private void setOnSearchViewCollapseListener(final MenuItem SearchItem) {
        MenuItemCompat.setOnActionExpandListener(SearchItem, new MenuItemCompat.OnActionExpandListener() {

            public boolean onMenuItemActionCollapse(MenuItem item) {
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.filter_removed));
                searchQuery = null;
                // Touch stays off until the reload's result or failure arrives.
                disableUserTouch();
                datasupplier.getGears(ShowAllGearsFragment.this);
                return true;

            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand.
                return true;
            }
        });
    }

    /**
     * Creates a suggestions adapter over the names and registers it for later name updates. In
     * pack-list mode no suggestions or suggestion listener are attached, so a gear is then chosen
     * from the list or through a submitted query, which keeps the pack-list flag.
     */
    private void setSuggestionsAdapterAndListener(ArrayList<String> gearNames) {

        searchSuggestionsAdapter = new SearchSuggestionsAdapter(getActivity().getApplicationContext(), gearNames);
        changeEmittingContainer.setDataChangeListenerList(searchSuggestionsAdapter);
        if(!addToPackList){
            searchView.setSuggestionsAdapter(searchSuggestionsAdapter);
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int i) {
                    // Returning false leaves keyboard selection of a suggestion to the
                    // SearchView's default handling.
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int i) {
                    Bundle bundle;
                    bundle=new Bundle();
                    // Looks up the gear by the suggestion's text among all loaded gears, not only
                    // the filtered rows, and passes its id to the gear screen.
                    bundle.putString(getString(R.string.bundle_id_text),GearUtil.getGearItemFromName(searchSuggestionsAdapter.getStringFromPosition(i),new HashSet<>(gears)).getGearId());
                    NavigateToGear navigateToGear = new NavigateToGear();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWGEAR, navigateToGear, bundle);
                    searchView.clearFocus();
                    // The grouping modes are static, and a back navigation skips argument parsing,
                    // so coming back from the gear screen shows the flat list.
                    setFilteringToDefault();
                    return true;
                }
            });
        }

        searchView.setOnQueryTextListener(this);
    }

    /**
     * Turns off every grouping mode. The thumbnail setting and the search query are left alone.
     */
    private void setFilteringToDefault() {
        showCategories = false;
        showBrands = false;
        showDates = false;
        showStorageLocation = false;
    }

    /**
     * Each display toggle rebuilds the screen by navigating to a new instance with one property
     * and the pack-list flag in the bundle. Example: with categories unchecked, a tap sends
     * "true", the new instance sets showCategories, and its load groups by type. Thumbnails keep
     * their current value when only a grouping property is sent, because checkArgumentsFromBundle
     * changes them only for a non-null string.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Bundle bundle = new Bundle();

        // Carries the current pack-list mode into the rebuilt screen, so a toggle does not end it.
        preserveAddToPacklistStatus(bundle,R.string.add_gear_to_pack_list, String.valueOf(addToPackList));

        // Any item, including those from the home menu, drops the saved scroll and expanded
        // groups, so the rebuilt list starts at the top.
        listViewPosition.clear();
        if (id == R.id.action_show_thumbnails) {
            // isChecked gives the state before the tap, so a checked item sends "false" and an
            // unchecked one sends "true".
            if (item.isChecked()) {
                bundle.putString(getString(R.string.show_thumbnails_property), "false");
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
                item.setChecked(false);
            } else {
                bundle.putString(getString(R.string.show_thumbnails_property), "true");
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
                item.setChecked(true);
            }
        } else if (id == R.id.action_show_category) {
            if (item.isChecked()) {
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                bundle.putString(getString(R.string.show_by_categories_property), "false");
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
                item.setChecked(false);
            } else {
                bundle.putString(getString(R.string.show_by_categories_property), "true");
                item.setChecked(true);
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
            }
        } else if (id == R.id.action_show_by_date) {
            if (item.isChecked()) {
                bundle.putString(getString(R.string.show_by_date_property), "false");
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
                item.setChecked(false);

            } else {
                bundle.putString(getString(R.string.show_by_date_property), "true");
                item.setChecked(true);
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
            }
        } else if (id == R.id.action_show_by_storage) {
            if (item.isChecked()) {
                bundle.putString(getString(R.string.show_by_location_property), "false");
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
                item.setChecked(false);

            } else {
                bundle.putString(getString(R.string.show_by_location_property), "true");
                item.setChecked(true);
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
            }
        } else if (id == R.id.action_show_by_brand) {
            if (item.isChecked()) {
                bundle.putString(getString(R.string.show_by_brand_property), "false");
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
                item.setChecked(false);

            } else {
                bundle.putString(getString(R.string.show_by_brand_property), "true");
                item.setChecked(true);
                NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
            }
        }

        // The superclass result is returned even when a toggle was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the status string under the key named by the resource id.
     */
    private void preserveAddToPacklistStatus(Bundle bundle,int resId,String status ){
        bundle.putString(getString(resId), status);
    }

    /**
     * A child tap opens the gear, or in pack-list mode hands the gear to the packing screen. The
     * gear is resolved from the tapped row within the full gear set.
     */
    private void setExpandableListViewItemClickListener(View paramView) {
        ExpandableListView listView = paramView.findViewById(R.id.expandableListView);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View childView, int groupPosition, int childPosition, long l) {

                if(addToPackList){

                    // Pack-list mode ends with the first pick.
                    addToPackList = false;
                    NavigateToPacking navigateToPacking= new NavigateToPacking();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWPACKING,
                                                    navigateToPacking,
                                                    BundleUtil.saveGearToBundle(childView,
                                                                                new HashSet<>(gears),
                                                            getString(R.string.bundle_id_text) ));



                }
                else{
                    NavigateToGear navigateToGear = new NavigateToGear();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWGEAR, navigateToGear, BundleUtil.saveGearToBundle(childView, new HashSet<>(gears), getString(R.string.bundle_id_text)));
                    // Saves the scroll and this group so the list can reopen at the same place
                    // when this screen is shown again.
                    saveExpandableListState(groupPosition);
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * Keeps listViewPosition in step with the user's expanding and collapsing. It is registered in
     * onTaskCompleted after the rows were populated and scrolled.
     */
    private void setExpandableListViewExpandListener(){

        this.getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                getExpandableListView().refreshDrawableState();
                saveExpandableListState(groupPosition);
            }
        });

        this.getExpandableListView().setOnGroupCollapseListener( new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                getExpandableListView().refreshDrawableState();
                // Takes the current scroll first, then forgets the group so
                // scrollToCorrectPosition will not reopen it.
                listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(expandableListView, listViewPosition);
                listViewPosition.removeExpandedGroup(groupPosition);
            }
        });

    }

    /**
     * Records the current scroll from the view, then marks the group as current and expanded.
     */
    private void saveExpandableListState(int groupPosition){
        listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(expandableListView, listViewPosition);
        listViewPosition.setCurrentGroupPosition(groupPosition);
        listViewPosition.addExpandedGroup(groupPosition);
    }

    @Override
    public void disableUserTouch() {
        navigationController.disableFab();
        getExpandableListView().setEnabled(false);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        getExpandableListView().setEnabled(true);
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {

        if (NavigationController.handleTaskResult(result, DataOperations.GETGEARS, navigationName)) {

            // The suggestions get the unfiltered names. processGearsResponse shows the
            // search-filtered subset but keeps gears whole, so a picked suggestion is found.
            gears = (ArrayList<Gear>) result.getResult();
            changeEmittingContainer.setData(GearUtil.getGearNames(gears));
            // Rebuilds the adapter first, so the scroll restore and the expand listeners act on
            // the new rows.
            processGearsResponse();
            scrollToCorrectPosition();
            setExpandableListViewExpandListener();
            enableUserTouch();
            // Stops the swipe spinner whether or not a refresh started this load.
            swipeContainer.setRefreshing(false);

        } else if (NavigationController.handleTaskResult(result, DataOperations.DELETEGEAR, navigationName)) {
            // Only a successful delete is reported and removes the local image file. The result
            // may reach a newer instance of this screen, which requested no delete. It triggers a
            // full reload instead of removing the row locally.
            if (deletedGear != null) {
                AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), deletedGear.getName(), " was successfully deleted!");
                datasupplier.deleteLocalGearImageFile(deletedGear.getImage().toString(), deletedGear);
            }
            datasupplier.getGears(this);

        } else if (NavigationController.handleTaskResult(result, DataOperations.GETLISTS, navigationName)) {
            // In the shown code GETLISTS is requested only from the add-to-list path, after
            // listGear was prepared.
            userLists = (ArrayList<List>) result.getResult();
            // Builds the popup, sizes it to the activity and shows it with the lists. It then
            // attaches the click handler that adds listGear to the chosen list.
            PopupWindow popupWindow = AndroidGuiUtil.createPopupWindowWithLists(this.getActivity().getLayoutInflater());
            AndroidGuiUtil.setPopupSize(popupWindow, getActivity());
            AndroidGuiUtil.showAddListPopupWindow(userLists, popupWindow, getActivity());
            setPopupWindowListViewListener(popupWindow);

        }else{
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result)+" result type: " + result.getOperation());
        }
        // Fills the thumbnails of the current rows with the decoded bitmaps.
        if (result.getOperation().equals(DataOperations.DECODEBITMAP)) {
            populateExpandableListViewWithImages((ArrayList<Bitmap>) result.getResult());
        }
    }

    /**
     * In the flat and date views only the scroll is restored, because the populate method already
     * expanded their single group. In grouped views the saved groups are expanded first, because
     * flat positions count the rows of expanded groups. Example: with expanded groups {0, 2} and
     * index 5, both groups open, then the list scrolls to row 5 with the saved top offset.
     */
    private void scrollToCorrectPosition(){

        if(!(showCategories || showStorageLocation || showBrands)){

            AndroidGuiUtil.scrollToLastSelectionItem(expandableListView,listViewPosition.getCurrentSelectionIndex(), listViewPosition.getTopOffset());

        }
        else{

            for(Integer expandedGroup:listViewPosition.getExpandedGroups()){
                expandableListView.expandGroup(expandedGroup);
            }
            AndroidGuiUtil.scrollToLastSelectionItem(expandableListView,listViewPosition.getCurrentSelectionIndex(), listViewPosition.getTopOffset());
        }
    }

    /**
     * A tap on a list name adds the prepared listGear to that list and sends the update. On every
     * tap the background is undimmed and the popup dismissed, even when the name matches no list.
     */
    private void setPopupWindowListViewListener(final PopupWindow popupWindow) {
        ListView listView = popupWindow.getContentView().findViewById(R.id.select_list_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View clickedView, int position, long id) {

                // The list is resolved from the tapped row's text, so the row view must be a
                // TextView.
                List clickedList = ListUtil.getListItemFromName(((TextView) clickedView).getText().toString(), new HashSet<>(userLists));

                if (clickedList != null) {
                    try {
                        // addItem throws BraneniaAddException when the gear is already in the list.
                        // In that case no update is sent and the selection is dropped.
                        clickedList.addItem(listGear);
                        datasupplier.updateList(ShowAllGearsFragment.this, clickedList);
                        AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), selectedGear.getName()+" was added to the list " + clickedList.getListName(), Toast.LENGTH_LONG);

                    } catch (BraneniaAddException e) {
                        Log.e("Exception", e.getMessage());
                        AndroidGuiUtil.displayMessage(getActivity(), "The gear is already added to this list, ignoring...", Toast.LENGTH_LONG);
                        selectedGear =null;
                        listGear = null;


                    }
                }

                AndroidGuiUtil.undimBackground((ViewGroup)getActivity().getWindow().getDecorView().getRootView());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Logs the failure and tells the user. In server mode the message says the server could not be
     * reached; in other modes it reports a problem retrieving data.
     */
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        // A failed load brings no result to re-enable touch and stop the refresh spinner, so the
        // failure does both while this screen is shown.
        if (NavigationController.getCurrentFragment() == navigationName) {
            enableUserTouch();
            swipeContainer.setRefreshing(false);
        }
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));

        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_retrivering_data_message));

        }
    }

    /**
     * Filters the full gear list by the search query, then picks one layout. With a query,
     * grouping is ignored and the flat list is shown. Without one, the first set flag wins, in the
     * order categories, date, storage location, brand; e.g. categories and date both set shows
     * categories. Without a query the list passed on is the gears field itself, so the sorts below
     * reorder it in place.
     */
    private void processGearsResponse() {
        ArrayList<Gear> gears = this.gears;
        if (searchQuery != null) {
            gears = AndroidGuiUtil.filterSearchGears(searchQuery, gears);
        }

        if (showCategories && searchQuery == null) {
                clearListViewAndShowGearsByCategory(gears);

            } else if (showDates && searchQuery == null) {
                clearListViewAndAddGearsByDate(gears);

            } else if (showStorageLocation && searchQuery == null) {
                clearListViewAndShowGearsByStorageSpace(gears);

            } else if (showBrands && searchQuery == null) {
                clearListViewAndShowGearsByBrand(gears);

            } else {
                clearListViewAndAddGears(gears);

        }

        // Hides the soft keyboard after each rebuild, including one that follows a submitted
        // search.
        AndroidGuiUtil.collapseKeyboard(getActivity());

    }



    /**
     * Shows every gear in one group, newest first, and passes each gear's creation date to its
     * row. The heading is the all-gear title plus the count, e.g. " (12)" for 12 gears.
     */
    private void populateExpandableListViewWithGearsByDate(ArrayList<Gear> gears) {

        Collections.sort(gears, DATE);
        // Reversing after an ascending sort puts the newest first. Gears with equal dates end up
        // in the reverse of their sorted order.
        Collections.reverse(gears);
        ArrayList<ExpandableGearContainer> expandableGearContainers = new ArrayList<>();
        java.util.List<String> groupList = new ArrayList<>();
        groupList.add(getString(R.string.list_all_gear_title) + " (" + gears.size() + ")");
        categoryList.clear();
        addGearsToMainGroupWithDate(gears, expandableGearContainers);
        categoryList.put(groupList.get(0), expandableGearContainers);
        expandableListAdapter = new GearExpandableListAdapterWithImages(getActivity(), groupList, categoryList, isThumbnailsEnabled);
        setExpandableListAdapter(expandableListAdapter);
        // Expands the single group at once, so its rows show without a tap.
        expandableListView.expandGroup(0);

    }

    /**
     * Groups by gear type. The candidate headings are the built-in type names plus the user's
     * custom types. Only headings with at least one gear become groups, and the headings are
     * sorted as strings, count suffix included.
     */
    private void populateExpandableListViewWithGroups(ArrayList<Gear> gears) {

        Collections.sort(gears);
        ArrayList<String> groupList = (ArrayList<String>) GearType.getAllPresentationNames();
        // The user's custom types are appended as further candidate headings.
        groupList.addAll(datasupplier.getServiceModeManager().getUser().getCustomTypes());
        categoryList.clear();
        addGearsToCategories(gears, groupList);
        ArrayList<String> listDataGroup = new ArrayList<>(categoryList.keySet());
        // HashMap keys have no order, so the headings are sorted here. The adapter receives the
        // headings and the map separately.
        Collections.sort(listDataGroup);
        expandableListAdapter = new GearExpandableListAdapterWithImages(getActivity(), listDataGroup, categoryList, isThumbnailsEnabled);
        setExpandableListAdapter(expandableListAdapter);
        // Also called by onTaskCompleted after the load. Both calls reopen the saved groups.
        scrollToCorrectPosition();

    }

    /**
     * Groups by storage location. Each gear's non-null location is a candidate, duplicates
     * included, plus the heading for gears without a location.
     */
    private void populateExpandableListViewWithStorageGroups(ArrayList<Gear> gears) {

        Collections.sort(gears);
        ArrayList<String> groupList = new ArrayList<>();

        for (Gear gear : gears) {
            if (gear.getStorageLocation() != null) {
                groupList.add(gear.getStorageLocation());
            }
        }
        // Appended so the location loop runs at least once, and that first pass fills the set of
        // gears without a location.
        groupList.add(getString(R.string.not_specified_storage_location_heading));

        categoryList.clear();
        addGearsToStorageLocations(gears, groupList);
        ArrayList<String> listDataGroup = new ArrayList<>(categoryList.keySet());
        Collections.sort(listDataGroup);
        expandableListAdapter = new GearExpandableListAdapterWithImages(getActivity(), listDataGroup, categoryList, isThumbnailsEnabled);
        setExpandableListAdapter(expandableListAdapter);
        scrollToCorrectPosition();

    }

    private void populateExpandableListViewWithBrandGroups(ArrayList<Gear> gears) {

        Collections.sort(gears);
        ArrayList<String> groupList = new ArrayList<>();

        for (Gear gear : gears) {
            if (gear.getBrand() != null) {
                groupList.add(gear.getBrand());
            }
        }
        // The heading for gears without a brand is a candidate too, so they are collected even
        // when no gear has a brand.
        groupList.add(getString(R.string.not_specified_brand_heading));

        categoryList.clear();
        addGearsToBrandGroups(gears, groupList);
        ArrayList<String> listDataGroup = new ArrayList<>(categoryList.keySet());
        Collections.sort(listDataGroup);
        expandableListAdapter = new GearExpandableListAdapterWithImages(getActivity(), listDataGroup, categoryList, isThumbnailsEnabled);
        setExpandableListAdapter(expandableListAdapter);
        scrollToCorrectPosition();

    }

    /**
     * Adds one row for each gear whose type equals the heading. A heading that matches no gear
     * gets no entry. Example: two tents under "Tent" give the key "Tent (2)".
     */
    private void addGearsToCategories(ArrayList<Gear> gears, ArrayList<String> groupList) {
        int itemCount;
        for (String group : groupList) {
            itemCount = 0;
            ArrayList<ExpandableGearContainer> complexExpandableGearContainers = new ArrayList<>();
            for (Gear gear : gears) {
                if (gear.getType().equals(group)) {
                    complexExpandableGearContainers.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, null));
                    itemCount++;
                }

            }
            if (itemCount != 0)
                categoryList.put(group + " (" + complexExpandableGearContainers.size() + ")", complexExpandableGearContainers);
        }
    }

    /**
     * Each location pass scans all gears. Gears with that location form its group, and gears with
     * no location are added to a shared set on every pass. A repeated location in the candidate
     * list produces the same key and the same rows, so each location appears once.
     */
    private void addGearsToStorageLocations(ArrayList<Gear> gears, ArrayList<String> locations) {

        HashSet<ExpandableGearContainer> gearsNotSpecified = new HashSet<>();
        ArrayList<ExpandableGearContainer> sortedGearsNotSpecified = new ArrayList<>();

        for (String location : locations) {

            ArrayList<ExpandableGearContainer> complexExpandableGearContainers = new ArrayList<>();

            for (Gear gear : gears) {

                if (gear.getStorageLocation() == null) {
                    gearsNotSpecified.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, null));

                } else if (gear.getStorageLocation() != null) {
                    if (gear.getStorageLocation().equals(location)) {
                        complexExpandableGearContainers.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, null));
                    }
                }
            }

            Collections.sort(complexExpandableGearContainers);

            // Refreshed on every pass. The set is complete after the first pass, so the final copy
            // holds every gear without a location, sorted.
            sortedGearsNotSpecified = new ArrayList<>(gearsNotSpecified);

            Collections.sort(sortedGearsNotSpecified);
            if (complexExpandableGearContainers.size() != 0)
                categoryList.put(location + " (" + complexExpandableGearContainers.size() + ")", complexExpandableGearContainers);
        }
        // Unlike the brand grouping, this group is added even when empty, with the heading plus "
        // (0)".
        categoryList.put(getString(R.string.not_specified_storage_location_heading) + " (" + gearsNotSpecified.size() + ")", sortedGearsNotSpecified);
    }

    /**
     * Works like the storage grouping, with the brand as the key. A brand repeated in the
     * candidate list maps to the same key and the same rows.
     */
    private void addGearsToBrandGroups(ArrayList<Gear> gears, ArrayList<String> brands) {

        HashSet<ExpandableGearContainer> gearsNotSpecified = new HashSet<>();

        // Gears without a brand are collected into gearsNotSpecified, which gets its own group
        // after the loop when it holds any. Only brands that match at least one gear get a group.
        for (String location : brands) {

            ArrayList<ExpandableGearContainer> complexExpandableGearContainers = new ArrayList<>();

            for (Gear gear : gears) {

                if (gear.getBrand() == null) {
                    gearsNotSpecified.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, null));

                } else if (gear.getBrand() != null) {
                    if (gear.getBrand().equals(location)) {
                        complexExpandableGearContainers.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, null));
                    }
                }
            }

            Collections.sort(complexExpandableGearContainers);

            Collections.sort(new ArrayList<>(gearsNotSpecified));

            if (complexExpandableGearContainers.size() != 0)
                categoryList.put(location + " (" + complexExpandableGearContainers.size() + ")", complexExpandableGearContainers);
        }
        ArrayList<ExpandableGearContainer> sortedGearsNotSpecified = new ArrayList<>(gearsNotSpecified);
        Collections.sort(sortedGearsNotSpecified);
        if (sortedGearsNotSpecified.size() != 0)
            categoryList.put(getString(R.string.not_specified_brand_heading) + " (" + sortedGearsNotSpecified.size() + ")", sortedGearsNotSpecified);
    }

    /**
     * Flat view. It shows all gears in the natural order given by Collections.sort, under one
     * heading with the count, and expands that group on the passed view.
     */
    private void populateExpandableListViewWithoutGroups(ArrayList<Gear> gears, ExpandableListView expListView) {
        ArrayList<ExpandableGearContainer> expandableGearContainers = new ArrayList<>();
        java.util.List<String> groupList = new ArrayList<>();
        groupList.add(getString(R.string.list_all_gear_title) + " (" + gears.size() + ")");
        categoryList.clear();

        Collections.sort(gears);

        addGearsToMainGroup(gears, expandableGearContainers);
        categoryList.put(groupList.get(0), expandableGearContainers);
        expandableListAdapter = new GearExpandableListAdapterWithImages(getActivity(), groupList, categoryList, isThumbnailsEnabled);
        setExpandableListAdapter(expandableListAdapter);

        expListView.expandGroup(0);
    }

    private void addGearsToMainGroup(ArrayList<Gear> gears, ArrayList<ExpandableGearContainer> expandableGearContainers) {
        for (Gear gear : gears) {
            expandableGearContainers.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, null));
        }
    }

    private void addGearsToMainGroupWithDate(ArrayList<Gear> gears, ArrayList<ExpandableGearContainer> expandableGearContainers) {
        for (Gear gear : gears) {
            expandableGearContainers.add(new ExpandableGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), 1, gear.getCreationDate()));
        }
    }

    /**
     * Puts the decoded bitmaps into the rows of group 0, matched by index among the list view's
     * current children. bitmapList needs at least as many entries as group 0 has rows. Each child
     * must be a LinearLayout whose first child is an ImageView.
     */
    private void populateExpandableListViewWithImages(ArrayList<Bitmap> bitmapList) {
        LinearLayout imageview;
        int itemcount = 0;
        itemcount = expandableListAdapter.getChildrenCount(0);

        // Row 0 is the group header, so the bitmap of gear i - 1 goes to row i.
        for (int i = 1; i <= itemcount; i++) {
            imageview = (LinearLayout) expandableListView.getChildAt(i);
            ((ImageView) imageview.getChildAt(0)).setImageBitmap(bitmapList.get(i - 1));
        }
    }

    /**
     * The clearListView methods refresh the expandableListView field from the current view before
     * populating, because the populate and scroll code uses that field.
     */
    private void clearListViewAndShowGearsByCategory(ArrayList<Gear> gears) {
        expandableListView = getExpandableListView();
        populateExpandableListViewWithGroups(gears);
    }

    private void clearListViewAndShowGearsByStorageSpace(ArrayList<Gear> gears) {
        expandableListView = getExpandableListView();
        populateExpandableListViewWithStorageGroups(gears);
    }

    private void clearListViewAndAddGears(ArrayList<Gear> gears) {

        expandableListView = getExpandableListView();
        populateExpandableListViewWithoutGroups(gears, expandableListView);
    }

    private void clearListViewAndAddGearsByDate(ArrayList<Gear> gears) {
        expandableListView = getExpandableListView();
        populateExpandableListViewWithGearsByDate(gears);
    }

    private void clearListViewAndShowGearsByBrand(ArrayList<Gear> gears) {
        expandableListView = getExpandableListView();
        populateExpandableListViewWithBrandGroups(gears);
    }

    /**
     * Copies the navigation arguments into the static settings. Nothing is read when there are no
     * arguments or when they carry the back-button key, so a back navigation keeps the settings
     * that were in effect when the screen was left.
     */
    private void checkArgumentsFromBundle(Bundle bundle) {


        if(bundle != null && bundle.getString(getString(R.string.back_button_label).toLowerCase())==null){

            String thumbnailsEnabledString = bundle.getString(getString(R.string.show_thumbnails_property));
            if (thumbnailsEnabledString != null) {
                // Any value other than the false string enables thumbnails. A missing value keeps
                // the current setting.
                isThumbnailsEnabled = !thumbnailsEnabledString.equals(getString(R.string.boolean_false_string));
            }

            showCategories = BundleUtil.checkForBundleArgument(bundle.getString(getString(R.string.show_by_categories_property)), getActivity());
            showDates = BundleUtil.checkForBundleArgument(bundle.getString(getString(R.string.show_by_date_property)), getActivity());
            showStorageLocation = BundleUtil.checkForBundleArgument(bundle.getString(getString(R.string.show_by_location_property)), getActivity());
            showBrands = BundleUtil.checkForBundleArgument(bundle.getString(getString(R.string.show_by_brand_property)), getActivity());

            String searchQueryString = bundle.getString(getString(R.string.search_query_property));
            // A missing query keeps the field as it is, which is null in a fresh instance.
            if (searchQueryString != null) {
                searchQuery = searchQueryString;
            }
            String packListModeString = bundle.getString(getString(R.string.add_gear_to_pack_list));
            if (packListModeString != null ) {
                // Only the exact string "true" turns pack-list mode on and shows the hint. Any
                // other value leaves it off, as reset in onViewCreated.
                if(packListModeString.equals("true")){
                    AndroidGuiUtil.displayMessage(getContext(),"Select a gear to add it to the current packlist",Toast.LENGTH_LONG);
                    addToPackList = true;
                }
            }
        }
    }

    /**
     * Must be set before onViewCreated, which requests the gears through it.
     */
    public void setDataSupplier(DataSupplier datasupplier) {
        this.datasupplier = datasupplier;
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
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    /**
     * Both actions carry the row view's id, so onContextItemSelected tells them apart only by
     * title.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(getString(R.string.actions_title));
        menu.add(0, view.getId(), 0, getString(R.string.delete_title));
        menu.add(0, view.getId(), 0, getString(R.string.add_to_list_title));
    }

    /**
     * Delete disables touch, asks for confirmation when the controller requires it, then sends the
     * delete. Add-to-list prepares listGear, through the quantity dialog for quantity items, then
     * requests the user's lists. The method always returns true, consuming the selection.
     */
    public boolean onContextItemSelected(final MenuItem item) {

        if (getString(R.string.delete_title).equals(item.getTitle())) {
            this.disableUserTouch();
            if (navigationController.getDeleteConfirmation()) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        deleteItem(item);
                        // Touch is enabled as soon as the request is sent. The list reloads when
                        // the DELETEGEAR result arrives.
                        enableUserTouch();
                    }
                };

                DialogInterface.OnClickListener onClickListenerSecond = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Declining only re-enables touch; no request is made.
                        enableUserTouch();
                    }
                };

                AndroidGuiUtil.createConfirmationDialog(this.getActivity().getResources().getString(R.string.confirm),
                        getActivity().getResources().getString(R.string.deletegear),
                        getActivity(),
                        true,
                        onClickListener,
                        onClickListenerSecond
                ).show();
            } else {
                deleteItem(item);
                enableUserTouch();
            }

        } else if (getString(R.string.add_to_list_title).equals(item.getTitle())) {
            setSelectedGearFromUserClick(item);

            // A quantity item asks for an amount first; any other gear is added with quantity 1.
            if (selectedGear != null && selectedGear.isQuantityItem()) {

                showQuantityItemDialog(selectedGear);

            } else {
                listGear = new ListGear();
                listGear.setQuantity(1);
                listGear.setGear(selectedGear);
                datasupplier.getLists(this);
            }
        }
        return true;
    }

    /**
     * Walks the long-pressed row to the gear name: the row's first child layout, that layout's
     * second child, and the TextView first inside it. The gear is then found by that name in the
     * full gear set. A changed row layout would make these casts throw ClassCastException.
     */
    private void setSelectedGearFromUserClick(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        LinearLayout inner = (LinearLayout) ((LinearLayout) info.targetView).getChildAt(0);
        LinearLayout containerLayout = (LinearLayout) inner.getChildAt(1);
        TextView textView = (TextView) containerLayout.getChildAt(0);
        selectedGear = GearUtil.getGearItemFromName(textView.getText().toString(), new HashSet<>(gears));
    }

    /**
     * Confirming reads the amount from the numberpicker view inside the dialog built by
     * createQuantityItemDialog, stores it in a new listGear for selectedGear, and requests the
     * lists. Cancelling clears both fields.
     */
    private void showQuantityItemDialog(Gear gear) {
        NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMaxValue(10);
        numberPicker.setMinValue(1);
        AlertDialog.Builder dialogBuilder = AndroidGuiUtil.createQuantityItemDialog(getActivity(), gear);

        dialogBuilder.setPositiveButton(getString(R.string.CofirmText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // requireNonNull throws if the dialog's layout has no view with this id.
                NumberPicker number_picker = Objects.requireNonNull(dialog.findViewById(R.id.numberpicker));

                int quantity = number_picker.getValue();
                listGear = new ListGear();
                listGear.setQuantity(quantity);
                listGear.setGear(selectedGear);
                datasupplier.getLists(ShowAllGearsFragment.this);
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                listGear = null;
                selectedGear = null;

            }
        });

        dialogBuilder.show();
    }

    /**
     * Resolves the gear through the same row walk as setSelectedGearFromUserClick.
     */
    private void deleteItem(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        LinearLayout inner = (LinearLayout) ((LinearLayout) info.targetView).getChildAt(0);
        LinearLayout containerLayout = (LinearLayout) inner.getChildAt(1);
        TextView textView = (TextView) containerLayout.getChildAt(0);
        Gear gear = GearUtil.getGearItemFromName(textView.getText().toString(), new HashSet<>(gears));

        // The success message and the removal of the local image file wait for the DELETEGEAR
        // result, so a failed delete is not reported as done and keeps the image.
        deletedGear = gear;
        datasupplier.deleteGear(this, gear.getGearId());
    }

    /**
     * Looks the view up again on every call and caches it in the field. requireNonNull throws
     * NullPointerException when the fragment has no view, for example when called after
     * onDestroyView.
     */
    private ExpandableListView getExpandableListView() {
        expandableListView = Objects.requireNonNull(getView()).findViewById(R.id.expandableListView);
        return expandableListView;
    }

    private void setExpandableListAdapter(ExpandableListAdapter expandableListAdapter) {
        expandableListView = getExpandableListView();
        expandableListView.setAdapter(expandableListAdapter);
    }

    @Override
    public boolean onQueryTextChange(String query) {

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.search_query_property), query);
        if(addToPackList){
            bundle.putString(getString(R.string.add_gear_to_pack_list), "true");
        }
        if (NavigationController.getCurrentFragment() == NavigationController.NavigationName.SHOWALLGEARS) {

            NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);


        } else if (NavigationController.getCurrentFragment() == NavigationController.NavigationName.SHOWALLLISTS) {
            NavigateToShowAllLists navigateToShowAllLists = new NavigateToShowAllLists();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowAllLists, bundle);
        }
        return true;
    }

    @Override
    public void onDrawerStateChanged(DrawerState state) {
        // Restores this screen's title after the drawer closes, but only while this fragment is
        // visible.
        if(state.equals(DrawerState.CLOSED) && this.isVisible()){
            AndroidGuiUtil.setActionbarTitle(getString(R.string.show_all_gears_fragment_heading), getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int i) {
        return false;
    }
}
