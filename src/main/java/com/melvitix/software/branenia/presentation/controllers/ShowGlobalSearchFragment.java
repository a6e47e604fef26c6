/*
 * A search screen with a text box, a spinner choosing All, Gears or Lists, and an expandable list
 * of results grouped into gears and lists. When the view is created it asks the data supplier for
 * every gear and list matching the stored query, wires all listeners, and reruns a search if the
 * box already holds text. Every search answer arrives in onTaskCompleted, which stores the
 * results, fills the suggestion dropdown, rebuilds the result list once a search has been
 * performed, and attaches further listeners. Query, filter, result sets and list scroll/expansion
 * state are static, so they outlive a fragment instance and restore the screen when the user
 * returns from a gear or list screen. setDataSupplier and setNavigationController must be called
 * before onViewCreated, because the setup uses both.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.GlobalSearchCustomExpandableListAdapter;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.SearchListViewPosition;
import com.melvitix.software.branenia.presentation.containers.ExpandableGlobalSearchResultContainer;
import com.melvitix.software.branenia.presentation.navigation.NavigateToGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToList;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.service.impl.BraneniaSearchResultImpl;
import se.branenia.common.util.GearUtil;
import se.branenia.common.util.ListUtil;

public class ShowGlobalSearchFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, DrawerListener {
    /**
     * Spinner choice as an enum, kept across instances; its ordinal becomes the spinner index in
     * populateSearchTypeSpinner, so the enum order must match the order of the spinner strings.
     */
    private static SearchLocations filter;
    /**
     * Lists from the latest completed search, replaced on each result; saveListToBundle looks the
     * clicked name up here to find its id.
     */
    private static Set<List> lists = new ArraySet<>();
    /**
     * Gears from the latest completed search, replaced on each result; saveGearToBundle looks the
     * clicked name up here to find its id.
     */
    private static Set<Gear> gears = new ArraySet<>();
    // Search suggestions
    private static Set<List> searchSuggestionsLists = new ArraySet<>();
    /**
     * Filled only by populateSearchSuggestionsData, and only while both suggestion sets are empty,
     * so the first result holding any gear or list fixes the dropdown contents for as long as
     * these static fields live.
     */
    private static Set<Gear> searchSuggestionsGears = new ArraySet<>();
    /**
     * True after a valid search and false after the clear button; it decides whether
     * onTaskCompleted builds the result list and whether onResume puts the query back into the
     * box.
     */
    private static boolean searchPerformed = false;
    /**
     * Last submitted text; the first load in onViewCreated searches with it, so a recreated screen
     * repeats the previous query.
     */
    private static String searchQuery = "";
    /**
     * Decides which result groups populateExpandableListWithResult builds; it changes only through
     * setSearchSuggestions.
     */
    private static SearchLocations searchLocation = SearchLocations.All;
    /**
     * Saved selection, top offset and expanded/collapsed group indices; it is cleared when the
     * query is emptied and replayed by scrollToCorrectPosition after a result.
     */
    private static SearchListViewPosition listViewPosition = new SearchListViewPosition(0, 0);
    /**
     * Passed to NavigationController.handleTaskResult so only results addressed to this screen are
     * accepted.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWGLOBALSEARCH;
    private DataSupplier dataSupplier;
    private NavigationController navigationController;
    private ExpandableListView expandableListView;

    static {
        // The first instance in a process starts with the All filter selected.
        filter = SearchLocations.All;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view reference with the instance; a fresh onViewCreated looks it up again.
        expandableListView = null;
    }

    /**
     * Copies text already present in the box into searchQuery and searches again; with an empty
     * box nothing happens, so no validation message appears on a plain first visit.
     */
    private void recreateSearchState() {
        EditText globalSearchEditText = Objects.requireNonNull(getView()).findViewById(R.id.global_search_editText);
        if (!(globalSearchEditText.getText().toString().isEmpty())) {
            searchQuery = globalSearchEditText.getText().toString();
            performSearch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Crucial to call setHasOptionsMenu to receive onCreateOptionsMenu events
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only add the menu items while the drawer is closed.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registering as the drawer listener lets onDrawerStateChanged restore the action bar
        // title after the drawer closes.
        View rootView = inflater.inflate(R.layout.global_search_fragment, container, false);
        ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup runs only for a fresh view; with saved state only a log line is written and no
        // listener is attached.
        if (savedInstanceState == null) {
            expandableListView = view.findViewById(R.id.global_search_result_expandableListView);
            // The root layout stays invisible and the FAB disabled while the request is issued and
            // listeners are wired; enableUserTouch below reverses both.
            disableUserTouch();
            setActionbarTitle(getString(R.string.search_fragment_heading));
            navigationController.hideFab();
            // This first load fetches everything for the stored query in AUTOMATIC mode. Its
            // result fills lists, gears and the suggestions in onTaskCompleted. User-started
            // searches follow the mode too.
            dataSupplier.searchAll(this, searchQuery, ServiceMode.AUTOMATIC);
            // The spinner is filled before recreateSearchState, because performSearch reads the
            // spinner text to choose gear, list or full search.
            populateSearchTypeSpinner(view);
            setSearchButtonClickListener();
            setExpandableListViewItemClickListener(view);
            setOnSearchViewKeyActionListener(view);
            setOnClearButtonClickListener(view);
            enableUserTouch();
            // Called last, so the spinner, listeners and searchQuery state are in place when a
            // repeated search starts.
            recreateSearchState();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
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
    public void disableUserTouch() {
        // Hides the whole search layout rather than blocking single widgets.
        navigationController.disableFab();
        ((LinearLayout) (getActivity()).findViewById(R.id.global_search_fragment_root)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        ((LinearLayout) (getActivity()).findViewById(R.id.global_search_fragment_root)).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        super.setInitialSavedState(state);
    }

    private void saveCurrentListViewPosition() {
        // The helper receives the current position object and returns the updated one, which
        // replaces the static field.
        listViewPosition = AndroidGuiUtil.saveCurrentSearchListViewPosition(expandableListView, listViewPosition);
    }

    @Override
    public void onDrawerStateChanged(DrawerState state) {
        // The title is reset only when the drawer has closed and this fragment is on screen.
        if (state.equals(DrawerState.CLOSED) && this.isVisible()) {
            setActionbarTitle(getString(R.string.search_fragment_heading));
        }
    }

    @Override
    public void setActionbarTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void setOnSearchViewKeyActionListener(View rootView) {
        EditText editText = rootView.findViewById(R.id.global_search_editText);
        // Any editor action, such as the keyboard's search or enter key, starts a search;
        // returning true marks the event as handled.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchActionInitiated();
                return true;
            }
        });
    }

    private void setOnChangeSearchTypeChangeListener(final MaterialSpinner materialSpinner) {
        materialSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
                // valueOf needs the spinner text to equal an enum constant name exactly (All,
                // Gear, Lists); other text throws IllegalArgumentException.
                filter = SearchLocations.valueOf(materialSpinner.getText().toString());
                // Suggestions follow the new filter; a search is repeated only when the box holds
                // valid input, so switching with an empty box shows no message.
                setSearchSuggestions(materialSpinner.getText().toString());

                EditText searchField = Objects.requireNonNull(getView()).findViewById(R.id.global_search_editText);
                if (searchField != null && ValidationUtil.validStringInput(searchField.getText().toString())) {
                    performSearch();
                }
            }
        });
    }

    /**
     * Matches the text against enum names; anything else falls through to All. For example "Lists"
     * gives list suggestions and searchLocation Lists, while "Gears" matches neither branch and
     * selects All.
     */
    private void setSearchSuggestions(String searchLocationSearchString) {
        if (searchLocationSearchString.equals(SearchLocations.Gear.toString())) {
            setGearsAsSearchSuggestions();
            searchLocation = SearchLocations.Gear;
        } else if (searchLocationSearchString.equals(SearchLocations.Lists.toString())) {
            setListsAsSearchSuggestions();
            searchLocation = SearchLocations.Lists;
        } else {
            setGearsAndListsAsSearchSuggestions();
            searchLocation = SearchLocations.All;
        }
    }

    private void setOnClearButtonClickListener(View rootView) {
        ImageView clearSearchQueryButton = rootView.findViewById(R.id.global_search_cleartext);
        clearSearchQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the stored position first means the next search starts at the top with
                // every group expanded.
                listViewPosition.clear();
                clearSearchBox();
            }
        });
    }

    private void clearSearchBox() {
        EditText searchEditText = Objects.requireNonNull(getView()).findViewById(R.id.global_search_editText);
        // Emptying the box also fires the text watchers' zero-length branch, which removes the
        // result adapter once a watcher has been added.
        searchEditText.setText("");
        searchPerformed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from a detail screen the box shows the last query again; the text is
        // non-empty, so the watchers keep the results.
        if (searchPerformed) {
            EditText searchEditText = Objects.requireNonNull(getView()).findViewById(R.id.global_search_editText);
            searchEditText.setText(searchQuery);
        }
    }

    private void setSearchButtonClickListener() {
        Button searchButton = Objects.requireNonNull(getView()).findViewById(R.id.global_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewSearchButton) {
                searchActionInitiated();
            }
        });
    }

    /**
     * Stores the box text as the query, hides the keyboard and suggestion dropdown, then searches.
     * The box is cast to AutoCompleteTextView here, so the layout must declare it as one.
     */
    private void searchActionInitiated() {
        String searchQueryTemp = ((EditText) Objects.requireNonNull(
                getView()).findViewById(R.id.global_search_editText)).getText().toString();
        searchQuery = searchQueryTemp;

        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(getView().getWindowToken(), 0);
        //Hide search suggestions
        AutoCompleteTextView editTextSearchTexField = getActivity().findViewById(R.id.global_search_editText);
        editTextSearchTexField.dismissDropDown();
        performSearch();
    }

    private void performSearch() {
        MaterialSpinner materialSpinner = Objects.requireNonNull(getView()).findViewById(R.id.global_search_choose_search_type_spinner);
        final EditText searchEditText = getView().findViewById(R.id.global_search_editText);

        // Invalid input only shows a message and leaves searchPerformed unchanged.
        if (ValidationUtil.validStringInput(searchEditText.getText().toString())) {
            searchPerformed = true;
            // The spinner text picks the request: gears only, lists only, or both for any other
            // text.
            if (materialSpinner.getText().toString().equals(getString(R.string.search_location_gears))) {
                dataSupplier.searchGears(this, searchEditText.getText().toString(), ServiceMode.AUTOMATIC);
            } else if (materialSpinner.getText().toString().equals(getString(R.string.search_location_lists))) {
                dataSupplier.searchLists(this, searchEditText.getText().toString(), ServiceMode.AUTOMATIC);
            } else {
                dataSupplier.searchAll(this, searchEditText.getText().toString(), ServiceMode.AUTOMATIC);
            }
        } else {
            AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.fill_out_all_required_fields_message));
        }
    }

    private void populateSearchTypeSpinner(View rootView) {
        // Order all, gears, lists lines up with SearchLocations ordinals used by setSelectedIndex.
        ArrayList<String> stringList = new ArrayList<>(Arrays.asList(
                getString(R.string.search_location_all),
                getString(R.string.search_location_gears),
                getString(R.string.search_location_lists)));

        MaterialSpinner materialSpinner = rootView.findViewById(R.id.global_search_choose_search_type_spinner);
        AndroidGuiUtil.populateSpinner(materialSpinner, getActivity().getApplicationContext(), stringList);
        materialSpinner.setSelectedIndex(filter.ordinal());
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // Results of a full, gear or list search are handled alike; any other operation is only
        // logged.
        if (NavigationController.handleTaskResult(result, DataOperations.SEARCHALL, navigationName)
                || NavigationController.handleTaskResult(result, DataOperations.SEARCHGEARS, navigationName)
                || NavigationController.handleTaskResult(result, DataOperations.SEARCHLISTS, navigationName)) {


            BraneniaSearchResultImpl searchResult = (BraneniaSearchResultImpl) result.getResult();
            MaterialSpinner spinner = Objects.requireNonNull(getView()).findViewById(R.id.global_search_choose_search_type_spinner);
            // The result sets are stored first so clicks on the rebuilt list resolve names against
            // this result.
            populateGlobalGearsAndListsWithAllAvailableData(searchResult);
            populateSearchSuggestionsData(searchResult);
            // Suggestions are first reset to all names, then narrowed to the spinner's filter by
            // setSearchSuggestions at the end of this branch.
            setGearsAndListsAsSearchSuggestions();

            // Before a user search, such as the first automatic load, the result only feeds the
            // stored sets and suggestions.
            if (searchPerformed) {
                populateExpandableListWithResult(searchResult,
                        getView().findViewById(R.id.global_search_result_expandableListView), new HashMap<String, java.util.List<ExpandableGlobalSearchResultContainer>>());
                //Scroll to the correct location
                scrollToCorrectPosition();
            }
            // addTextChangedListener adds rather than replaces, so each result adds watchers that
            // all run the same clearing step; the expand and spinner listeners are simply
            // replaced.
            setSearchTextViewTextChangeListener();
            setExpandableListViewExpandListener();
            setOnChangeSearchTypeChangeListener(spinner);
            setSearchSuggestions(spinner.getText().toString());
        } else {
            Log.e(this.getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }
    }

    /**
     * Stored collapsed groups are closed before scrolling, so the saved selection index and offset
     * apply to the final row layout.
     */
    private void scrollToCorrectPosition() {
        for (Integer index : listViewPosition.getCollapsedGroups()) {
            expandableListView.collapseGroup(index);
        }
        AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, listViewPosition.getCurrentSelectionIndex(), listViewPosition.getTopOffset());
    }

    /**
     * Dropdown holds gear names followed by list names, taken from the suggestion sets rather than
     * the latest result.
     */
    private void setGearsAndListsAsSearchSuggestions() {
        ArrayList<String> textViewItems = convertListsAndGearsToStringArrayOfNames();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, textViewItems);
        AutoCompleteTextView editTextSearchTexField = setSearchTextViewTextChangeListener();
        setSearchViewOnItemClickListener(editTextSearchTexField);
        editTextSearchTexField.setAdapter(arrayAdapter);
    }

    private void setGearsAsSearchSuggestions() {
        ArrayList<String> textViewItems = new ArrayList<>();
        convertGearsToStringArrayOfNames(textViewItems);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, textViewItems);
        AutoCompleteTextView editTextSearchTexField = setSearchTextViewTextChangeListener();
        setSearchViewOnItemClickListener(editTextSearchTexField);
        editTextSearchTexField.setAdapter(arrayAdapter);
    }

    private void setListsAsSearchSuggestions() {
        ArrayList<String> textViewItems = new ArrayList<>();
        convertListsToStringArrayOfNames(textViewItems);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, textViewItems);
        AutoCompleteTextView editTextSearchTexField = setSearchTextViewTextChangeListener();
        setSearchViewOnItemClickListener(editTextSearchTexField);
        editTextSearchTexField.setAdapter(arrayAdapter);
    }

    private ArrayList<String> convertListsAndGearsToStringArrayOfNames() {
        ArrayList<String> textViewItems = new ArrayList<>();
        ArrayList<String> gearTextViewItems = new ArrayList<>();
        ArrayList<String> listsTextViewItems = new ArrayList<>();
        convertGearsToStringArrayOfNames(gearTextViewItems);
        convertListsToStringArrayOfNames(listsTextViewItems);
        textViewItems.addAll(gearTextViewItems);
        textViewItems.addAll(listsTextViewItems);
        return textViewItems;
    }

    /**
     * Appends one name per suggestion gear to the given list.
     */
    private void convertGearsToStringArrayOfNames(ArrayList<String> gearTextViewItems) {
        for (Gear gear : searchSuggestionsGears) {
            gearTextViewItems.add(gear.getName());
        }
    }

    /**
     * Appends one name per suggestion list to the given list.
     */
    private void convertListsToStringArrayOfNames(ArrayList<String> listsTextViewItems) {
        for (List list : searchSuggestionsLists) {
            listsTextViewItems.add(list.getListName());
        }
    }

    /**
     * Choosing a suggestion puts it into the box before this listener runs, so
     * searchActionInitiated reads the chosen name.
     */
    private void setSearchViewOnItemClickListener(AutoCompleteTextView editTextSearchTexField) {
        editTextSearchTexField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchActionInitiated();
            }
        });
    }

    private AutoCompleteTextView setSearchTextViewTextChangeListener() {
        final AutoCompleteTextView editTextSearchTexField = getActivity().findViewById(R.id.global_search_editText);
        editTextSearchTexField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty box clears the stored position and detaches the adapter, which empties
                // the result list.
                if (charSequence.length() <= 0) {
                    listViewPosition.clear();

                    ExpandableListView globalSearchResult = Objects.requireNonNull(getView()).findViewById(R.id.global_search_result_expandableListView);
                    globalSearchResult.setAdapter((BaseExpandableListAdapter) null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return editTextSearchTexField;
    }

    @Override
    public void onTaskFailed(BraneniaBaseException ex) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.getStackTraceString(ex);
        // The message depends on the service mode: SERVER gets the server-unreachable text, any
        // other mode the generic retrieval text.
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_retrivering_data_message));
        }
    }

    private void setExpandableListViewItemClickListener(View view) {
        ExpandableListView expandableListView = view.findViewById(R.id.global_search_result_expandableListView);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition,
                                        int childPosition, long id) {
                // The group title picks the destination; any group not titled with the gears group
                // name is treated as lists.
                String groupName = (String) parent.getExpandableListAdapter().getGroup(groupPosition);
                Bundle bundle;

                // The position is saved before leaving so scrollToCorrectPosition can restore it
                // when the user comes back.
                saveCurrentListViewPosition();
                if (groupName.equals(getString(R.string.group_name_gears))) {
                    NavigateToGear destinationContainer = new NavigateToGear();
                    bundle = saveGearToBundle(clickedView);
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWGEAR,
                            destinationContainer, bundle);

                } else {
                    NavigateToList destinationContainer = new NavigateToList();
                    bundle = saveListToBundle(clickedView);
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWLIST,
                            destinationContainer, bundle);
                }

                return true;
            }
        });
    }

    /**
     * Both listeners record the group index and current scroll state; they use the field set in
     * onViewCreated, which must not be null here.
     */
    private void setExpandableListViewExpandListener() {

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                expandableListView.refreshDrawableState();
                listViewPosition.addExpandedGroup(groupPosition);
                saveCurrentListViewPosition();
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandableListView.refreshDrawableState();
                listViewPosition.addCollapsedGroup(groupPosition);
                saveCurrentListViewPosition();
            }
        });
    }

    private Bundle saveGearToBundle(View clickedView) {
        Bundle bundle = new Bundle();

        // Reads the name from the row layout: the clicked row is a LinearLayout whose second child
        // is a LinearLayout whose first child is the name TextView; another row structure breaks
        // these casts.
        String gearName = ((TextView) ((LinearLayout) ((LinearLayout) clickedView).getChildAt(1)).getChildAt(0)).getText().toString();
        Gear neededGear = GearUtil.getGearItemFromName(gearName, new HashSet<>(gears));
        bundle.putString(getString(R.string.bundle_id_text), neededGear.getGearId());
        return bundle;
    }

    private Bundle saveListToBundle(View clickedView) {
        Bundle bundle = new Bundle();

        String listName = ((TextView) ((LinearLayout) ((LinearLayout) clickedView).getChildAt(1)).getChildAt(0)).getText().toString();
        List neededList = ListUtil.getListItemFromName(listName, new HashSet<>(lists));
        bundle.putString(getString(R.string.bundle_id_text), neededList.getListId());
        // Lists also carry a flag telling the list screen to clear its active tab.
        bundle.putBoolean(getString(R.string.bundle_clear_active_tab_text), true);

        return bundle;
    }

    /**
     * Builds one container per matching gear and/or list, depending on searchLocation, adds only
     * non-empty groups, and expands each group that the stored position does not mark as
     * collapsed.
     */
    private void populateExpandableListWithResult(BraneniaSearchResultImpl searchResult, ExpandableListView expandableListView, HashMap<String,
            java.util.List<ExpandableGlobalSearchResultContainer>> expandableListEntries) {

        java.util.List<ExpandableGlobalSearchResultContainer> gearsContainers = new ArrayList<>();
        java.util.List<ExpandableGlobalSearchResultContainer> listsContainers = new ArrayList<>();

        //Generate containers of gears and lists
        if (searchLocation.equals(SearchLocations.Gear) || searchLocation.equals(SearchLocations.All)) {
            for (Gear gear : searchResult.getResultGears()) {
                gearsContainers.add(new ExpandableGlobalSearchResultContainer(gear.getName(), gear.getBrand(), gear.getImage(), getString(R.string.container_gear_name)));
            }
        }
        if (searchLocation.equals(SearchLocations.Lists) || searchLocation.equals(SearchLocations.All)) {
            for (List list : searchResult.getResultLists()) {
                // List entries use a fixed drawable path string as their image, while gears pass
                // their own image.
                listsContainers.add(new ExpandableGlobalSearchResultContainer(list.getListName(), list.getDescription(), " /drawable/baseline_list_white_24dp", getString(R.string.container_list_name)));
            }
        }

        //Add to map
        if (gearsContainers.size() != 0) {
            expandableListEntries.put(getString(R.string.search_location_gears), gearsContainers);
        }
        if (listsContainers.size() != 0) {
            expandableListEntries.put(getString(R.string.search_location_lists), listsContainers);
        }

        // Group titles come from the HashMap key set, so group order follows map iteration rather
        // than insertion order.
        ArrayList<String> expandableListTitle = new ArrayList<>(expandableListEntries.keySet());
        GlobalSearchCustomExpandableListAdapter adapter = new GlobalSearchCustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListEntries);
        expandableListView.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Example: with two groups and collapsed groups {1}, group 0 is expanded and recorded
            // as expanded while group 1 stays closed.
            if (!listViewPosition.getCollapsedGroups().contains(i)) {
                expandableListView.expandGroup(i);
                listViewPosition.addExpandedGroup(i);
            }
        }
    }

    private void populateGlobalGearsAndListsWithAllAvailableData(BraneniaSearchResultImpl result) {
        // The result's sets replace the previous ones wholesale, including with empty sets.
        lists = result.getResultLists();
        gears = result.getResultGears();
    }

    private void populateSearchSuggestionsData(BraneniaSearchResultImpl result) {
        // Once either set holds an entry, later results no longer change the suggestions.
        if (searchSuggestionsLists.size() == 0 && searchSuggestionsGears.size() == 0) {
            searchSuggestionsLists = result.getResultLists();
            searchSuggestionsGears = result.getResultGears();
        }
    }

    /**
     * Constant order must match the spinner strings for ordinal indexing, and the names must match
     * the spinner text for valueOf.
     */
    private enum SearchLocations {
        All, Gear, Lists
    }

}
