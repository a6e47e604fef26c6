/*
 * Lets the user pick gear for a new list inside one tab of the parent CreateANewListFragment,
 * which owns the selection map keyed by gear name. The user's gears are loaded asynchronously
 * through the data supplier, sorted, and shown as one expandable group of checkbox rows that is
 * rebuilt from the parent's selection after every change. Tapping a row adds or removes a gear,
 * and quantity items go through a number picker dialog first. A search action view narrows the
 * rows on a submitted query or a clicked suggestion, with suggestions fed from the gear names held
 * in a change-emitting container. The tab stays hidden and the FAB disabled from the start of
 * loading until the load succeeds or fails.
 */
package com.melvitix.software.branenia.presentation.controllers.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.GearSelectableExpandableListAdapter;
import com.melvitix.software.branenia.presentation.adapters.search.SearchSuggestionsAdapter;
import com.melvitix.software.branenia.presentation.containers.ChangeEmittingDataContainer;
import com.melvitix.software.branenia.presentation.containers.CheckboxGearContainer;
import com.melvitix.software.branenia.presentation.controllers.CreateANewListFragment;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.GearUtil;
import se.branenia.common.util.ListGearUtil;

public class CreateListFragmentGearTab extends Fragment implements OnTaskCompleted, DataHandler, SearchView.OnQueryTextListener, Navigable, UserTouchController {


    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.CREATENEWLIST;
    private NavigationController navigationController;
    private DataSupplier datasupplier;
    private ExpandableListView expandableListView;
    /**
     * Maps the single group title to its child rows; it is cleared and refilled on every rebuild,
     * so it never holds more than one entry.
     */
    private final HashMap<String, List<CheckboxGearContainer>> groupAndChildModel = new HashMap<>();
    private SearchSuggestionsAdapter searchSuggestionsAdapter;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Sorted gears from the last GETGEARS result; search filtering and name lookups on click both
     * work from this list.
     */
    private ArrayList<Gear> allOfUsersGears = new ArrayList<>();
    /**
     * Result of the last search, used for the rows only while the search view's query is
     * non-empty.
     */
    private ArrayList<Gear> filteredGears = new ArrayList<>();
    /**
     * Cached rows for the unfiltered view: null makes the next rebuild create fresh containers
     * from allOfUsersGears, while non-null makes it only reset and re-mark the existing
     * containers.
     */
    private ArrayList<CheckboxGearContainer> allOfUsersSelectableGears = null;
    /**
     * Scroll position saved before a rebuild replaces the adapter and restored after it; topOffset
     * is the pixel top of the first visible row.
     */
    private int currentSelectionIndex = 0;
    private int topOffset = 0;
    /**
     * Holds the gear names; the suggestions adapter is registered as its listener, so setting data
     * here refreshes the search suggestions.
     */
    private final ChangeEmittingDataContainer changeEmittingContainer = new ChangeEmittingDataContainer();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener link to the suggestions adapter, which is nulled below so the next
        // options menu creates and registers a new one.
        changeEmittingContainer.removeListeners();
        groupAndChildModel.clear();
        allOfUsersGears.clear();
        searchSuggestionsAdapter = null;
        // Records the scroll position so a later rebuild can scroll back to it.
        saveCurrentListPosition(getExpandableListView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((CreateANewListFragment) getParentFragment()).setGearTab(this);
        View view = inflater.inflate(R.layout.create_new_list_fragment_gear_tab, container, false);
        // Dependencies are taken from the MainActivity only on a fresh creation; on recreation
        // they are left unset and only a log line is written.
        if (savedInstanceState == null) {
            setHasOptionsMenu(true);
            MainActivity activity = (MainActivity) getActivity();
            this.datasupplier = activity.getDataSupplier();
            this.navigationController = activity.getNavigationController();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Hides the tab and disables the FAB until onTaskCompleted or onTaskFailed re-enables
            // them.
            disableUserTouch();
            ((CreateANewListFragment) getParentFragment()).setActiveTab(1);
            // Asynchronous; this fragment is the callback, so the gears arrive in onTaskCompleted.
            datasupplier.getGears(this);
            AndroidGuiUtil.registerViewForDefaultContextMenu(this, Objects.requireNonNull(getView()), R.id.listViewGearSelection);
            addSelectGearItemListener(view);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    private void addSelectGearItemListener(View view) {
        final ExpandableListView expandableListView = view.findViewById(R.id.listViewGearSelection);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Unselected rows are added unless the parent's selection already holds that name;
                // selected rows are removed and the rows rebuilt.
                if (expandableListView.getChildCount() > 0 && v != null) {
                    String gearNameClicked = ((TextView) v.findViewById(R.id.listview_item_title)).getText().toString();
                    GearSelectableExpandableListAdapter expandableListAdapter = (GearSelectableExpandableListAdapter) expandableListView.getExpandableListAdapter();
                    final ImageView checkboxImage = v.findViewById(R.id.listview_item_checkbox_image);
                    final CheckboxGearContainer item = expandableListAdapter.getListChild(gearNameClicked);
                    if (!item.isSelected()) {
                        boolean isUniqueName = ValidationUtil.hasNoDuplicateListGear(((CreateANewListFragment) getParentFragment()).getSelectedGears().values(), gearNameClicked);
                        if (isUniqueName) {
                            // The clicked title is resolved to its Gear by name against the full
                            // loaded list, not the filtered one.
                            final Set<Gear> gearsSet = new HashSet<>(allOfUsersGears);
                            final Gear gear = GearUtil.getGearItemFromName(gearNameClicked, gearsSet);
                            // Quantity items are not marked here; the dialog's confirm button adds
                            // them, so cancelling leaves the row unselected.
                            if (gear.isQuantityItem()) {
                                showQuantityItemDialog(gear, checkboxImage, item);
                            } else {
                                setItemCheckedInGUI(v, checkboxImage, true, R.drawable.rounded_corners_selected);
                                ListGear listGear = new ListGear();
                                addSelectedGear(gearNameClicked, listGear, gear, expandableListView);
                            }
                        }
                    } else {
                        setItemCheckedInGUI(v, checkboxImage, false, R.drawable.rounded_corners_unselected);
                        ((CreateANewListFragment) (getParentFragment())).removeSelectedGear(gearNameClicked);
                        // The position is saved before the rebuild swaps the adapter, then used to
                        // scroll back to the same spot.
                        saveCurrentListPosition(expandableListView);
                        addUsersGearsToListView();
                        AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, currentSelectionIndex, topOffset);
                        AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), gearNameClicked, "removed");
                        item.setSelected(false);
                    }
                    expandableListView.refreshDrawableState();
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Changes only the clicked row's look; the next rebuild redraws every row from its container
     * flags.
     */
    private void setItemCheckedInGUI(View v, ImageView image, boolean isChecked, int selectionBackground) {
        if (isChecked) {
            image.setImageResource(R.drawable.ic_check_box_white_24dp);
        } else {
            image.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }
        LinearLayout linearLayout = v.findViewById(R.id.exp_listview_with_checkbox_root);
        linearLayout.setBackgroundResource(selectionBackground);
    }

    /**
     * Stores the entry in the parent under the clicked name, then rebuilds so the group count and
     * checkmarks match the new selection, scrolls back and reports the addition.
     */
    private void addSelectedGear(String gearNameClicked, ListGear listGear, Gear gear, ExpandableListView expandableListView) {
        listGear.setGear(gear);
        Map.Entry<String, ListGear> updatedItem = new AbstractMap.SimpleEntry<>(gearNameClicked, listGear);
        ((CreateANewListFragment) getParentFragment()).addSelectedGear(updatedItem);
        saveCurrentListPosition(expandableListView);
        addUsersGearsToListView();
        AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, currentSelectionIndex, topOffset);
        AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), gearNameClicked, "added");
    }

    private void showQuantityItemDialog(final Gear gear, final ImageView checkboxImage, final CheckboxGearContainer item) {
        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMaxValue(10);
        numberPicker.setMinValue(1);
        AlertDialog.Builder builder = AndroidGuiUtil.createQuantityItemDialog(getActivity(), gear);
        builder.setPositiveButton(getString(R.string.CofirmText), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen count is read from the picker found by id inside the dialog built by
                // AndroidGuiUtil.
                NumberPicker numberPicker = Objects.requireNonNull(((AlertDialog) dialog).findViewById(R.id.numberpicker));
                int numberChosen = numberPicker.getValue();
                ListGear listGear = new ListGear();
                listGear.setQuantity(numberChosen);
                listGear.setGear(gear);
                // The gear's own name is the selection key, matching the key used for non-quantity
                // items on click.
                addSelectedGear(gear.getName(), listGear, gear, getExpandableListView());
                item.setSelected(true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling adds nothing, so the selection and rows stay as they were.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Example: if row 3 is first visible and its top is at -20, scrolling back later puts row 3 at
     * 20 pixels above the top.
     */
    private void saveCurrentListPosition(ExpandableListView expandableListView) {
        currentSelectionIndex = expandableListView.getFirstVisiblePosition();
        View firstChild = expandableListView.getChildAt(0);
        // With no visible rows the offset falls back to 0.
        topOffset = (firstChild == null) ? 0 : firstChild.getTop();
    }

    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onTaskFailed(BraneniaBaseException exception) {
        Log.e(this.getClass().toString(), "++++onTaskFailed()");
        Log.e(this.getClass().toString(), Log.getStackTraceString(exception));
        // The message depends on the service mode: SERVER gets the server-unreachable text, any
        // other mode the database-read text.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reading_database_message));
        }
        // Re-enables touch so a failed load does not leave the tab hidden.
        enableUserTouch();
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // Only a GETGEARS result accepted for this navigation name updates the rows; touch is
        // re-enabled in either case.
        if (NavigationController.handleTaskResult(result, DataOperations.GETGEARS, navigationName)) {
            allOfUsersGears = (ArrayList<Gear>) result.getResult();
            // Sorting uses Gear's natural ordering, which sets the row order in the unfiltered
            // view.
            Collections.sort(allOfUsersGears);
            // Feeds the gear names to the suggestions adapter through the container's listener.
            changeEmittingContainer.setData(GearUtil.getGearNames(allOfUsersGears));
            addUsersGearsToListView();
            AndroidGuiUtil.scrollToLastSelectionItem(this.expandableListView, currentSelectionIndex, topOffset);
        }
        enableUserTouch();
    }

    private void addUsersGearsToListView() {
        Collection<ListGear> selectedGearList = ((CreateANewListFragment) getParentFragment()).getSelectedGears().values();
        // While a query is present, fresh containers are built from filteredGears each time, all
        // with quantity 1.
        if (searchView.getQuery().length() > 0) {
            allOfUsersSelectableGears = new ArrayList<>();
            for (Gear gearItem : filteredGears) {
                CheckboxGearContainer gearChild = new CheckboxGearContainer(gearItem.getName(), gearItem.getBrand(), gearItem.getImage(), ListGearUtil.containsGear(gearItem, selectedGearList), 1);
                allOfUsersSelectableGears.add(gearChild);
            }
        } else if (allOfUsersSelectableGears == null) {
            allOfUsersSelectableGears = new ArrayList<>();
            for (Gear gearItem : allOfUsersGears) {
                int qty = 1;
                if (ListGearUtil.containsGear(gearItem, selectedGearList) && gearItem.isQuantityItem()) {
                    qty = ListGearUtil.getListGearIfPresent(gearItem, selectedGearList).getQuantity();
                }
                CheckboxGearContainer gearChild = new CheckboxGearContainer(gearItem.getName(), gearItem.getBrand(), gearItem.getImage(), ListGearUtil.containsGear(gearItem, selectedGearList), qty);
                allOfUsersSelectableGears.add(gearChild);
            }
        } else {
            // Clear every flag and quantity first, then mark each container whose name matches a
            // selected gear. Quantity comes from the selection only for quantity items and is
            // otherwise 1.
            for (CheckboxGearContainer userGear : allOfUsersSelectableGears) {
                userGear.setSelected(false);
                userGear.setQuantity(1);
            }
            for (CheckboxGearContainer userGear : allOfUsersSelectableGears) {
                for (ListGear listGear : selectedGearList) {
                    if (listGear.getGear().getName().equals(userGear.getName())) {
                        userGear.setSelected(true);
                        if (listGear.getGear().isQuantityItem()) {
                            userGear.setQuantity(listGear.getQuantity());
                        } else {
                            userGear.setQuantity(1);
                        }
                    }
                }
            }
        }
        List<String> groupList = new ArrayList<>();
        // The title carries the selection count, so three selected gears give the title text
        // followed by " (3)".
        groupList.add(getString(R.string.list_my_gear_title) + " (" + ((CreateANewListFragment) getParentFragment()).getSelectedGears().size() + ")");
        groupAndChildModel.clear();
        // The model holds the same list object as allOfUsersSelectableGears, so re-marking the
        // cache in place changes what the next adapter shows.
        groupAndChildModel.put(groupList.get(0), allOfUsersSelectableGears);
        // A new adapter is built on every rebuild instead of notifying the old one, which is why
        // callers save and restore the scroll position around it.
        GearSelectableExpandableListAdapter expandableListAdapter = new GearSelectableExpandableListAdapter(getActivity(), groupList, groupAndChildModel, true);
        setExpandableListAdapter(expandableListAdapter);
        // Group 0 is the only group and is always shown expanded.
        expandableListView.expandGroup(0);
    }

    private void setExpandableListAdapter(GearSelectableExpandableListAdapter adapter) {
        // Called for its side effect of refreshing the expandableListView field from the current
        // view.
        getExpandableListView();
        this.expandableListView.setAdapter(adapter);
    }

    private ExpandableListView getExpandableListView() {
        // Looks the list up again on every call, so it needs the fragment's view to exist.
        this.expandableListView = Objects.requireNonNull(getView()).findViewById(R.id.listViewGearSelection);
        return this.expandableListView;
    }

    @Override
    public void disableUserTouch() {
        this.navigationController.disableFab();
        // The tab root is found through the activity, not through this fragment's own view.
        getActivity().findViewById(R.id.create_new_list_fragment_gear_tab_root).setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        this.navigationController.enableFab();
        getActivity().findViewById(R.id.create_new_list_fragment_gear_tab_root).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.selectgears, menu);
        searchItem = menu.findItem(R.id.action_search3);
        // The search view is set only here, and addUsersGearsToListView reads its query, so rows
        // can be built only after the options menu exists.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // Starts with no suggestions; names arrive later through the change-emitting container.
        setSuggestionsAdapterAndListener(new ArrayList<String>());
        setOnSearchViewCollapseListener(searchItem);
    }

    private void setOnSearchViewCollapseListener(MenuItem item) {
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search drops the filter and the cached rows, so the rebuild creates
                // fresh containers from the full gear list.
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.filter_removed));
                CreateListFragmentGearTab.this.filteredGears.clear();
                CreateListFragmentGearTab.this.allOfUsersSelectableGears = null;
                CreateListFragmentGearTab.this.searchView.setQuery("", false);
                addUsersGearsToListView();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view expand.
                return true;
            }
        });
    }

    @Override
    public boolean backAllowed() {
        // Back navigation is never allowed from this tab.
        return false;
    }

    /**
     * Resets the filter state like the collapse listener does, but shows no message and does not
     * rebuild the rows.
     */
    public void clearSearch() {
        filteredGears.clear();
        allOfUsersSelectableGears = null;
        this.searchView.setQuery("", false);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does not filter; only a submit or a suggestion click does.
        return true;
    }

    private void setSuggestionsAdapterAndListener(ArrayList<String> items) {
        // The adapter is created and registered once per view lifetime; onDestroyView nulls it so
        // a recreated menu builds a new one.
        if (searchSuggestionsAdapter == null) {
            Context context = getActivity().getApplicationContext();
            this.searchSuggestionsAdapter = new SearchSuggestionsAdapter(context, items);
            changeEmittingContainer.setDataChangeListenerList(searchSuggestionsAdapter);
        }
        this.searchView.setSuggestionsAdapter(searchSuggestionsAdapter);
        this.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            public boolean onSuggestionClick(int position) {
                // The clicked suggestion text becomes the filter and is then shown as the query
                // without submitting, so onQueryTextSubmit does not run a second time.
                String clickedItem = searchSuggestionsAdapter.getStringFromPosition(position);
                performSearch(clickedItem);
                searchView.clearFocus();
                searchView.setQuery(clickedItem, false);
                return true;
            }
        });
    }

    private void performSearch(String query) {
        this.filteredGears = AndroidGuiUtil.filterSearchGears(query, this.allOfUsersGears);
        // Clearing the cache first makes sure the rebuild starts from the new filtered list.
        this.allOfUsersSelectableGears = null;
        Collections.sort(filteredGears);
        addUsersGearsToListView();
        // The rebuild just stored the filtered rows in the cache, so it is cleared again to keep
        // them from being re-marked as the unfiltered list later.
        this.allOfUsersSelectableGears = null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A null query is ignored; otherwise the search runs and focus leaves the search field.
        if (query != null) {
            performSearch(query);
            searchView.clearFocus();
        }
        return true;
    }

    @Override
    public void setActionbarTitle(String title) {
    }
}
