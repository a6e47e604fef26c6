/*
 * Lets the user search existing lists or gears and pick one as a template for creating a new one.
 * The type argument read in onCreateView decides whether searches, results and the chosen template
 * concern lists or gears. onViewCreated starts a search for everything with an empty string, and
 * its SEARCHALL result fills the suggestion dropdown on the search field. The search button, the
 * keyboard action or a picked suggestion runs a type-specific search. Its result replaces the rows
 * of the result ListView and the local set kept for that type. Tapping a row, or using its context
 * menu item, looks up the id by name in that set and navigates to the create screen with the id in
 * the arguments.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToCreateNewList;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowCreateNewGear;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.service.impl.BraneniaSearchResultImpl;
import se.branenia.common.util.GearUtil;
import se.branenia.common.util.ListUtil;

public class ShowSearchTemplateFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, DrawerListener {
    private DataSupplier dataSupplier;
    private NavigationController navigationController;
    /**
     * Lists from the last list search. addAsTemplate turns a tapped name into an id using this
     * set, so it must come from the search whose names are on screen.
     */
    private Set<List> localSearchLists = new HashSet<>();
    /**
     * Gears from the last gear search, used by addAsTemplate in the same way as localSearchLists.
     */
    private Set<Gear> localSearchGears = new HashSet<>();
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWSEARCH;
    /**
     * Set from the fragment arguments in onCreateView. performSearch, onTaskCompleted and
     * addAsTemplate treat a value equal to the list type string as lists and any other value as
     * gears.
     */
    private static String type;
    /**
     * Sources for the suggestion dropdown. SEARCHALL replaces only the one matching the type, so
     * the other stays empty and adds no names.
     */
    private ArrayList<Gear> gears = new ArrayList<>();
    private ArrayList<List> lists = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the home menu only while the navigation drawer is closed. With the drawer open,
     * this fragment adds no items. The cast assumes the host is MainActivity.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        //Check if drawer is closed then display the menu items
        boolean drawerOpen = ((MainActivity) getActivity())
                .getNavigationDrawerFragment().isDrawerOpen();

        //If the drawer menu is not open then display the menu items
        if (!drawerOpen) inflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean backAllowed() {
        return false;
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    /**
     * Sets up the search button, result row taps, the clear icon and the keyboard action only on a
     * first creation. When state is being restored, neither the listeners nor the type are set up,
     * and only a log line is written.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_template_search_fragment, container, false);

        if (savedInstanceState == null) {
            // The caller must supply arguments that hold the type under the bundle_type_text key.
            type = getArguments().getString(getString(R.string.bundle_type_text));
            Button searchListsButton = view.findViewById(R.id.search_lists_button);
            setOnSearchSuggestionClickListener(searchListsButton);
            ListView searchListsListView = view.findViewById(R.id.search_lists_result_listView);
            //Use the tapped search result as template
            searchListsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Assumes each result row is a TextView, which holds for the
                    // simple_list_item_branenia rows set up in resetSearchListArrayAdapter.
                    String chosenList = ((TextView) view).getText().toString();
                    addAsTemplate(chosenList);
                }
            });

            //Clear the search by setting the value of search editText to empty string
            ImageView clearSearch = view.findViewById(R.id.template_search_cleartext);
            setOnClearSearchClickListener(clearSearch, view);
            setOnSearchViewKeyActionListener(view);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            setHasOptionsMenu(true);
            disableUserTouch();
            AndroidGuiUtil.registerViewForDefaultContextMenu(this, view, R.id.search_lists_result_listView);
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            enableUserTouch();
            // An empty search string asks for all items. The fragment passes itself as callback,
            // and onTaskCompleted turns the SEARCHALL result into the suggestion dropdown.
            dataSupplier.searchAll(this, "", ServiceMode.AUTOMATIC);//Search all lists and gears based on mode
            navigationController.setActionbarTitle(getString(R.string.search_for_template_fragment_heading));
            // Installs an empty adapter on the result list before any search, so later searches
            // find one to clear and refill.
            resetSearchListArrayAdapter();
            setActionbarTitle(getString(R.string.search_for_template_fragment_heading));
            AndroidGuiUtil.displayMessage(getContext(), "Search, and then tap an item in the " +
                    "list to use as template", Toast.LENGTH_LONG);

        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }


    }

    /**
     * Runs a search for any editor action on the search field, since the action id and key event
     * are not checked. It first closes the suggestion dropdown, and returning true marks the
     * action as consumed.
     */
    private void setOnSearchViewKeyActionListener(View view) {
        EditText searchLists = view.findViewById(R.id.search_lists_editText);

        searchLists.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AutoCompleteTextView autoCompleteTextView = getActivity().findViewById(R.id.search_lists_editText);
                autoCompleteTextView.dismissDropDown();
                performSearch();
                return true;
            }
        });
    }

    private void setOnClearSearchClickListener(ImageView clearSearch, final View view) {
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch(view);
            }
        });
    }

    /**
     * Empties the search text and the rows of the result list. The local result sets and the
     * suggestion dropdown keep their contents.
     */
    private void clearSearch(View view) {
        EditText editText = view.findViewById(R.id.search_lists_editText);
        editText.setText("");

        ListView listView = getActivity().findViewById(R.id.search_lists_result_listView);
        ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) listView.getAdapter();
        if (arrayAdapter != null) arrayAdapter.clear();
    }

    private void setOnSearchSuggestionClickListener(final Button searchButton) {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
    }

    /**
     * Reads the current text of the search field and passes it unchanged, even when empty. It
     * searches lists when type equals the list type string and gears for any other value, with
     * this fragment as the callback.
     */
    private void performSearch(){
        EditText searchListsEditText = getActivity().findViewById(R.id.search_lists_editText);
        String searchString = searchListsEditText.getText().toString();
        if (type.equals(getString(R.string.type_list))) {
            dataSupplier.searchLists(this, searchString, ServiceMode.AUTOMATIC);
        }else{
            dataSupplier.searchGears(this, searchString,  ServiceMode.AUTOMATIC);
        }
    }

    /**
     * Tests the result against each operation in turn. SEARCHLISTS and SEARCHGEARS repopulate the
     * result list, SEARCHALL rebuilds the suggestions, and any other operation is only logged. The
     * result is cast to BraneniaSearchResultImpl for all three search operations.
     */
    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        if (NavigationController.handleTaskResult(result, DataOperations.SEARCHLISTS, navigationName)) {
            populateSearchResultList(((BraneniaSearchResultImpl)result.getResult()).getResultLists());
        }else if(NavigationController.handleTaskResult(result, DataOperations.SEARCHGEARS, navigationName)){
            populateSearchResultGear(((BraneniaSearchResultImpl)result.getResult()).getResultGears());
        }else if(NavigationController.handleTaskResult(result, DataOperations.SEARCHALL, navigationName)){
            BraneniaSearchResultImpl braneniaSearchResult =  ((BraneniaSearchResultImpl)result.getResult());
            if (type.equals(getString(R.string.type_list))) {
                // Copied into a new ArrayList because the result holds a set, while the suggestion
                // builder takes ArrayLists.
                lists = new ArrayList<>(braneniaSearchResult.getResultLists());
            }else {
                gears = new ArrayList<>(braneniaSearchResult.getResultGears());
            }
            setupSearchSuggestions();
        } else {
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) +
                    " result type: " + result.getOperation());
        }
    }

    /**
     * Builds the dropdown from the names of both gears and lists and attaches it to the search
     * field. AutoCompleteTextView writes the chosen suggestion into the field before calling the
     * item click listener, so performSearch then searches for exactly that name.
     */
    private void setupSearchSuggestions() {
        String[] listNames = AndroidGuiUtil.convertListsAndGearsToStringArrayOfNames(gears, lists);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_dropdown_item_1line_branenia, listNames);

        AutoCompleteTextView textView = getActivity().findViewById
                (R.id.search_lists_editText);

        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                performSearch();
            }
        });
        textView.setAdapter(adapter);
    }

    /**
     * Logs the failure and its stack trace. It then shows a server message when the service mode
     * is SERVER and a data-retrieval message for every other mode.
     */
    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.problem_reaching_server_message2));
        }else{
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.problem_retrivering_data_message));
        }
    }

    /**
     * Keeps the found lists for later name-to-id lookup, clears the result rows and adds one row
     * per list name in the set's iteration order. An empty set leaves the list blank, and two
     * lists with the same name show as two identical rows.
     */
    private void populateSearchResultList(Set<List> foundLists) {
        localSearchLists = foundLists;
        ArrayAdapter<String> arrayAdapter = resetSearchListArrayAdapter();

        if (foundLists.size() > 0) {
            for (List thisList : foundLists) {
                arrayAdapter.add(thisList.getListName());
                arrayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same as populateSearchResultList but for gears. The set is kept in localSearchGears and each
     * row shows a gear name.
     */
    private void populateSearchResultGear(Set<Gear> foundGears) {
        localSearchGears = foundGears;
        ArrayAdapter<String> arrayAdapter = resetSearchListArrayAdapter();

        if (foundGears.size() > 0) {
            for (Gear thisGear : foundGears) {
                arrayAdapter.add(thisGear.getName());
                arrayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reuses and clears the adapter already on the result ListView, or creates and installs one on
     * first use. Callers add rows to the returned adapter. The cast assumes any adapter on this
     * view is an ArrayAdapter of strings.
     */
    private ArrayAdapter<String> resetSearchListArrayAdapter() {
        ListView mListView = getActivity().findViewById(R.id.search_lists_result_listView);
        ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) mListView.getAdapter();


        if (arrayAdapter == null) {
            arrayAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout
                    .simple_list_item_branenia);
            mListView.setAdapter(arrayAdapter);
        } else {
            arrayAdapter.clear();
        }
        return arrayAdapter;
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
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    /**
     * Offers a single use_as_template item, which onContextItemSelected recognises by its title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AndroidGuiUtil.createCustomContextMenu(menu, view, new String[]{getString(R.string.use_as_template)});
    }

    /**
     * Does the same as tapping a row: the name at the long-pressed position is used as template.
     * Items with any other title return false, leaving them to other handlers.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Get selected index in listview
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getTitle().equals(getString(R.string.use_as_template))) {
            int index = info.position;

            ListView searchResultsListView = getActivity().findViewById(R.id.search_lists_result_listView);
            String value = (String) searchResultsListView.getItemAtPosition(index);
            addAsTemplate(value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves the name to an id in the set from the latest search of the current type. It then
     * navigates to the create-list or create-gear screen, with the id under bundle_id_text. The
     * set must contain the name, so the rows must come from a search of the same type.
     */
    private void addAsTemplate(String name){
        if (type.equals(getString(R.string.type_list))) {
            String listId = ListUtil.getListIdFromName(name, localSearchLists);

            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.bundle_id_text), listId);
            NavigateToCreateNewList newCreateNewListNavigation = new NavigateToCreateNewList();
            navigationController.navigateTo(NavigationController.NavigationName.CREATENEWLIST,
                    newCreateNewListNavigation, arguments);
        }else{
            String gearId = GearUtil.getGearIdFromName(name, localSearchGears);

            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.bundle_id_text), gearId);
            NavigateToShowCreateNewGear createNewGear = new NavigateToShowCreateNewGear();
            navigationController.navigateTo(NavigationController.NavigationName.CREATENEWGEAR,
                    createNewGear, arguments);
        }
    }


    /**
     * Hides the fragment's root layout and disables the floating action button, and
     * enableUserTouch reverses both. Both find the root through getActivity(), so the view must
     * already be attached.
     */
    @Override
    public void disableUserTouch() {
        navigationController.disableFab();
        LinearLayout show_search_root = getActivity().findViewById(R.id.show_search_fragment_root);
        show_search_root.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        LinearLayout show_search_root = getActivity().findViewById(R.id.show_search_fragment_root);
        show_search_root.setVisibility(View.VISIBLE);
    }

    /**
     * Restores this screen's title when the drawer closes. The step is skipped when the fragment
     * is not visible, so another screen's title is left alone.
     */
    @Override
    public void onDrawerStateChanged(DrawerState drawerState) {
        if (drawerState.equals(DrawerState.CLOSED) && this.isVisible()) {
           AndroidGuiUtil.setActionbarTitle(getString(R.string.search_for_template_fragment_heading), getActivity());
        }
    }
}
