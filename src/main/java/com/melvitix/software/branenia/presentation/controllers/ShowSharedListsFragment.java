/*
 * Shows two lists of shared pack lists. Entries whose map key is the current user's id go under
 * shared by you, and all others go under shared to you. onCreateView requests the map of shared
 * lists, and onViewCreated hides the screen and installs one-row placeholder adapters.
 * onTaskCompleted fills both lists sorted by name, records maps from row position to list id, and
 * then shows the screen. Only the shared-to-you list reacts to taps and long presses. A tap opens
 * the list, and the context item serializes it with Gson and opens packing for it.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.ListViewIndexMap;
import com.melvitix.software.branenia.presentation.navigation.NavigateToList;
import com.melvitix.software.branenia.presentation.navigation.NavigateToPacking;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class ShowSharedListsFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController {

    private DataSupplier dataSupplier;
    /**
     * Kept from onCreateView because its context builds every adapter, including those created
     * later in onTaskCompleted.
     */
    private LayoutInflater inflater;
    /**
     * All lists from the latest shared-lists result, searched by getListFromId. It is null until
     * the first result arrives.
     */
    private Set<List> lists;
    private NavigationController navigationController;
    private ArrayAdapter<String> adapterListSharedByYou = null;
    private ArrayAdapter<String> adapterListSharedToYou = null;
    /**
     * Maps each ListView's row positions to list ids. Entries are added in the same order as the
     * adapter rows, so a row position gives that row's list id.
     */
    private final ListViewIndexMap listViewIndexMapByYou = new ListViewIndexMap();
    private final ListViewIndexMap listViewIndexMapToYou = new ListViewIndexMap();
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWSHAREDLISTS;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the home and search menu only while the navigation drawer is closed. The cast
     * assumes the host is MainActivity.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        //Check if drawer is closed then display the menu items
        boolean drawerOpen = ((MainActivity) getActivity())
                .getNavigationDrawerFragment().isDrawerOpen();

        //If the drawer menu is not open then display the menu items
        if (!drawerOpen) inflater.inflate(R.menu.home_and_search, menu);
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    /**
     * Starts the shared-lists request, with this fragment as callback, only when there is no saved
     * state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        if (savedInstanceState == null) {
            dataSupplier.getSharedPackListsMapWithNames(this);
        }
        return inflater.inflate(R.layout.show_shared_lists_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The screen stays hidden until onTaskCompleted calls enableUserTouch.
            disableUserTouch();
            // Only the shared-to-you ListView is registered, so every context menu comes from that
            // list.
            registerForContextMenu(getListView());

            getListView().setLongClickable(true);
            setOnListSharedToYouClickListener(view);

            //Set empty array adapters - later will be filled in
            //onTaskCompleted
            setListsSharedByYou();
            setListsSharedToYou();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    /**
     * Shows one blank row, used until data arrives and when the result holds no shared lists.
     */
    private void setListsSharedByYou(){
        ArrayList<String> emptyList = new ArrayList<>();
        emptyList.add("");
        adapterListSharedByYou = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, emptyList);
        setListSharedByYouAdapter(adapterListSharedByYou);
    }

    private void setListsSharedToYou(){
        ArrayList<String> emptyList = new ArrayList<>();
        emptyList.add("");
        adapterListSharedToYou = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, emptyList);
        setListSharedToYouAdapter(adapterListSharedToYou);
    }

    /**
     * Fills the lists shared by you and shared to you with the retrieved data
     *
     * @param result The {@link OnTaskCompletedResult} result retrieved from async threads
     */
    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // GETLIST results need no handling here. Every branch, including an unrecognised
        // operation, ends with enableUserTouch making the screen visible again.
        if (NavigationController.handleTaskResult(result, DataOperations.GETLIST, navigationName)) {
            /*Nothing to do for this operation*/
        } else if (NavigationController.handleTaskResult(result, DataOperations.GETSHAREDPACKLISTSMAPWITHNAMES, navigationName)) {
            Map<String, List> resultMapWithNameAndList = (Map<String, List>) result.getResult();

            ArrayList<String> listNameByYou = new ArrayList<>();
            ArrayList<String> listNameToYou = new ArrayList<>();

            // Holds all lists from both groups, for getListFromId.
            lists = new HashSet<>(resultMapWithNameAndList.values());

            if(resultMapWithNameAndList.size()>0) {
                // The entries are sorted by list name, so each row's id is that of the name it shows.
                java.util.List<Map.Entry<String, List>> entries = new ArrayList<>(resultMapWithNameAndList.entrySet());
                Collections.sort(entries, (a, b) -> a.getValue().getListName().compareTo(b.getValue().getListName()));
                for (Map.Entry<String, List> thisEntry : entries) {
                    // Entries keyed by the signed-in user's id go to shared by you, and all others
                    // go to shared to you. Example: with keys for the user and two others, one row
                    // lands in the first list and two in the second.
                    if (thisEntry.getKey().equals(dataSupplier.getServiceModeManager().getUser().getUserId())) {
                        listNameByYou.add(thisEntry.getValue().getListName());
                        listViewIndexMapByYou.addListString(thisEntry.getValue().getListName(), thisEntry.getValue().getListId());
                    } else {
                        listNameToYou.add(thisEntry.getValue().getListName());
                        listViewIndexMapToYou.addListString(thisEntry.getValue().getListName(), thisEntry.getValue().getListId());
                    }
                }

                // A group with no names keeps its placeholder adapter from onViewCreated.
                if (listNameToYou.size() > 0) {
                    adapterListSharedToYou = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, listNameToYou);
                    setListSharedToYouAdapter(adapterListSharedToYou);
                    adapterListSharedToYou.notifyDataSetChanged();
                }

                if (listNameByYou.size() > 0) {
                    adapterListSharedByYou = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, listNameByYou);
                    setListSharedByYouAdapter(adapterListSharedByYou);
                    adapterListSharedByYou.notifyDataSetChanged();
                }
            }else {
                // With an empty map, both lists are reset to a single blank row.
                setListsSharedByYou();
                setListsSharedToYou();
            }
        } else {
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }
        enableUserTouch();

    }

    /**
     * Logs the failure and its stack trace. It then shows a server message in SERVER mode and a
     * database message in any other mode.
     */
    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(getClass().toString(), "++++onTaskFailed()");
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    "There was a problem reaching the server...");
        }else{
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    "There was a problem retrieving your data from the database...");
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

    /**
     * Assumes the host is an AppCompatActivity with a support action bar.
     */
    @Override
    public void setActionbarTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**************/
    /* CONTEXTMENU*/
    /**************/

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getString(R.string.header_title_actions));
        menu.add(0, v.getId(), 0, getString(R.string.pack_this_list_title));
    }

    /**
     * Looks up the long-pressed row in the shared-to-you index map, because only that ListView is
     * registered. When the id matches a known list, the list is serialized to JSON under
     * list_property and the packing screen opens. An id with no match does nothing but still
     * returns true, consuming the item.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        //Get selected index in listview
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;

        if (item.getTitle().equals(getString(R.string.pack_this_list_title))) {

            String listId = listViewIndexMapToYou.getIdFromIndex(index);
            Bundle arguments = new Bundle();

            List list;
            list = getListFromId(listId);
            if (list != null) {
                Gson gson = new GsonBuilder().create();
                String listString = gson.toJson(list);
                arguments.putString(getString(R.string.list_property), listString);

                NavigateToPacking navigateToPacking = new NavigateToPacking();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWPACKING, navigateToPacking, arguments);
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Searches the lists one by one, comparing ids case-insensitively, and returns null when none
     * matches. Example: the id ABC matches a list whose id is abc.
     */
    private List getListFromId(String listId) {
        List returnList = null;
        for (List thisList : lists) {
            if (thisList.getListId().toLowerCase().equals(listId.toLowerCase())) {
                returnList = thisList;
                break;
            }
        }
        return returnList;
    }

    /*****************/
    /* Listeners    */
    /***************/

    private void setOnListSharedToYouClickListener(@NonNull View view) {
        // A tap passes the row's visible name under list_property and its id from the index map
        // under bundle_id_text to the list screen. No navigation happens when the lookup gives
        // null or an empty string.
        ListView sharedToYou = view.findViewById(R.id.listViewSharedToYou);
        sharedToYou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Adapter adapter = parent.getAdapter();

                String listName = (String) adapter.getItem(position);
                String listId;
                Bundle arguments = new Bundle();
                arguments.putString(getString(R.string.list_property), listName);

                listId = listViewIndexMapToYou.getIdFromIndex(position);
                if (listId != null && !Objects.equals(listId, "")) {
                    arguments.putString(getString(R.string.bundle_id_text), listId);
                    NavigateToList newNavigateToList = new NavigateToList();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWLIST, newNavigateToList, arguments);
                }
            }
        });
    }

    /*********************/
    /* Member functions*/
    /*********************/

    private View getListView(){
        // Throws NullPointerException if the fragment has no view, so it can only be used once
        // onCreateView has returned.
        return Objects.requireNonNull(getView()).findViewById(R.id.listViewSharedToYou);
    }

    /**
     * Both adapter setters find their ListView inside the fragment's own view, so they share the
     * same precondition as getListView.
     */
    private void setListSharedToYouAdapter(ArrayAdapter<String> adapter){
        ListView adapterView = Objects.requireNonNull(getView()).findViewById(R.id.listViewSharedToYou);
        adapterView.setAdapter(adapter);
    }

    private void setListSharedByYouAdapter(ArrayAdapter<String> adapter){
        ListView adapterView = Objects.requireNonNull(getView()).findViewById(R.id.listViewSharedByYou);
        adapterView.setAdapter(adapter);
    }

    /**
     * Hides the root layout and disables the floating action button, and enableUserTouch reverses
     * both. The root is found through getActivity(), so the view must be attached.
     */
    @Override
    public void disableUserTouch() {
        navigationController.disableFab();
        LinearLayout show_shared_lists_root = getActivity().findViewById(R.id.show_shared_lists_fragment_root);
        show_shared_lists_root.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        LinearLayout show_shared_lists_root = getActivity().findViewById(R.id.show_shared_lists_fragment_root);
        show_shared_lists_root.setVisibility(View.VISIBLE);
    }
}
