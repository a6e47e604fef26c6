/*
 * Shows the user's lists as an expandable list, either in one group or grouped by season or
 * activity, optionally narrowed by a search query. Loading, fetching, deleting and publishing go
 * through the DataSupplier, which is handed this fragment as callback; results come back in
 * onTaskCompleted or onTaskFailed, which rebuild the view and give touch back. Presentation flags,
 * the search query and the scroll position are static, so they outlive each instance: menu choices
 * and searches navigate to a new instance of this screen whose arguments reset them.
 * setDataSupplier and setNavigationController must be called before onCreateView, which already
 * uses the supplier.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.ListExpandableListAdapter;
import com.melvitix.software.branenia.presentation.adapters.search.SearchSuggestionsAdapter;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.ListViewPosition;
import com.melvitix.software.branenia.presentation.containers.ChangeEmittingDataContainer;
import com.melvitix.software.branenia.presentation.containers.ExpandableListContainer;
import com.melvitix.software.branenia.presentation.navigation.NavigateToList;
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
import java.util.List;
import java.util.Objects;

import se.branenia.common.business.enumerations.GearActivity;
import se.branenia.common.business.enumerations.BraneniaSeason;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.service.impl.BraneniaListMetaContainer;
import se.branenia.common.util.ListUtil;

/**
 * Serves as the data callback, navigation target, search listener, touch gate and drawer listener
 * for the all-lists screen; each interface method below is called by the activity, the navigation
 * controller or the data layer.
 */
public class ShowAllListsFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable,
        SearchView.OnQueryTextListener, UserTouchController, DrawerListener {

    /**
     * Static so a new instance sees the last choice; onCreateOptionsMenu copies these flags into
     * the menu checkboxes.
     */
    private static boolean showSeasons;
    private static boolean showActivity;
    /**
     * Null means no filter. An empty string matches every list with a non-null name or
     * description, because every string contains "".
     */
    private static String searchQuery;
    private static boolean showDate;
    /**
     * Holds the selection index, top offset, current group and expanded groups; static so a
     * recreated screen can scroll back to where the user was.
     */
    private static ListViewPosition listViewPosition = new ListViewPosition(0, 0);

    private DataSupplier dataSupplier;
    private NavigationController navigationController;

    private ExpandableListView expandableListView;
    private SearchView mSearchView;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Replaced by each metadata result, and by the filtered subset when a query is active; every
     * tap and context action finds its list id by looking up the row's name here.
     */
    private ArrayList<BraneniaListMetaContainer> listsMetaContainer = new ArrayList<>();
    /**
     * Maps each group header, such as "Name (3)", to that group's rows; cleared before every
     * rebuild so stale groups never survive a reload.
     */
    private final HashMap<String, List<ExpandableListContainer>> mCategoryList = new HashMap<>();

    /**
     * Set when "pack this list" is chosen and read when the GETLIST result arrives, to decide
     * between packing and plain display; reset on every outcome of that result and on a failure.
     */
    private boolean selectedForPacking = false;
    /**
     * The name of the list whose deletion was requested, reported when the DELETELIST result arrives.
     */
    private String deletedListName = null;
    /**
     * Rebuilt on every presentation pass and set on the list view; a previously built adapter is
     * not reused.
     */
    private ExpandableListAdapter expandableListAdapter;

    /**
     * Sorts by ascending creation date; the date view reverses the result afterwards so the newest
     * list comes first.
     */
    private static final Comparator<BraneniaListMetaContainer> DATE = new Comparator<BraneniaListMetaContainer>() {
        @Override
        public int compare(BraneniaListMetaContainer c1, BraneniaListMetaContainer c2) {
            return c1.getCreationDate().compareTo(c2.getCreationDate());
        }
    };
    /**
     * Created with the names loaded when the menu is built, then kept current through
     * changeEmittingContainer.
     */
    private SearchSuggestionsAdapter searchSuggestionsAdapter;
    private final NavigationController.NavigationName navigationName =
            NavigationController.NavigationName.SHOWALLLISTS;

    /**
     * Each setData call here passes the fresh list names to the registered suggestions adapter, so
     * suggestions follow every reload.
     */
    private final ChangeEmittingDataContainer changeEmittingContainer = new ChangeEmittingDataContainer();


    /**
     * Saves the scroll state into the static position before the view goes away, and sets the
     * query to empty instead of null.
     */
    @Override
    public void onDestroyView() {
        // Reads the still-attached list view, so the next instance can restore the scroll and the
        // expanded groups.
        listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(this.expandableListView, listViewPosition);
        super.onDestroyView();
        searchQuery = "";
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    /**
     * On a fresh start the metadata load is requested before the layout is even inflated; the
     * result arrives later through onTaskCompleted, which needs the view by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A recreated instance starts no load; onViewCreated likewise skips all setup in that
        // case.
        if (savedInstanceState == null) {
            dataSupplier.getListsMetaInformation(this);
        }
        return inflater.inflate(R.layout.show_all_lists_fragment, container, false);
    }

    /**
     * Runs the full setup only on a fresh start: it reads the arguments into the static flags,
     * registers as drawer listener, locks touch and wires listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            checkArgumentsFromBundle(getArguments());
            setHasOptionsMenu(true);
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);

            // Touch stays locked until a metadata result or a failure calls enableUserTouch.
            disableUserTouch();
            // Long press opens the menu built in onCreateContextMenu, whose choices arrive in
            // onContextItemSelected.
            registerForContextMenu(getExpandableListView());
            getExpandableListView().setLongClickable(true);

            setExpandableListViewItemClickListener(view);
            setSwipeRefreshListener();
            setActionbarTitle(this.getString(R.string.show_all_list_fragment_heading));
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    /**
     * The swipe container belongs to the activity layout, so it is found through the activity
     * rather than through this fragment's view.
     */
    private void setSwipeRefreshListener() {
        swipeContainer = getActivity().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(getClass().getSimpleName(), getString(R.string.perform_refresh_message));
                // The reload result ends the spinner in onTaskCompleted, or in onTaskFailed if it
                // fails.
                dataSupplier.getListsMetaInformation(ShowAllListsFragment.this);
                // Clearing right after the request empties name lookups until the new result
                // replaces the list.
                listsMetaContainer.clear();
            }
        });
    }

    /**
     * A tap on a child row fetches that full list; the GETLIST result then decides between opening
     * and packing it.
     */
    private void setExpandableListViewItemClickListener(View view) {
        ExpandableListView lvShowLists = view.findViewById(R.id.showAllListsExpandableListView);
        lvShowLists.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Bundle bundle = saveListIdToBundle(view);
                // A row tapped while a refresh has emptied listsMetaContainer has no id, and the
                // tap opens nothing.
                if (bundle.containsKey(getString(R.string.bundle_id_text))) {
                    dataSupplier.getList(ShowAllListsFragment.this,  Objects.requireNonNull(bundle.get(getString(R.string.bundle_id_text))).toString());
                }
                // Records the tapped group as current and expanded so a return to this screen
                // reopens it.
                saveExpandableListState(groupPosition);
                // False leaves the click unconsumed, so the list view keeps its default
                // child-click handling.
                return false;
            }
        });
    }

    /**
     * Called after each metadata load, so the listeners are set again on every reload, replacing
     * the earlier ones.
     */
    private void setExpandableListViewExpandListener() {
        getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPos) {
                getExpandableListView().refreshDrawableState();
                // Expanding a group marks it current and expanded in the static position.
                saveExpandableListState(groupPos);
            }
        });
        getExpandableListView().setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                getExpandableListView().refreshDrawableState();
                listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(expandableListView, listViewPosition);
                // Dropping the group means scrollToCorrectPosition will not reopen it on the next
                // load.
                listViewPosition.removeExpandedGroup(groupPosition);
            }
        });
    }

    /**
     * Captures the scroll, then marks the group current and adds it to the expanded set used by
     * scrollToCorrectPosition.
     */
    private void saveExpandableListState(int groupPosition) {
        listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(expandableListView, listViewPosition);
        listViewPosition.setCurrentGroupPosition(groupPosition);
        listViewPosition.addExpandedGroup(groupPosition);
    }

    /**
     * Takes the list name from the first child TextView of the row's leaf layout and looks it up
     * by name; if the name is not in listsMetaContainer the bundle stays empty.
     */
    private Bundle saveListIdToBundle(View view) {
        Bundle bundle = new Bundle();
        LinearLayout ll = view.findViewById(R.id.leaf_linear_layout_show_all_lists);
        TextView text = (TextView) ll.getChildAt(0);
        String itemName = text.getText().toString();
        BraneniaListMetaContainer searchedList = ListUtil.getListMetaContainerFromName(itemName, listsMetaContainer);
        if (searchedList != null) {
            bundle.putString(getString(R.string.bundle_id_text),searchedList.getListId());
        }
        return  bundle;
    }


    /**
     * Initialize the contents of the Activity's options menu.  You
     * should place your menu items in <var>menu</var>.  For this method
     * to be called, you must have first called {@link #setHasOptionsMenu}.  See
     * {@link Activity#onCreateOptionsMenu(Menu) Activity.onCreateOptionsMenu}
     * for more information.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only inflated while the navigation drawer is closed; with the drawer open
        // the screen adds no items.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.showalllistsmenu, menu);
            inflater.inflate(R.menu.home, menu);
            MenuItem searchItem = menu.findItem(R.id.action_filter_lists);
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            mSearchView.setOnQueryTextListener(this);

            // The checkboxes mirror the static flags, which were set from the arguments when this
            // instance was created.
            MenuItem menuItem = menu.findItem(R.id.action_show_seasons);
            menuItem.setChecked(showSeasons);
            MenuItem menuItemTwo = menu.findItem(R.id.action_show_activity);
            menuItemTwo.setChecked(showActivity);

            MenuItem menuItemThree = menu.findItem(R.id.action_show_lists_by_date);
            menuItemThree.setChecked(showDate);

            mSearchView.setOnQueryTextListener(this);

            // Suggestions start from the names loaded so far; later loads update them through
            // changeEmittingContainer.
            setSuggestionsAdapterAndListener(ListUtil.getBraneniaListMetaContainerNames(listsMetaContainer));

            setOnSearchViewCollapseListener(searchItem);
        }
    }

    /**
     * Collapsing the search view removes the filter: the query becomes null, touch locks, and a
     * full reload rebuilds the unfiltered view.
     */
    private void setOnSearchViewCollapseListener(MenuItem searchItem) {
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.filter_removed));
                        searchQuery = null;
                        disableUserTouch();
                        dataSupplier.getListsMetaInformation(ShowAllListsFragment.this);
                        // Returning false here would leave the search view open.
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });
    }

    /**
     * The adapter is also registered with changeEmittingContainer, so each metadata load pushes
     * the current names into it.
     */
    private void setSuggestionsAdapterAndListener(ArrayList<String> listNames) {
        searchSuggestionsAdapter = new SearchSuggestionsAdapter(getActivity().getApplicationContext(), listNames);
        changeEmittingContainer.setDataChangeListenerList(searchSuggestionsAdapter);
        mSearchView.setSuggestionsAdapter(searchSuggestionsAdapter);
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            //User clicks on a single suggested list
            @Override
            public boolean onSuggestionClick(int i) {
                // Maps the clicked position back to a list name, then finds that list's id in
                // listsMetaContainer and opens it directly, without the GETLIST round trip.
                String listName =  searchSuggestionsAdapter.getStringFromPosition(i);
                Bundle bundle = new Bundle();
                BraneniaListMetaContainer searchedList = ListUtil.getListMetaContainerFromName(listName, listsMetaContainer);
                bundle.putString(getString(R.string.bundle_id_text), searchedList.getListId());
                NavigateToList navigableList = new NavigateToList();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWLIST, navigableList, bundle);
                mSearchView.clearFocus();
                // Resets the grouping flags so that coming back to this screen shows the default
                // flat view.
                setFilteringToDefault();
                return true;
            }
        });
    }

    /**
     * Each toggle navigates to a fresh instance of this screen carrying only that option's key,
     * set to the opposite of the current check state. Example: with seasons unchecked, a tap sends
     * "true", and the new instance groups by season.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True is returned for every item, including ids not handled here.
        boolean returnValue = true;
        int id = item.getItemId();
        // The saved scroll and expanded groups no longer fit once the grouping changes, so they
        // are reset first.
        listViewPosition.clear();
        if (id == R.id.action_show_seasons) {
            if (item.isChecked()) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.show_by_season_option_selected), "false");
                NavigateToShowAllLists navigateToShowLists = new NavigateToShowAllLists();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowLists, bundle);
                item.setChecked(false);

            } else {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.show_by_season_option_selected), "true");
                NavigateToShowAllLists navigateToShowLists = new NavigateToShowAllLists();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowLists, bundle);
                item.setChecked(true);
            }
        } else if (id == R.id.action_show_activity) {
                if (item.isChecked()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.show_by_activity_option_selected), "false");
                    NavigateToShowAllLists navigateToShowLists = new NavigateToShowAllLists();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowLists, bundle);
                    item.setChecked(false);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.show_by_activity_option_selected), "true");
                    NavigateToShowAllLists navigateToShowLists = new NavigateToShowAllLists();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowLists, bundle);
                    item.setChecked(true);
                }
        } else if (id == R.id.action_show_lists_by_date) {
            if (item.isChecked()) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.show_by_date_property), "false");
                NavigateToShowAllLists navigateToShowLists = new NavigateToShowAllLists();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowLists, bundle);
                item.setChecked(false);

            } else {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.show_by_date_property), "true");
                NavigateToShowAllLists navigateToShowLists = new NavigateToShowAllLists();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowLists, bundle);
                item.setChecked(true);
            }
        }
        return returnValue;
    }


    /**
     * Arguments carrying the back key are ignored, so returning by back keeps the static flags and
     * the query unchanged.
     */
    private void checkArgumentsFromBundle(Bundle args) {
        if (args != null) {
            if (args.getString(getString(R.string.bundle_back_text)) == null) {
                //User selects in the filtering option
                String searchString = args.getString(getString(R.string.search_query_property));
                // A search resets all grouping flags before storing the query, so results appear
                // in the flat view unless the same arguments also set a flag.
                if (searchString != null) {
                    setFilteringToDefault();
                    searchQuery = searchString;
                }
                // Each flag is parsed from its string argument by BundleUtil; an option key absent
                // from the arguments is passed as null.
                showSeasons = BundleUtil.checkForBundleArgument(args.getString(getString(R.string.show_by_season_option_selected)), getActivity());
                showActivity = BundleUtil.checkForBundleArgument(args.getString(getString(R.string.show_by_activity_option_selected)), getActivity());
                showDate = BundleUtil.checkForBundleArgument(args.getString(getString(R.string.show_by_date_property)), getActivity());
            }
        }
    }

    private void setFilteringToDefault() {
        showSeasons = false;
        showActivity = false;
        showDate = false;
    }

    /**
     * Dispatches on the finished operation: DELETELIST triggers a reload, GETLISTSMETAINFORMATION
     * rebuilds the view, GETLIST opens or packs the list; any other result is only logged.
     */
    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // Only a successful delete is reported; after it the lists are simply reloaded.
        if (NavigationController.handleTaskResult(result, DataOperations.DELETELIST, navigationName)) {
            if (deletedListName != null) {
                AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), deletedListName, getString(R.string.was_succesfully_deleted_message));
            }
            dataSupplier.getListsMetaInformation(this);
        } else if (NavigationController.handleTaskResult(result, DataOperations.GETLISTSMETAINFORMATION, navigationName)) {
            // The new metadata replaces the old list; name lookups use it from this point on.
            listsMetaContainer = (ArrayList<BraneniaListMetaContainer>) result.getResult();
            // The adapter must be set before scrolling and before the expand listeners are
            // installed, since both act on its groups.
            handleListPresentation();
            // Suggestions get the names after filtering, because the presentation pass may have
            // narrowed listsMetaContainer.
            changeEmittingContainer.setData(ListUtil.getBraneniaListMetaContainerNames(listsMetaContainer));
            swipeContainer.setRefreshing(false);
            scrollToCorrectPosition();
            setExpandableListViewExpandListener();
            // Ends the lock started by onViewCreated, the search collapse or a reload.
            enableUserTouch();
        } else if(NavigationController.handleTaskResult(result, DataOperations.GETLIST, navigationName)) {
            // Only the first element of the GETLIST result is used.
            handleUserListSelection(((ArrayList<se.branenia.common.business.domain.List>)result.getResult()).get(0), new Bundle());
        } else {
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }

    }

    /**
     * In the grouped views the saved groups are expanded again before scrolling, because the saved
     * index counts the rows visible at save time; the flat views have already expanded their
     * single group.
     */
    private void scrollToCorrectPosition() {
        if (showSeasons || showActivity) {
            for(Integer groupPosition : listViewPosition.getExpandedGroups()) {
                expandableListView.expandGroup(groupPosition);
            }
            AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, listViewPosition.getCurrentSelectionIndex(),
                    listViewPosition.getTopOffset());
        } else {
            AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, listViewPosition.getCurrentSelectionIndex(),
                    listViewPosition.getTopOffset());
        }
    }


    /**
     * With packing requested, a list with one or more items is serialized to JSON with Gson and
     * sent to the packing screen; an empty list gives touch back with a message. Otherwise the
     * list opens by id with its active tab cleared. A null list reports that no list was found.
     */
    private void handleUserListSelection(se.branenia.common.business.domain.List list, Bundle args) {
        if (list != null) {
            if (selectedForPacking) {
                if (list.getItems().size() >= 1) {
                    Gson gson = new GsonBuilder().create();
                    String jsonString = gson.toJson(list);
                    args.putString(getString(R.string.list_property), jsonString);
                    // Cleared before navigating, so a later plain tap opens a list instead of
                    // packing it.
                    selectedForPacking = false;
                    NavigateToPacking navigateToPacking = new NavigateToPacking();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWPACKING, navigateToPacking, args);
                } else {
                    enableUserTouch();
                    selectedForPacking = false;
                    AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.select_list_with_atleast_one_gear_message));
                }
            } else {
                args.putString(getString(R.string.bundle_id_text), list.getListId());
                args.putBoolean(getString(R.string.bundle_clear_active_tab_text), true);
                NavigateToList navigateToShowList = new NavigateToList();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWLIST, navigateToShowList, args);

            }
        } else {
            enableUserTouch();
            selectedForPacking = false;
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),getString(R.string.no_list_message) + getString(R.string.could_be_found_message));
        }
    }

    /**
     * The filter runs first so every view works on the matching lists only. The grouping is chosen
     * in fixed priority: with both showSeasons and showDate true, the season grouping wins and the
     * date order is not used.
     */
    private void handleListPresentation() {
        populateSearchResultIFApplicable();
        mCategoryList.clear();

        if(showSeasons) {
            clearExpandableListViewAndAddListsMetaInfoBySeason();
        } else if(showActivity) {
            clearExpandableListViewAndAddListsMetaInfoByActivity();
        } else if(showDate) {
            clearExpandableListViewAndAddListsMetaInfoByDate();
        } else {
            clearExpandableListViewAndAddListsMetaInfo();
        }
        // The keyboard is closed once the view is rebuilt, after a submitted search for example.
        AndroidGuiUtil.collapseKeyboard(getActivity());
    }

    /**
     * The filtered result replaces listsMetaContainer itself rather than a copy, so later taps and
     * suggestions see only the matches.
     */
    private void populateSearchResultIFApplicable() {
        if (searchQuery != null) {
            listsMetaContainer = filterSearchListsAndDisplayResult(searchQuery);
        }
    }

    /**
     * The message depends on the service mode: server mode reports a reachability problem, any
     * other mode a retrieval problem.
     */
    @Override
    public void onTaskFailed(BraneniaBaseException braneniaBaseException) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(braneniaBaseException));
        // A failed load or pack request ends the refresh and gives touch back, and the next tap
        // on a list opens it again instead of packing it.
        swipeContainer.setRefreshing(false);
        selectedForPacking = false;
        enableUserTouch();
        if(dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_retrivering_data_message));
        }
    }

    /**
     * Sorts the metadata first, so rows within each season keep its natural order, and sorts the
     * season names so groups are tried alphabetically. Seasons match case-insensitively on text; a
     * season with no lists gets no group. Example: two lists whose season reads "x" under a
     * presentation name "X" yield the header "X (2)".
     */
    private void clearExpandableListViewAndAddListsMetaInfoBySeason() {
        Collections.sort(listsMetaContainer);
        List<String> braneniaSeasonList = BraneniaSeason.getAllPresentationNames();
        Collections.sort(braneniaSeasonList);
        List<ExpandableListContainer> topList = null;

        for (String season : braneniaSeasonList) {
            topList = new ArrayList<>();
            for (BraneniaListMetaContainer braneniaListMetaContainer : listsMetaContainer) {
                if (braneniaListMetaContainer.getSeason().toString().toLowerCase().
                        equals((season.toLowerCase()))) {
                    topList.add(new ExpandableListContainer(
                            braneniaListMetaContainer.getListName(),
                            braneniaListMetaContainer.getListDescription(),
                            braneniaListMetaContainer.getSeason(), braneniaListMetaContainer.getActivity(), braneniaListMetaContainer.isPackList(), null));
                }
            }
            if (topList.size() != 0) {
                // The count is part of the header, and the header is the map key that
                // setAdapterData sorts as plain text.
                mCategoryList.put(season + " (" + topList.size() + ")", topList);
            }
        }
        //Add the list
        setAdapterData();
    }

    /**
     * Works like the season grouping, but the candidate names also include the user's custom
     * activities, so lists tagged with a custom activity get their own group.
     */
    private void clearExpandableListViewAndAddListsMetaInfoByActivity() {
        Collections.sort(listsMetaContainer);
        List<String> activityList = GearActivity.getAllPresentationNames();
        // The custom activities come from the current user on the service mode manager.
        activityList.addAll(dataSupplier.getServiceModeManager().getUser().getCustomActivities());
        Collections.sort(activityList);
        List<ExpandableListContainer> topList = null;

        for (String activity : activityList) {
            topList = new ArrayList<>();
            for (BraneniaListMetaContainer braneniaListMetaContainer : listsMetaContainer) {
                if (braneniaListMetaContainer.getActivity().toString().toLowerCase().
                        equals((activity.toLowerCase()))) {
                    topList.add(new ExpandableListContainer(
                            braneniaListMetaContainer.getListName(),
                            braneniaListMetaContainer.getListDescription(),
                            braneniaListMetaContainer.getSeason(), braneniaListMetaContainer.getActivity(), braneniaListMetaContainer.isPackList(), null));
                }
            }
            if (topList.size() != 0) {
                mCategoryList.put(activity + " (" + topList.size() + ")", topList);
            }
        }
        //Add the list
        setAdapterData();
    }

    /**
     * Puts every list in one group titled with the total count, newest first, and passes each
     * creation date to its row; the other views pass null for the date.
     */
    private void clearExpandableListViewAndAddListsMetaInfoByDate() {
        List<ExpandableListContainer> topList = new ArrayList<>();
        List<String> mListAllists = new ArrayList<>();
        mListAllists.add(getString(R.string.list_all_list_title) + " (" + listsMetaContainer.size() + ")");
        Collections.sort(listsMetaContainer, DATE);
        // Reversing the ascending DATE order gives descending dates; lists with equal dates come
        // out in the opposite order to the sort.
        Collections.reverse(listsMetaContainer);

        for (BraneniaListMetaContainer braneniaListMetaContainer : listsMetaContainer) {
            topList.add(new ExpandableListContainer(
                    braneniaListMetaContainer.getListName(),
                    braneniaListMetaContainer.getListDescription(),
                    braneniaListMetaContainer.getSeason(), braneniaListMetaContainer.getActivity(), braneniaListMetaContainer.isPackList(), braneniaListMetaContainer.getCreationDate()));
        }
        mCategoryList.put(mListAllists.get(0), topList);
        // The adapter gets the single header directly instead of going through setAdapterData.
        expandableListAdapter = new ListExpandableListAdapter(getActivity(), mListAllists, mCategoryList);
        setExpandableListAdapter(expandableListAdapter);
        //Expand the list of all lists
        expandableListView.expandGroup(0);

    }

    /**
     * Keeps lists whose name or description contains the query, ignoring case. A list matching in
     * both fields is kept once, since the set uses the list's equals and hashCode. Example: query
     * "ski" with name "Ski trip" and description "ski gear" adds it twice but keeps one entry.
     */
    private ArrayList<BraneniaListMetaContainer> filterSearchListsAndDisplayResult(String searchString) {
        HashSet<BraneniaListMetaContainer> uniqueLists = new HashSet<>();

        for (BraneniaListMetaContainer braneniaListMetaContainer : listsMetaContainer) {
            // Null names are skipped rather than matched.
            if (braneniaListMetaContainer.getListName() != null && braneniaListMetaContainer.getListName().toLowerCase().contains(searchString.toLowerCase())) {
                uniqueLists.add(braneniaListMetaContainer);
            }
            if (braneniaListMetaContainer.getListDescription() != null && braneniaListMetaContainer.getListDescription().toLowerCase().contains(searchString.toLowerCase())) {
                uniqueLists.add(braneniaListMetaContainer);
            }
        }
        // Set iteration order is not the display order; each view sorts the result itself.
        return new ArrayList<>(uniqueLists);
    }

    /**
     * Builds the default view: one group headed by the total count, with every loaded list as a
     * row.
     */
    private void clearExpandableListViewAndAddListsMetaInfo() {
        List<ExpandableListContainer> topList = new ArrayList<>();
        List<String> mListAllists = new ArrayList<>();
        mListAllists.add(getString(R.string.list_all_list_title) + " (" + listsMetaContainer.size() + ")");
        // Natural order of BraneniaListMetaContainer decides the row order.
        Collections.sort(listsMetaContainer);

        for (BraneniaListMetaContainer braneniaListMetaContainer : listsMetaContainer) {
            topList.add(new ExpandableListContainer(
                    braneniaListMetaContainer.getListName(),
                    braneniaListMetaContainer.getListDescription(),
                    braneniaListMetaContainer.getSeason(), braneniaListMetaContainer.getActivity(), braneniaListMetaContainer.isPackList(), null));
        }
        mCategoryList.put(mListAllists.get(0), topList);
        expandableListAdapter = new ListExpandableListAdapter(getActivity(), mListAllists, mCategoryList);
        setExpandableListAdapter(expandableListAdapter);
        //Expand the list of all lists
        expandableListView.expandGroup(0);
    }

    /**
     * Headers are sorted as plain strings, count suffix included, so the group order follows the
     * header text.
     */
    private void setAdapterData() {
        List<String> mListSeasons = new ArrayList<>(mCategoryList.keySet());
        Collections.sort(mListSeasons);
        expandableListAdapter = new ListExpandableListAdapter(getActivity(), mListSeasons, mCategoryList);
        setExpandableListAdapter(expandableListAdapter);
    }

    /**
     * Refreshes the cached list view before setting the adapter, so the adapter always goes to the
     * view now on screen.
     */
    private void setExpandableListAdapter(ExpandableListAdapter expandableListAdapter) {
        expandableListView = getExpandableListView();
        expandableListView.setAdapter(expandableListAdapter);
    }

    /**
     * Looks the list view up again on every call and caches it; throws NullPointerException when
     * the fragment has no view, so callers must run while the view exists.
     */
    private ExpandableListView getExpandableListView() {
        expandableListView = Objects.requireNonNull(getView()).findViewById(R.id.showAllListsExpandableListView);
        return expandableListView;
    }

    /**
     * Locks both the floating action button and the list while a request is pending.
     */
    @Override
    public void disableUserTouch() {
        navigationController.disableFab();
        getExpandableListView().setEnabled(false);
    }

    /**
     * Unlocks the same two controls that disableUserTouch locks.
     */
    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        getExpandableListView().setEnabled(true);
    }

    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void setActionbarTitle(String title) {
        AndroidGuiUtil.setActionbarTitle(title, getActivity());
    }

    /**
     * A submitted query navigates to a fresh all-gear or all-lists screen, depending on which one
     * is current, with the query in the arguments; on any other screen nothing is navigated. True
     * is returned either way.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.search_query_property), query);

        if(NavigationController.getCurrentFragment() == NavigationController.NavigationName.SHOWALLGEARS) {
            NavigateToShowAllGear navigateToShowAllGear = new NavigateToShowAllGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateToShowAllGear, bundle);
        } else if(NavigationController.getCurrentFragment() == NavigationController.NavigationName.SHOWALLLISTS) {
            NavigateToShowAllLists navigateToShowAllLists = new NavigateToShowAllLists();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowAllLists, bundle);
        }
        return true;
    }

    /**
     * The items all share the view's id, so onContextItemSelected tells them apart by title; the
     * make-public item appears only in server mode.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(getString(R.string.actions_title));
        menu.add(0, view.getId(), 0, getString(R.string.delete_title));
        menu.add(0, view.getId(), 0, R.string.pack_this_list_option);
        if(dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            menu.add(0, view.getId(), 0, R.string.make_this_item_public_option);
        }
    }

    /**
     * Titles are compared with the localized strings used when the menu was built; an unknown
     * title returns false so other handlers can take it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info;

        info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        TextView currentSelectionItem = getContextMenuSelectedItem(info);

       if (TextUtils.equals(item.getTitle(), getString(R.string.delete_title))) {
            // Touch stays locked until a dialog answer or the direct delete path unlocks it.
            disableUserTouch();
            handleListDeletion(currentSelectionItem);
       } else if (TextUtils.equals(item.getTitle(), getString(R.string.pack_this_list_option))) {
            handleListPacking(currentSelectionItem);
        } else if (TextUtils.equals(item.getTitle(), getString(R.string.make_this_item_public_option))) {
           handleMakeItemPublic(currentSelectionItem);
       } else {
            return false;
        }
        return true;
    }

    /**
     * Walks a fixed layout nesting: row, its first LinearLayout, that layout's second child, then
     * its first TextView, which holds the list name. Any change to the row layout breaks these
     * casts.
     */
    private TextView getContextMenuSelectedItem(ExpandableListView.ExpandableListContextMenuInfo info) {
        View child = info.targetView;
        LinearLayout firstChild = (LinearLayout) child;
        LinearLayout rootLayout = (LinearLayout) firstChild.getChildAt(0);
        LinearLayout secondLayout = (LinearLayout) rootLayout.getChildAt(1);
        return (TextView) secondLayout.getChildAt(0);
    }

    /**
     * Sends the publish request only when the selected name is found among the loaded lists.
     */
    private void handleMakeItemPublic(TextView currentSelectionItem) {
        BraneniaListMetaContainer listMetaContainer =
                ListUtil.getListMetaContainerFromName(currentSelectionItem.getText().toString(), listsMetaContainer);
        if(listMetaContainer != null) {
            dataSupplier.setListPublic(this, listMetaContainer.getListId());
        }
    }

    /**
     * Locks touch, then requests the full list and marks it for packing; the GETLIST result in
     * onTaskCompleted reads the mark and goes to the packing screen.
     */
    private void handleListPacking(TextView currentSelectionItem) {
        disableUserTouch();
        BraneniaListMetaContainer currentListMetaContainer =
                ListUtil.getListMetaContainerFromName(currentSelectionItem.getText().toString(), listsMetaContainer);
        // Not found while a refresh has emptied listsMetaContainer: nothing is packed.
        if (currentListMetaContainer == null) {
            enableUserTouch();
            return;
        }
        dataSupplier.getList(this, currentListMetaContainer.getListId());
        selectedForPacking = true;
    }

    /**
     * With confirmation enabled, deleting waits for the dialog, and either answer unlocks touch;
     * otherwise the delete is requested at once.
     */
    private void handleListDeletion(final TextView view) {
        if (navigationController.getDeleteConfirmation()) {
            DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // The request only starts here; the success message and the reload follow when
                    // the DELETELIST result arrives.
                    deleteItem(view);
                    enableUserTouch();
                }
            };

            DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    enableUserTouch();
                }
            };

            AndroidGuiUtil.createConfirmationDialog(
                    getActivity().getResources().getString(R.string.confirm),
                    getActivity().getResources().getString(R.string.deletelist),
                    getActivity(), true,
                    yesClick, noClick).show();
        } else {
            deleteItem(view);
            enableUserTouch();
        }
    }

    private void deleteItem(TextView currentSelectionItem) {
        BraneniaListMetaContainer currentListMetaContainer =
                ListUtil.getListMetaContainerFromName(currentSelectionItem.getText().toString(), listsMetaContainer);
        // Not found while a refresh has emptied listsMetaContainer: nothing is deleted.
        if (currentListMetaContainer == null) {
            return;
        }
        // The success message waits for the DELETELIST result, so a failed delete is not reported as done.
        deletedListName = (String) currentSelectionItem.getText();
        // Deletion goes by the id found for the name, not by the row's position.
        dataSupplier.deleteList(this, currentListMetaContainer.getListId());
    }

    /**
     * Restores this screen's title when the drawer closes, but only while this fragment is
     * visible.
     */
    @Override
    public void onDrawerStateChanged(DrawerState drawerState) {
        if(drawerState.equals(DrawerState.CLOSED) && isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.show_all_list_fragment_heading), getActivity());
        }
    }

    /**
     * Back navigation is never blocked on this screen.
     */
    @Override
    public boolean backAllowed() {
        return true;
    }

    /**
     * False leaves typing to the search view's default handling; filtering happens only when a
     * query is submitted.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

}
