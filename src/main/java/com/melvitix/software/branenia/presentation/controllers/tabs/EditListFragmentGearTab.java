/*
 * Lets the user choose which of their gears belong to the list being edited. The gears appear as
 * one expandable group of checkable rows, and the selection itself is held by the parent
 * EditListFragment. On a fresh view the tab is hidden and the stored list is fetched by the "id"
 * argument; its items are copied into the parent's selection, and then all of the user's gears are
 * fetched. When that second result arrives, the rows are built, the tab is shown and the saved
 * scroll position is restored. Row clicks add or remove gears in the parent (quantity items first
 * ask for a count), each change rebuilds the rows, and a submitted query or picked suggestion
 * filters them.
 */
package com.melvitix.software.branenia.presentation.controllers.tabs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.melvitix.software.branenia.presentation.controllers.EditListFragment;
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

/**
 * Fields that onDestroyView does not reset, such as listEditedByUser and the saved scroll
 * position, carry over if the same instance later creates a new view.
 */
public class EditListFragmentGearTab extends Fragment implements OnTaskCompleted, SearchView.OnQueryTextListener, DataHandler, Navigable, UserTouchController {
     //---------------------------------------
     private DataSupplier datasupplier;
     /**
      * Assigned in onCreateOptionsMenu; clearSearch and addUsersGearsToListView read or set its
      * query, so both need the options menu to have been created first.
      */
     private SearchView searchView;
     /**
      * Created on the first menu creation and then reused; onDestroyView nulls it so the next menu
      * builds a fresh one registered with the new change container.
      */
     private SearchSuggestionsAdapter searchSuggestionsAdapter;
     private NavigationController navigationController;
     /**
      * Replaced by each GETGEARS result; click handling and addSelectedGear look gears up by name
      * in this list.
      */
     private ArrayList<Gear> allOfUsersGears = new ArrayList<>();
     private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.EDITLIST;
     private ExpandableListView expandableListView;
     /**
      * Holds a single entry mapping the group title, which includes the selected count, to the
      * rows; it is cleared and refilled on every rebuild because the title changes with the count.
      */
     private final HashMap<String, List<CheckboxGearContainer>> groupAndChildModel = new HashMap<>();

     //---------------------------------------

     private boolean listEditedByUser = false;

     /**
      * Cached rows of the unfiltered list. Null makes the next rebuild create rows from scratch,
      * while non-null lets an unfiltered rebuild keep these objects and only re-sync their checks
      * and quantities. In search mode it holds rows for the filtered gears instead.
      */
     private ArrayList<CheckboxGearContainer> allOfUsersSelectableGears = null;

     ////////////////////////////
     //Data Management
     private ArrayList<Gear> filteredGears = new ArrayList<>();

     /**
      * First visible position and that row's top offset in pixels, saved before each adapter swap
      * and used afterwards to scroll back, because a newly set adapter does not keep the scroll
      * position.
      */
     private int currentSelectionIndex = 0;
     private int topOffset = 0;
     /**
      * Gets the user's gear names in onTaskCompleted; the suggestions adapter is registered with
      * it as a listener.
      */
     private ChangeEmittingDataContainer changeEmittingContainer = new ChangeEmittingDataContainer();

     // FRAMEWORK METHODS

     @Override
     public void onDestroyView() {
          super.onDestroyView();
          // Saved before teardown so a later view of this instance can scroll back to the same
          // place.
          saveCurrentListPosition(getExpandableListView());
          // Listeners are removed and the container replaced so the old suggestions adapter stops
          // receiving gear names.
          changeEmittingContainer.removeListeners();
          changeEmittingContainer = new ChangeEmittingDataContainer();
          searchSuggestionsAdapter = null;
          groupAndChildModel.clear();
          allOfUsersGears.clear();
          getExpandableListView().setAdapter((ExpandableListAdapter) null);
          expandableListView = null;
          // Nulled here and filled again by onCreateView.
          datasupplier = null;
          navigationController = null;
          filteredGears.clear();
     }

     @Override
     public void onViewCreated(View rootView, Bundle savedInstanceState) {
          // Only a fresh creation loads anything; on a restore from saved state the tab is left as
          // inflated, with nothing fetched.
          if (savedInstanceState == null) {
               setHasOptionsMenu(true);
               ((EditListFragment) getParentFragment()).setActiveTab(1);
               // Hidden until the gears arrive. This needs navigationController, which
               // onCreateView sets, and the framework runs onCreateView before this method.
               disableUserTouch();
               ListView listView = rootView.findViewById(R.id.listViewWithAddedGearsInEditList);
               registerForContextMenu(listView);
               listView.setLongClickable(true);
               addSelectGearItemListener(rootView);

               AndroidGuiUtil.registerViewForDefaultContextMenu(this, rootView, R.id.listViewWithAddedGearsInEditList);

               String listIDWithAppendedSeed = getArguments().getString("id");
               // Once the fragment has been stopped, only gears are fetched, so the GETLIST step
               // that copies the stored list's items into the parent's selection is skipped and
               // the parent's current selection stands.
               if (listEditedByUser) {
                    datasupplier.getGears(this);
               } else{
                    datasupplier.getList(this, listIDWithAppendedSeed);
               }

          } else {
               Log.d("onViewCreated()", "-----Recreation not attempted");
          }
     }

     @Override
     public void onStop() {
          super.onStop();
          // Makes the next onViewCreated skip reloading the stored list.
          listEditedByUser = true;
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View root = inflater.inflate(R.layout.edit_list_fragment_gear_tab, container, false);

          if (savedInstanceState == null) {
               // Collaborators come from the hosting MainActivity here; setDataSupplier and
               // setNavigationController store nothing.
               MainActivity activity = (MainActivity) getActivity();
               datasupplier = activity.getDataSupplier();
               navigationController = activity.getNavigationController();
               ((EditListFragment) getParentFragment()).setGearTab(this);
          } else {
               Log.d("onViewCreated()", "-----Recreation not attempted");
          }
          return root;
     }

     /**
      * Drops the filter and the cached rows without rebuilding, so the next rebuild creates every
      * unfiltered row anew. Passing false to setQuery means onQueryTextSubmit is not called, so no
      * search runs.
      */
     public void clearSearch() {
          filteredGears.clear();
          allOfUsersSelectableGears = null;
          searchView.setQuery("", false);
     }

     private void setSuggestionsAdapterAndListener(ArrayList<String> sharedSuggestions) {
          //Set up search suggestions
          if (searchSuggestionsAdapter == null) {
               searchSuggestionsAdapter = new SearchSuggestionsAdapter(getActivity().getApplicationContext(), sharedSuggestions);
               // Registered once per adapter, so the gear names later set on the container reach
               // the suggestions.
               changeEmittingContainer.setDataChangeListenerList(searchSuggestionsAdapter);
          }
          searchView.setSuggestionsAdapter(searchSuggestionsAdapter);
          searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

               @Override
               public boolean onSuggestionSelect(int position) { return false; }

               @Override
               public boolean onSuggestionClick(int position) {
                    String selectedString = searchSuggestionsAdapter.getStringFromPosition(position);
                    performSearch(selectedString);
                    searchView.clearFocus();
                    // Shows the chosen text without submitting it, which would otherwise trigger a
                    // second search through onQueryTextSubmit.
                    searchView.setQuery(selectedString, false);
                    return true;
               }
          });
     }

     @Override
     public NavigationController.NavigationName getNavigationName() {
          return navigationName;
     }

     @Override
     public void onTaskCompleted(OnTaskCompletedResult result) {
          // Both branches are checked on every result; handleTaskResult decides from the result,
          // the operation and this tab's navigation name whether a branch applies.
          if (NavigationController.handleTaskResult(result, DataOperations.GETGEARS, this.getNavigationName())) {
               allOfUsersGears = (ArrayList<Gear>) result.getResult();
               // On a fresh start, the tab becomes visible only here, after both fetches have
               // finished.
               enableUserTouch();
               changeEmittingContainer.setData(GearUtil.getGearNames(allOfUsersGears));
               addUsersGearsToListView();
               // Returns to the position saved in onDestroyView or before the last rebuild; both
               // fields start at 0 for a new instance.
               AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, currentSelectionIndex, topOffset);
          }

          if (NavigationController.handleTaskResult(result, DataOperations.GETLIST, this.getNavigationName())) {
               ArrayList<se.branenia.common.business.domain.List> fetchedLists = (ArrayList<se.branenia.common.business.domain.List>) result.getResult();
               // Only the first fetched list is used.
               se.branenia.common.business.domain.List firstMatchingList = fetchedLists.get(0);

               // A current list already set on the parent is kept.
               if (((com.melvitix.software.branenia.presentation.controllers.EditListFragment) this.getParentFragment()).getCurrentList() == null) {
                    ((com.melvitix.software.branenia.presentation.controllers.EditListFragment) this.getParentFragment()).setCurrentList(firstMatchingList);
               }

               ((com.melvitix.software.branenia.presentation.controllers.EditListFragment) this.getParentFragment()).addSelectedGears(AndroidGuiUtil.fromListGearSetToMap(fetchedLists.get(0).getItems()));
               // Gears are fetched only after the selection is filled, so the rows built from the
               // GETGEARS result show the stored items as checked.
               datasupplier.getGears(this);
          }

     }

     @Override
     public void onTaskFailed(BraneniaBaseException exception) {
          Log.e(getClass().toString(), "++++onTaskFailed()");
          Log.e(getClass().toString(), Log.getStackTraceString(exception));
          // The tab stays hidden with the save button disabled, as on the details tab: the list
          // may not have loaded, and saving needs it.
          if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
               // Server mode reports a connection problem; any other mode reports a database
               // problem.
               AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "There was a problem reaching the server...");
          } else {
               AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "There was a problem retrieving your data from the database...");
          }
     }

     /**
      * Does nothing, so this tab never changes the action bar title.
      */
     @Override
     public void setActionbarTitle(String title) {

     }

     /**
      * Rebuilds the rows, the group title and a new adapter from the parent's current selection.
      * There are three cases: an active query, unfiltered with no cache, and unfiltered with
      * cached rows.
      */
     private void addUsersGearsToListView() {
          Collection<ListGear> selectedGearsContainer = ((EditListFragment) getParentFragment()).getSelectedGears().values();

          // With a non-empty query, rows are rebuilt from filteredGears every time, and quantity
          // is fixed at 1 even for selected quantity items.
          if (searchView.getQuery().length() > 0) {
               allOfUsersSelectableGears = new ArrayList<>();
               Collections.sort(filteredGears);
               for (Gear gear : filteredGears) {
                    CheckboxGearContainer checkboxGearContainer = new CheckboxGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), ListGearUtil.containsGear(gear, selectedGearsContainer), 1);
                    allOfUsersSelectableGears.add(checkboxGearContainer);
               }
          } else {
               // No cache: one row per gear, sorted in place by Gear's natural order.
               if (allOfUsersSelectableGears == null) {
                    allOfUsersSelectableGears = new ArrayList<>();
                    Collections.sort(allOfUsersGears);
                    for (Gear gear : allOfUsersGears) {
                         int quantity = 1;
                         // A quantity item takes the selected count, for example a selected
                         // quantity item with quantity 3 gets a row showing 3; a selected
                         // non-quantity item stays at 1.
                         if (ListGearUtil.containsGear(gear, selectedGearsContainer) && gear.isQuantityItem()) {
                              ListGear selectedElement = ListGearUtil.getListGearIfPresent(gear, selectedGearsContainer);
                              quantity = selectedElement.getQuantity();
                         }
                         CheckboxGearContainer checkboxGearContainer = new CheckboxGearContainer(gear.getName(), gear.getBrand(), gear.getImage(), ListGearUtil.containsGear(gear, selectedGearsContainer), quantity);
                         allOfUsersSelectableGears.add(checkboxGearContainer);
                    }
               } else {
                    // Reset first so gears removed from the selection lose their check and
                    // quantity. Rows are matched to the selection by name.
                    for (CheckboxGearContainer gearContainer : allOfUsersSelectableGears) {
                         gearContainer.setSelected(false);
                         gearContainer.setQuantity(1);
                    }

                    for (CheckboxGearContainer element : allOfUsersSelectableGears) {
                         for (ListGear listGear : selectedGearsContainer) {
                              if (listGear.getGear().getName().equals(element.getName())) {
                                   element.setSelected(true);
                                   if (listGear.getGear().isQuantityItem()) {
                                        element.setQuantity(listGear.getQuantity());
                                   } else {
                                        element.setQuantity(1);
                                   }
                              }
                         }
                    }
               }
          }

          // With two gears selected, the title is the list_my_gear_title string followed by "
          // (2)".
          String myGearListTitle = getString(R.string.list_my_gear_title) + " (" + ((EditListFragment) getParentFragment()).getSelectedGears().size() + ")";
          List<String> parents = new ArrayList<>();
          parents.add(myGearListTitle);
          groupAndChildModel.clear();
          groupAndChildModel.put(parents.get(0), allOfUsersSelectableGears);
          ExpandableListAdapter expandableListAdapter = new GearSelectableExpandableListAdapter(getActivity(), parents, groupAndChildModel, true);
          setExpandableListAdapter(expandableListAdapter);
          // Group 0 is the only group; expanding it shows the rows without a tap.
          expandableListView.expandGroup(0);
     }

     @Override
     public void disableUserTouch() {
          // INVISIBLE hides the tab while keeping its space in the layout. The lookup goes through
          // the activity, so the tab's view must already be attached.
          navigationController.disableFab();
          LinearLayout rootLinearLayout = getActivity().findViewById(R.id.edit_list_fragment_gear_tab_root);
          rootLinearLayout.setVisibility(View.INVISIBLE);
     }

     @Override
     public void enableUserTouch() {
          navigationController.enableFab();
          LinearLayout rootLinearLayout = getActivity().findViewById(R.id.edit_list_fragment_gear_tab_root);
          rootLinearLayout.setVisibility(View.VISIBLE);
     }

     private void addSelectGearItemListener(View view) {
          // Local final copy for use inside the listener, looked up in the view passed in.
          final ExpandableListView expandableListView = view.findViewById(R.id.listViewWithAddedGearsInEditList);
          expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
               public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Skips the click when the list has no children or no row view is given, since
                    // the lookups below need both.
                    if(expandableListView.getChildCount() > 0 && v != null) {
                         TextView tv = v.findViewById(R.id.listview_item_title);
                         // The row's title text serves as the gear name for every lookup below:
                         // the row model, the duplicate check and the gear itself.
                         String clickedItemString = tv.getText().toString();
                         GearSelectableExpandableListAdapter adapter = (GearSelectableExpandableListAdapter) expandableListView.getExpandableListAdapter();
                         ImageView checkBox = v.findViewById(R.id.listview_item_checkbox_image);
                         CheckboxGearContainer selectedGearContainer = adapter.getListChild(clickedItemString);
                         if (!selectedGearContainer.isSelected()) {
                              Collection<ListGear> listGear = ((EditListFragment) getParentFragment()).getSelectedGears().values();
                              // If the parent's selection already holds a gear with this name, the
                              // click changes nothing.
                              if (ValidationUtil.hasNoDuplicateListGear(listGear, clickedItemString)) {
                                   Set<Gear> set = new HashSet<>(allOfUsersGears);
                                   Gear gearItem = GearUtil.getGearItemFromName(clickedItemString, set);
                                   // A quantity item is added only when the dialog is confirmed;
                                   // cancelling leaves the selection unchanged.
                                   if (gearItem.isQuantityItem()) {
                                        showQuantityItemDialog(gearItem, checkBox, v);
                                   } else {
                                        // A non-quantity item is checked at once, and
                                        // addSelectedGear fills the new ListGear's gear by name.
                                        setItemCheckedInGUI(v, checkBox, true, R.drawable.rounded_corners_selected);
                                        ListGear newListGear = new ListGear();
                                        addSelectedGear(clickedItemString, newListGear, expandableListView);
                                        selectedGearContainer.setSelected(true);
                                   }
                              }
                         } else {
                              // Clicking a selected row removes it from the parent, then saves the
                              // position before the rebuild and scrolls back after it.
                              setItemCheckedInGUI(v, checkBox, false, R.drawable.rounded_corners_unselected);
                              ((EditListFragment) getParentFragment()).removeSelectedGear(clickedItemString);
                              saveCurrentListPosition(expandableListView);
                              addUsersGearsToListView();
                              AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, currentSelectionIndex, topOffset);
                              AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), clickedItemString, "removed");
                              selectedGearContainer.setSelected(false);
                         }
                         expandableListView.refreshDrawableState();
                    }


                    // Returning false leaves the click unconsumed.
                    return false;
               }
          });
     }

     /**
      * Changes the icon and background of the clicked row directly, so the row shows the new state
      * immediately.
      */
     private void setItemCheckedInGUI(View listItem, ImageView checkBox, boolean isChecked, int newBackgroundResource) {
          if (isChecked) {
               checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
          } else {
               checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
          }

          LinearLayout layout = listItem.findViewById(R.id.exp_listview_with_checkbox_root);
          layout.setBackgroundResource(newBackgroundResource);
     }

     private void showQuantityItemDialog(final Gear gear, final ImageView checkBox, final View clickedItemView) {
          NumberPicker mp = new NumberPicker(getActivity());
          mp.setMaxValue(10);
          mp.setMinValue(1);

          AlertDialog.Builder builder = AndroidGuiUtil.createQuantityItemDialog(getActivity(), gear);
          builder.setPositiveButton(getString(R.string.CofirmText), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                    AlertDialog dialogInstance = (AlertDialog) dialog;
                    // The count is read from the picker with id numberpicker inside the dialog's
                    // own views; requireNonNull throws a NullPointerException if the dialog has
                    // none.
                    NumberPicker mp = dialogInstance.findViewById(R.id.numberpicker);
                    int quantity = Objects.requireNonNull(mp).getValue();
                    ListGear listGear = new ListGear();
                    listGear.setQuantity(quantity);
                    listGear.setGear(gear);
                    // addSelectedGear sets the gear again by name lookup and stores the entry
                    // keyed by the gear name.
                    addSelectedGear(gear.getName(), listGear, getExpandableListView());
                    setItemCheckedInGUI(clickedItemView, checkBox, true, R.drawable.rounded_corners_selected);
               }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
          });
          builder.show();
     }

     /**
      * Looks the gear up by name in allOfUsersGears and sets it on listGear, replacing any gear
      * already set there. It then passes the name and ListGear to the parent and rebuilds the
      * rows, saving the position before and scrolling back after.
      */
     private void addSelectedGear(String gearName, ListGear listGear, ExpandableListView view) {
          Set<Gear> set = new HashSet<>(allOfUsersGears);
          Gear foundGear = GearUtil.getGearItemFromName(gearName, set);
          listGear.setGear(foundGear);
          Map.Entry<String, ListGear> mapEntry = new AbstractMap.SimpleEntry<>(gearName, listGear);
          ((com.melvitix.software.branenia.presentation.controllers.EditListFragment) getParentFragment()).addSelectedGear(mapEntry);
          // Must run before the rebuild, because the new adapter does not keep the scroll
          // position.
          saveCurrentListPosition(view);
          addUsersGearsToListView();
          AndroidGuiUtil.scrollToLastSelectionItem(view, currentSelectionIndex, topOffset);
          AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), gearName, "added");
     }

     @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
          inflater.inflate(R.menu.selectgears, menu);
          MenuItem searchItem = menu.findItem(R.id.action_search3);
          // Runs when the options menu is created, which setHasOptionsMenu in onViewCreated
          // enables; searchView is first set here.
          searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
          searchView.setOnQueryTextListener(this);
          ArrayList<String> sharedStrings = new ArrayList<>();
          // Starts empty; gear names arrive later through the change container.
          setSuggestionsAdapterAndListener(sharedStrings);
          setOnSearchViewCollapseListener(searchItem);
     }

     private void setOnSearchViewCollapseListener(MenuItem searchItem) {
          MenuItemCompat.setOnActionExpandListener(searchItem,
                  new MenuItemCompat.OnActionExpandListener() {
                       @Override
                       public boolean onMenuItemActionCollapse(MenuItem item) {
                            String searchWasRemoved = getString(R.string.filter_removed);
                            AndroidGuiUtil.displayMessage(getActivity(), searchWasRemoved);
                            // Collapsing clears the filter, the cache and the query, then rebuilds
                            // the full unfiltered list from scratch.
                            filteredGears.clear();
                            allOfUsersSelectableGears = null;
                            searchView.setQuery("", false);
                            addUsersGearsToListView();
                            // Returning true lets the item collapse.
                            return true;
                       }

                       @Override
                       public boolean onMenuItemActionExpand(MenuItem item) {
                            // Returning true lets the item expand.
                            return true;
                       }
                  });
     }

     private void saveCurrentListPosition(ExpandableListView view) {
          // If position 4 is first visible and its row's top is at -25, the saved values are 4 and
          // -25; when there is no child row, the offset becomes 0.
          currentSelectionIndex = view.getFirstVisiblePosition();
          View v = view.getChildAt(0);
          topOffset = (v == null) ? 0 : v.getTop();
     }

     private void setExpandableListAdapter(ExpandableListAdapter adapter) {
          // Also refreshes the field, since a rebuild may follow a view change.
          expandableListView = getExpandableListView();
          expandableListView.setAdapter(adapter);
     }

     private ExpandableListView getExpandableListView() {
          // requireNonNull throws if this is called while the fragment has no view.
          expandableListView = Objects.requireNonNull(getView()).findViewById(R.id.listViewWithAddedGearsInEditList);
          return expandableListView;
     }

     @Override
     public boolean backAllowed() {
          // Returning false keeps back navigation from leaving this tab.
          return false;
     }

     @Override
     public boolean onQueryTextChange(String newText) {
          // Typing filters nothing; a search runs only on submit or when a suggestion is picked.
          return true;
     }

     @Override
     public void setDataSupplier(DataSupplier datasupplier) {

     }

     @Override
     public void setNavigationController(NavigationController navigationController) {

     }

     @Override
     public boolean onQueryTextSubmit(String query) {
          // A null query is ignored; otherwise the search runs and the keyboard focus is dropped.
          if (query != null) {
               performSearch(query);
               searchView.clearFocus();
          }
          return true;
     }

     private void performSearch(String queryText) {
          filteredGears = AndroidGuiUtil.filterSearchGears(queryText, allOfUsersGears);
          // Nulled so the rebuild makes fresh rows for the filtered gears.
          allOfUsersSelectableGears = null;
          addUsersGearsToListView();
          // Nulled again so the next unfiltered rebuild creates every row anew instead of reusing
          // the filtered rows.
          allOfUsersSelectableGears = null;
     }
}
