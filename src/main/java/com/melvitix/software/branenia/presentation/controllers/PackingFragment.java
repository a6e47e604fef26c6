/*
 * Shows one pack list as rows of gear that can be ticked as packed, and keeps packed weights, the
 * filter icons and the fab in step with the user's actions. onViewCreated hides touch and asks the
 * data supplier for the pack list. Every answer returns through onTaskCompleted or onTaskFailed,
 * which dispatch by operation: a pack list result leads to loading or creating a list, and a list
 * result fills the adapter and recounts weights. The handlers share currentList, the packed
 * counters, the three weight sums and the filter mode. The static fields carry scroll position,
 * search text and a pending add across fragment instances. setNavigationController and
 * setDataSupplier must be called before the view is created, because onViewCreated uses both.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.PackingListAdapter;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.ListViewPosition;
import com.melvitix.software.branenia.presentation.containers.SelectableGearListContainer;
import com.melvitix.software.branenia.presentation.listeners.OnAdapterImageClickedListener;
import com.melvitix.software.branenia.presentation.listeners.OnSwipeTouchListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToList;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowWelcome;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ServiceModeUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.GearUtil;

/**
 * Passes itself as the callback to each data supplier call it makes, so all results come back into
 * onTaskCompleted or onTaskFailed on this same object.
 */
public class PackingFragment extends Fragment implements OnTaskCompleted, DataHandler,
        Navigable, UserTouchController, DrawerListener, SearchView.OnQueryTextListener,
        OnAdapterImageClickedListener {

    /**
     * Null until a list result arrives or a bundle list is chosen for creation; the swipe, sort,
     * refresh and filter-menu handlers check it before use, while the pack and filter helpers
     * assume it is set.
     */
    public List currentList = null;
    /**
     * Static so a scroll position saved before navigating away is still there when a new instance
     * restores it; it is cleared when the pack list is cleared.
     */
    private static ListViewPosition listViewPosition = new ListViewPosition(0, 0);
    private NavigationController navigationController;
    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private SearchView searchView;
    private Menu packingOptionsMenu;
    private static String searchQuery;
    /**
     * Set to the full item count in populatePackingListView(List) and compared with itemsChecked
     * to decide whether everything is packed.
     */
    private int numberOfItemsInList = 0;
    /**
     * Recounted from scratch in updateGearsWeightState and then moved up or down by one on each
     * pack or unpack, so it stays equal to the number of packed items.
     */
    private int itemsChecked = 0;
    private final NavigationController.NavigationName navigationName =
            NavigationController.NavigationName.SHOWPACKING;
    /**
     * Running sums in grams that are only ever added to or subtracted from. Each change hits the
     * total and exactly one of on-me or in-bag, so the total stays equal to packedOnMe plus
     * packedInBag.
     */
    private float currentPackedWeight = 0.0f;
    private float packedOnMe = 0.0f;
    private float packedInBag = 0.0f;
    private PopupWindow weightView;
    /**
     * Holds the result of the last filter or search; it is replaced each time rather than narrowed
     * further.
     */
    private Set<ListGear> filteredGears = new HashSet<>();
    /**
     * Decides between the red check icon and the add icon on the fab.
     */
    private boolean areAllItemsPacked = false;

    /**
     * Static add-gear state carries a pending add from the bundle across instances. It is reset
     * only after a successful update result, a failed add or a gear id the user does not have.
     */
    private static boolean addGear = false;
    /**
     * Gear id taken from the bundle; it is only acted on while addGear is true.
     */
    private static String addGearString = null;
    /**
     * Name of the gear being added, used in the success message once the update result arrives.
     */
    private static String addGearNameString = "";
    /**
     * Name shown in the message when an update result arrives with no pending add, that is after a
     * delete.
     */
    private String deletedGearName = "";

    /**
     * List parsed from the bundle's JSON; its id is compared with the pack list's to decide
     * between loading that list and creating a new pack list.
     */
    private List bundleList;

    private DataSupplier datasupplier;

    /**
     * Kept as an int ordinal so the same value can serve as the switch case in
     * filterGearsByPackType, the checkbox index and the modulo-3 cycle.
     */
    private int currentPackFilterMode = FilterMode.ALL.ordinal();

    /**
     * Order matters: ALL is 0, WORN is 1 and BAG is 2, and those numbers are hard coded in the
     * switch statements, so reordering would change what each mode shows.
     */
    private enum FilterMode {
        ALL, WORN, BAG
    }

    @Override
    public void onDestroyView() {
        // The scroll position goes into the static holder so the next instance can scroll back to
        // it.
        super.onDestroyView();
        if(getListView() != null){
            saveCurrentListViewPosition();
        }
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
        return inflater.inflate(R.layout.show_packing_lists, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Everything is wired only on a fresh creation; on recreation the view is left unwired and
        // only a log line is written.
        if(savedInstanceState == null) {
            setHasOptionsMenu(true);
            clearPackingWeights();
            Bundle arguments = getArguments();
            // Touch stays off until the first result reaches onTaskCompleted, which turns it back
            // on.
            disableUserTouch();
            // The answer is handled by handlePackListResult, which uses bundleList to choose
            // between loading the pack list's list and creating a new pack list.
            datasupplier.getPackList(this);
            handleBundleParameters(arguments);
            registerForContextMenu(getListView());
            setListViewItemClickListener(view);
            setListViewSwipeListener(view);
            setupDownSwipeToUpdateList();
        }else{
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    /**
     * Must run before any full recount, since updateCurrentlyPackedWeightLabel only adds to or
     * subtracts from the current sums.
     */
    private void clearPackingWeights() {
        currentPackedWeight = 0.0f;
        packedInBag = 0.0f;
        packedOnMe = 0.0f;
    }

    /**
     * A left swipe cycles the filter, and a long press shows the row's context menu straight from
     * the touch listener.
     */
    private void setListViewSwipeListener(View view) {
        ListView listView = view.findViewById(R.id.listViewPackingGears);
        listView.setOnTouchListener(new OnSwipeTouchListener(getActivity().getApplicationContext()) {

            @Override
            public void onSwipeLeft() {
                // Like the sort item, a swipe cycles the filter only once a list is shown.
                if(currentList != null) {
                    incrementCurrentPackFilterMode();
                    filterGearsByPackType(true);
                }
            }

            @Override
            public void onContextMenu(View v) {
                unregisterForContextMenu(getListView());
                v.showContextMenu();
                registerForContextMenu(getListView());
            }
        });

        // Shows the fab while the end of the list is not reached and hides it once the last row is
        // visible. Example: 20 items with first 15 and 5 visible gives 20, so the end is reached;
        // then the fab is hidden only if the last visible position, 19, is at least the child
        // count, 5. For 3 rows that all fit, position 2 against 3 children leaves the fab as it
        // is.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if(listView.getAdapter() == null || totalItemCount != firstVisibleItem+visibleItemCount ) {
                    navigationController.showFab();
                }else if(listView.getLastVisiblePosition() >= listView.getChildCount()){
                    navigationController.hideFab();
                }
            }
        });
    }

    /**
     * Rebuilds the rows for the current mode, resets both filter icons and then turns the matching
     * one green. A toast names the filter only when the flag is true. Mode 0 or any unexpected
     * value leaves both icons plain.
     */
    private void filterGearsByPackType(boolean isCalledFromOptionsMenu) {
        unregisterForContextMenu(getListView());
        // The mode number doubles as the checkbox index: 0 checks all, 1 worn and 2 in bag.
        updateOptionsMenuSelectedCheckBox(currentPackFilterMode);
        filterAndShowGearsByPackType(currentPackFilterMode);
        clearSelectedFilteringIcons();
        switch (currentPackFilterMode) {
            case 1:
                if(isCalledFromOptionsMenu) {
                    AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                            getString(R.string.filter_show_gear_on_body), Toast.LENGTH_SHORT);
                }
                ImageView onBodyState = getActivity().findViewById(R.id.imageview_on_body_icon);
                onBodyState.setImageResource(R.mipmap.ic_launcher_on_body_trans_green);
                break;
            case 2:
                if(isCalledFromOptionsMenu) {
                    AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                            getString(R.string.filter_show_in_bag), Toast.LENGTH_SHORT);
                }
                ImageView bagState = getActivity().findViewById(R.id.imageview_in_bag_icon);
                bagState.setImageResource(R.mipmap.ic_launcher_in_bag_trans_green);
                break;
            case 0:
            default:
                if(isCalledFromOptionsMenu) {
                    AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                            getString(R.string.filter_show_all_gears), Toast.LENGTH_SHORT);
                }
        }
    }

    private void clearSelectedFilteringIcons() {
        ImageView onBodyState = getActivity().findViewById(R.id.imageview_on_body_icon);
        onBodyState.setImageResource(R.mipmap.ic_launcher_wear_on_body_trans);
        ImageView inBagState = getActivity().findViewById(R.id.imageview_in_bag_icon);
        inBagState.setImageResource(R.mipmap.ic_launcher_in_bag_trans);
    }

    /**
     * Builds a new adapter from the current list's items of the given pack type; it needs
     * currentList to be set and does not touch the weight sums.
     */
    private void filterAndShowGearsByPackType(int packTypeMode) {
        ArrayList<SelectableGearListContainer> children = new ArrayList<>();
        filteredGears = AndroidGuiUtil.filterGearsByPackType(currentList.getItems(), packTypeMode);
        sortAndAddGearsToAdapter(new ArrayList<>(filteredGears), children);
    }

    private void incrementCurrentPackFilterMode() {
        // Pre-increments then wraps: 0 goes to 1, 1 to 2, and 2 becomes 3, which 3 % 3 turns back
        // to 0.
        currentPackFilterMode = ++currentPackFilterMode % 3;
    }

    /**
     * Also refreshes the listView field that scrollListViewToLastSavedLocation reads; throws
     * NullPointerException when the fragment has no view.
     */
    private ListView getListView() {
        listView = Objects.requireNonNull(getView()).findViewById(R.id.listViewPackingGears);
        return listView;
    }

    /**
     * In server mode a refresh reruns the whole pack-list-then-list chain; in any other mode it
     * only refilters the list already held. The spinner is stopped in every branch, including when
     * no list is loaded.
     */
    private void setupDownSwipeToUpdateList() {
        swipeContainer = getActivity().findViewById(R.id.swipePackingContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(currentList != null) {
                    Log.i(getClass().getSimpleName(), "Performing refresh");
                    if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
                        datasupplier.getPackList(PackingFragment.this);
                        swipeContainer.setRefreshing(false);
                    } else {
                        filterGearsByPackType(false);
                        swipeContainer.setRefreshing(false);
                    }
                }else{
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Reads up to three bundle entries by resource-string keys. A missing list key gives a null
     * string, which Gson parses to null, so bundleList is then null. The search text is only
     * overwritten when present, and a gear id there marks a pending add.
     */
    private void handleBundleParameters(Bundle arguments) {
        String bundleTextFromName;

        if (arguments != null) {
            bundleTextFromName = arguments.getString(getString(R.string.list_text));

            Gson gson = new GsonBuilder().create();
            bundleList =
                    gson.fromJson(bundleTextFromName, new TypeToken<List>(){}.getType());

            bundleTextFromName = arguments.getString(getString(R.string.search_query_property));
            if (bundleTextFromName != null) {
                searchQuery = bundleTextFromName;
            }

            bundleTextFromName = arguments.getString(getString(R.string.bundle_id_text));
            if(bundleTextFromName != null){
                addGear = true;
                addGearString = bundleTextFromName;
            }
        } else {
            bundleList = null;
        }
    }

    /**
     * Read from outside to learn whether every item of the shown list is packed.
     */
    public boolean isAreAllItemsPacked() {
        return areAllItemsPacked;
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    /**
     * Assumes the host is an AppCompatActivity with a support action bar.
     */
    @Override
    public void setActionbarTitle(String actionbarTitle) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(actionbarTitle);
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        if(NavigationController.handleTaskResult(result, DataOperations.CREATEPACKLIST, navigationName)){
            handleCreatePackListResult();
        }else if(NavigationController.handleTaskResult(result, DataOperations.GETPACKLIST, navigationName)){
            handleGetPackListResult(result);
        }else if(NavigationController.handleTaskResult(result, DataOperations.GETLIST, navigationName)){
            handleGetListResult(result);
        }else if(NavigationController.handleTaskResult(result, DataOperations.CLEARPACKLIST, navigationName)){
            handleClearListResult();
        }else if(NavigationController.handleTaskResult(result, DataOperations.UPDATELIST, navigationName)){
            handleUpdateListResult();
        }else if(NavigationController.handleTaskResult(result, DataOperations.UPDATEGEAR, navigationName)){
            handleItemWearOnBodyChange();
        }else{
            // If result is unknown log as serious error
            Log.e(getClass().toString(),
                    getString(R.string.failed_to_handle_result)
                            + " result type: "
                            + result.getOperation());
        }
        enableUserTouch();
    }

    /**
     * Runs after a gear's wear-on-body flag was saved. All sums are recounted because moving an
     * item between worn and bag changes both subtotals. In ALL mode the rows are left as they are;
     * in a filtered mode they are rebuilt so the item leaves or joins the view.
     */
    private void handleItemWearOnBodyChange() {
        saveCurrentListViewPosition();
        clearPackingWeights();
        updateGearsWeightState(currentList);
        scrollListViewToLastSavedLocation();
        if(currentPackFilterMode != FilterMode.ALL.ordinal()) {
            filterAndShowGearsByPackType(currentPackFilterMode);
        }
    }

    /**
     * currentList already holds the bundle list, set just before createPackList was sent.
     */
    private void handleCreatePackListResult() {
        populatePackingListView(currentList);
        navigationController.setActionbarTitle(currentList.getListName());
        disableShareButtonIfNotOwner(currentList.getListId());
        setMenuState(packingOptionsMenu);
    }

    private void handleGetPackListResult(OnTaskCompletedResult result) {
        // The result is cast without a check to a list of PackList; the refresh spinner is stopped
        // once it has been handled.
        handlePackListResult((ArrayList<PackList>) result.getResult());
        swipeContainer.setRefreshing(false);
    }

    /**
     * Reached after the user confirms clearing and also after an empty list asks for the pack list
     * to be cleared; both lead to the welcome screen.
     */
    private void handleClearListResult() {
        AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.packlist_cleared_message), Toast.LENGTH_LONG);
        NavigateToShowWelcome action = new NavigateToShowWelcome();
        navigationController.navigateTo(NavigationController.NavigationName.SHOWWELCOME, action, null);
    }

    /**
     * On a usable result the order is fixed: set currentList, enable the menu, then either add the
     * pending gear or show the list, then reapply a non-ALL filter. Sums are cleared first because
     * showing the list recounts them.
     */
    private void handleGetListResult(OnTaskCompletedResult result) {
        clearPackingWeights();
        ArrayList<List> thisList = (ArrayList<List>) result.getResult();
        if(isValidList(thisList)) {
            currentList = thisList.get(0);
            setMenuState(packingOptionsMenu);
            if (addGear) {
                handleAddGearToPacklist();
            } else {
                populatePackingListView();
            }
            if(currentPackFilterMode != FilterMode.ALL.ordinal()){
                filterGearsByPackType(true);
            }
        }else{
            // Unable to load list for some reason. Set
            // nothing packed error message
            TextView weightLabel = getActivity().findViewById(R.id.packingWeight);
            weightLabel.setText(R.string.no_pack_list_selected_yet);
            weightLabel.setTextSize(20);
            navigationController.hideFab();
            packingOptionsMenu.hasVisibleItems();
        }
        scrollListViewToLastSavedLocation();
    }

    /**
     * An UPDATELIST result follows both an add and a delete; addGear tells them apart. The pack
     * list is then fetched again, so the shown list is rebuilt from the stored state.
     */
    private void handleUpdateListResult() {
        if(addGear){
            AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(),
                    addGearNameString, " was successfully added to the list!");
            addGear = false;
            addGearString = null;
            addGearNameString = "";
        } else {
            AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(),
                    deletedGearName, " was successfully deleted!");
        }
        datasupplier.getPackList(this);
    }

    /**
     * Adds the pending gear with quantity 1 by sending an updated list; the success path finishes
     * in handleUpdateListResult.
     */
    private void handleAddGearToPacklist() {
        // When the id matches none of the user's gears, nothing is sent, the pending add is
        // dropped and the list is shown as it is.
        if(addGear && addGearString != null && !addGearString.isEmpty()){
            Gear gear = GearUtil.getGearItemFromId(
                    addGearString,
                    new HashSet<>(datasupplier.getServiceModeManager().getUser().getGears()));
            ListGear listGear = new ListGear();
            listGear.setQuantity(1);
            listGear.setGear(gear);
            if(gear != null) {
                addGearNameString = gear.getName();
                try {
                    List updateList = new List(currentList);
                    updateList.addItem(listGear);
                    datasupplier.updateList(this, updateList);
                } catch (BraneniaAddException exc){
                    AndroidGuiUtil.displayMessage(getContext(), "Failed to add gear " + gear.getName() + " to list. Item already added.", Toast.LENGTH_LONG);
                    datasupplier.getPackList(this);
                    addGear = false;
                    addGearString = null;
                    addGearNameString = "";
                }
            } else {
                addGear = false;
                addGearString = null;
                populatePackingListView();
            }
        }
    }

    /**
     * An empty list gets the nothing-to-pack status and a request to clear the pack list, whose
     * result navigates to the welcome screen. Otherwise the rows, fab, and action bar title are
     * set.
     */
    private void populatePackingListView() {
        if(currentList == null || currentList.getItems().size() <= 0){
            populatePackingListView(currentList);
            setNothingToPackStatus();
            datasupplier.clearPackList(PackingFragment.this); // The pack list has no items. Can be deleted.
        }else {
            populatePackingListView(currentList);
            disableShareButtonIfNotOwner(currentList.getListId());
            navigationController.setActionbarTitle(currentList.getListName());
        }
    }

    /**
     * Decision by pack list and bundle: no bundle list or the same id loads the pack list's list;
     * a different id, or no pack list at all with a bundle list, creates a pack list from the
     * bundle. Example: bundle id A against pack list id B sets currentList to A and sends
     * createPackList.
     */
    private void handlePackListResult(ArrayList<PackList> packList){
        if(isValidPackList(packList)){
            if(bundleList == null){
                datasupplier.getList(this, packList.get(0).getListId());
            }else if(bundleList.getListId().equals(packList.get(0).getListId())){
                datasupplier.getList(this, packList.get(0).getListId());
            }else{
                // The selected list is not included in the current pack list.
                // Create new pack list.
                currentList = bundleList;
                datasupplier.createPackList(this, bundleList);
            }
        } else { //If packlist is empty
            if(bundleList != null){
                currentList = bundleList;
                datasupplier.createPackList(this, bundleList);
            }else{
                setNothingToPackStatus();
            }
        }
    }

    /**
     * Blanks the weight label, shows the nothing-to-pack text and hides the fab.
     */
    private void setNothingToPackStatus(){
        TextView weightLabel = getActivity().findViewById(R.id.packingWeight);
        weightLabel.setText("");
        TextView weightInfo = getActivity().findViewById(R.id.nothing_to_pack);
        weightInfo.setVisibility(View.VISIBLE);
        weightLabel.setTextSize(20);
        navigationController.hideFab();
    }

    /**
     * Only the first entry counts; it must exist and carry a list id.
     */
    private boolean isValidList(ArrayList<List> list) {
        if(list.size() > 0 && list.get(0) != null && list.get(0).getListId() != null){
            return true;
        }
        return false;
    }

    /**
     * Same test as isValidList, applied to the pack list entries.
     */
    private boolean isValidPackList(ArrayList<PackList> packList) {
        if(packList.size() > 0 && packList.get(0) != null && packList.get(0).getListId() != null){
            return true;
        }
        return false;
    }

    /**
     * In server mode a fixed server-problem text is shown instead of the exception message. Touch
     * comes back and, if a list is loaded, the fab is shown again.
     */
    @Override
    public void onTaskFailed(BraneniaBaseException exp){
        Log.e("onTaskFailed", "Failed: " + exp.getMessage());
        // The failure is shown, so a pack state already shown is known not to be saved, and touch
        // and the fab come back as after a result.
        AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), ServiceModeUtil.isInServerMode(datasupplier)
                ? getString(R.string.problem_reaching_server_message2) : exp.getMessage());
        enableUserTouch();
        if(currentList != null) {
            navigationController.showFab();
        }
    }

    /**
     * Chooses the fab icon and always shows the fab. In server mode the red check needs the user
     * to own the list, a loaded list and everything packed; offline only the packed state counts.
     */
    private void disableShareButtonIfNotOwner(String listId) {
        User user = datasupplier.getServiceModeManager().getUser();

        if(ServiceModeUtil.isInServerMode(datasupplier)){ // Online mode
            // In server mode the red check icon needs ownership and everything packed; in every
            // other case the add icon is shown.
            if(isCurrentUserOwnerOfList(listId, user) && currentList != null && areAllItemsPacked){ // User is list owner
                navigationController.setFab(getResources().getDrawable(R.drawable.baseline_check_white_18dp), Color.RED);
                navigationController.showFab();
            }else{
                navigationController.setFab(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                navigationController.showFab();
            }
        } else { // Offline mode
            if(areAllItemsPacked){
                navigationController.setFab(getResources().getDrawable(R.drawable.baseline_check_white_18dp), Color.RED);
                navigationController.showFab();
            }else{
                navigationController.setFab(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                navigationController.showFab();
            }
        }
    }

    /**
     * Ownership means the user object can find a list with this id; a null user counts as not
     * owner.
     */
    private boolean isCurrentUserOwnerOfList(String listId, User tempUser) {
        if(tempUser != null && tempUser.getListById(listId) != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The row is identified by its title text, so gear names must be unique within the list for
     * the adapter and list lookups to hit the right item.
     */
    private void setListViewItemClickListener(View listView) {
        ListView gearList = listView.findViewById(R.id.listViewPackingGears);
        gearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handle items checking action here
                ImageView checkbox = view.findViewById(R.id.listview_item_checkbox_image);

                TextView labelText = view.findViewById(R.id.listview_item_title);
                String gearName = labelText.getText().toString();
                handleItemPackedUnpackedAction(view, checkbox, gearName);

            }
        });
    }

    /**
     * The adapter row's packed flag decides the direction. The request is sent, and the row,
     * counters and sums are updated at once without waiting for the result. Example: 4 items with
     * 3 packed; packing one more makes itemsChecked 4, and 4 >= 4 gives the all-packed message and
     * the red check fab.
     */
    private void handleItemPackedUnpackedAction(View view, ImageView checkbox, String gearName) {
        SelectableGearListContainer selection = ((PackingListAdapter) getListView().getAdapter()).getListChild(gearName);
        ListGear item = currentList.getGearByName(gearName);
        if(selection.isPacked()) {
            datasupplier.setGearUnpacked(PackingFragment.this, item.getGear().getGearId(), currentList.getListId());
            setItemCheckedInGUI(view, checkbox, false, getActivity().getResources().getDrawable(R.drawable.rounded_corners_unselected));
            setItemUnpackedState(selection, item);
            updateCurrentlyPackedWeightLabel(item, true);
        }else{
            datasupplier.setGearPacked(PackingFragment.this, item.getGear().getGearId(), currentList.getListId());
            setItemCheckedInGUI(view, checkbox, true, getActivity().getResources().getDrawable(R.drawable.rounded_corners_selected));
            setItemPackedState(selection, item);
            updateCurrentlyPackedWeightLabel(item, false);
        }

        if (itemsChecked >= numberOfItemsInList) { // All items are packed
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.all_items_packed_message));
            areAllItemsPacked = true;
            navigationController.enableFab();
            navigationController.setFab(getResources().getDrawable(R.drawable.baseline_check_white_18dp), Color.RED);
            navigationController.showFab();
        } else {
            areAllItemsPacked = false;
            navigationController.showFab();
            navigationController.setFab(getResources().getDrawable(R.drawable.ic_add_white_24dp));
        }
    }

    /**
     * Keeps the row container, the domain item and the counter in step; setItemPackedState is its
     * mirror.
     */
    private void setItemUnpackedState(SelectableGearListContainer selection, ListGear item) {
        itemsChecked--;
        selection.setPacked(false);
        item.setPacked(false);
    }

    private void setItemCheckedInGUI(View view, ImageView checkbox, boolean checked, Drawable layoutBackground) {
        if(checked){
            checkbox.setImageBitmap(null);
            checkbox.setImageResource(R.drawable.ic_check_box_white_24dp);
        }else{
            checkbox.setImageBitmap(null);
            checkbox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }

        LinearLayout selectionLayout = view.findViewById(R.id.packing_list_parent_linear_layout);
        selectionLayout.setBackground(layoutBackground);
    }

    /**
     * A quantity item counts weight times quantity, and any other item counts its weight once.
     * Example: 150 g with quantity 3 adds 450 g as a quantity item but 150 g otherwise. Worn gear
     * goes to packedOnMe, the rest to packedInBag. If the weight text fails numeric validation,
     * neither the sums nor the labels change.
     */
    private void updateCurrentlyPackedWeightLabel(ListGear item, boolean unpack) {
        TextView weightLabel = getActivity().findViewById(R.id.packingWeight);
        TextView weightInBagLabel = getActivity().findViewById(R.id.packingWeightInBag);
        TextView weightWornLabel = getActivity().findViewById(R.id.packingWeightWorn);

        String valueFromUser = String.valueOf(item.getGear().getWeight());
        if(ValidationUtil.validNumericInput(valueFromUser)){
            if(unpack){
                if(item.getGear().isQuantityItem()) {
                    currentPackedWeight = currentPackedWeight - (item.getGear().getWeight() * item.getQuantity());
                    if(item.getGear().isWearOnBody()){
                        packedOnMe = packedOnMe - (item.getGear().getWeight() * item.getQuantity());
                    }else{
                        packedInBag = packedInBag - (item.getGear().getWeight() * item.getQuantity());
                    }
                } else {
                    currentPackedWeight = currentPackedWeight - (item.getGear().getWeight());
                    if(item.getGear().isWearOnBody()){
                        packedOnMe = packedOnMe - item.getGear().getWeight();
                    }else{
                        packedInBag = packedInBag - item.getGear().getWeight();
                    }
                }
            }else {
                if(item.getGear().isQuantityItem()) {
                    currentPackedWeight = currentPackedWeight + (item.getGear().getWeight() * item.getQuantity());
                    if(item.getGear().isWearOnBody()){
                        packedOnMe = packedOnMe + (item.getGear().getWeight() * item.getQuantity());
                    }else{
                        packedInBag = packedInBag + (item.getGear().getWeight() * item.getQuantity());
                    }
                }else {
                    currentPackedWeight = currentPackedWeight + (item.getGear().getWeight());
                    if(item.getGear().isWearOnBody()){
                        packedOnMe = packedOnMe + item.getGear().getWeight();
                    }else{
                        packedInBag = packedInBag + item.getGear().getWeight();
                    }
                }
            }
            // Update weight display
            weightLabel.setText(getString(R.string.pack_weight_title) + " " + currentPackedWeight + " g");
            weightInBagLabel.setText( packedInBag + " g");
            weightWornLabel.setText( packedOnMe + " g");
        }
    }

    /**
     * Writes the total from the field without a gram suffix; it is used when no item is packed.
     */
    private void setCurrentlyPackedWeightLabel(float weight) {
        TextView weightLabel = getActivity().findViewById(R.id.packingWeight);
        weightLabel.setText(getString(R.string.pack_weight_title) + " " + currentPackedWeight);
    }

    /**
     * Resets itemsChecked and adds the weight of each packed item, so the sums must be zeroed
     * beforehand or they double. All packed means the count equals the size and the list is not
     * empty.
     */
    private void updateGearsWeightState(List currentList) {
        // Check the value of the items in the list
        itemsChecked = 0;
        for(ListGear item : currentList.getItems()){
            if(item.isPacked()){
                itemsChecked++;
                updateCurrentlyPackedWeightLabel(item, false);
            }
        }

        // Check if all items are packed
        if(itemsChecked == currentList.getItems().size() && currentList.getItems().size() > 0){
            areAllItemsPacked = true;
            navigationController.setFab(getResources().getDrawable(R.drawable.baseline_check_white_18dp), Color.RED);
        }else if(itemsChecked == 0){
            setCurrentlyPackedWeightLabel(0.0f);
        }else{
            areAllItemsPacked = false;
        }
    }

    /**
     * Packs or unpacks the rows the adapter currently holds, so an active filter or search limits
     * which items change. One request is sent for each item whose state actually changes.
     */
    private void changeAllGearPackedStatus(boolean pack) {
        PackingListAdapter packingListAdapter = (PackingListAdapter) getListView().getAdapter();
        for (SelectableGearListContainer selection : packingListAdapter.getAllItems()) {
            ListGear item = currentList.getGearByName(selection.getName());
            if(pack){
                if(!item.isPacked()){
                    datasupplier.setGearPacked(this, item.getGear().getGearId(), currentList.getListId());
                    setItemPackedState(selection, item);
                    updateCurrentlyPackedWeightLabel(item, false);
                }
            }else{
                if(item.isPacked()){
                    datasupplier.setGearUnpacked(this, item.getGear().getGearId(), currentList.getListId());
                    setItemUnpackedState(selection, item);
                    updateCurrentlyPackedWeightLabel(item, true);
                }
            }

            if (itemsChecked >= numberOfItemsInList) { // All items are packed
                AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                        getString(R.string.all_items_packed_message));
                areAllItemsPacked = true;
                navigationController.enableFab();
                navigationController.showFab();
                navigationController.setFab(getResources().getDrawable(R.drawable.baseline_check_white_18dp), Color.RED);
            } else {
                navigationController.enableFab();
                navigationController.showFab();
                navigationController.setFab(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                areAllItemsPacked = false;
            }
        }
        // Setting the same adapter again makes the list redraw its rows from the changed
        // containers.
        getListView().setAdapter(packingListAdapter);
        getListView().refreshDrawableState();
    }

    private void setItemPackedState(SelectableGearListContainer selection, ListGear item) {
        itemsChecked++;
        selection.setPacked(true);
        item.setPacked(true);
    }

    @Override
    public void setDataSupplier(DataSupplier datasupplier) {
        this.datasupplier = datasupplier;
    }

    @Override
    public void disableUserTouch() {
        navigationController.hideFab();
        FrameLayout layout = getActivity().findViewById(R.id.show_packing_list_root);
        layout.setEnabled(false);
    }

    /**
     * Does not show the fab; callers that need it do so themselves.
     */
    @Override
    public void enableUserTouch() {
        FrameLayout layout = getActivity().findViewById(R.id.show_packing_list_root);
        layout.setVisibility(View.VISIBLE);
        layout.setEnabled(true);
    }

    /**
     * On accept the saved scroll position is dropped, since the list is going away, and clearing
     * is requested; the result leads to the welcome screen.
     */
    public void confirmClearPacklist() {
        DialogInterface.OnClickListener acceptdialogClickListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                listViewPosition.clear();
                datasupplier.clearPackList(PackingFragment.this);
            }
        };

        DialogInterface.OnClickListener canceldialogClickListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        String title = getActivity().getResources().getString(R.string.confirm);
        String message = getActivity().getResources().getString(R.string.clearlist);
        Activity caller = getActivity();
        Dialog confirmDialog = AndroidGuiUtil.createConfirmationDialog(title,
                message,
                caller,
                true,
                acceptdialogClickListener,
                canceldialogClickListener);
        confirmDialog.show();
    }

    /**
     * Restores the list name as title when the drawer closes while this fragment is visible.
     */
    @Override
    public void onDrawerStateChanged(DrawerState drawerState) {
        if (drawerState.equals(DrawerState.CLOSED) && this.isVisible()) {
            if (currentList != null) {
                setActionbarTitle(currentList.getListName());
            }
        }
    }

    /**
     * Opening search resets the filter to ALL. Closing it drops the query and reloads the whole
     * pack list, so every item is shown again.
     */
    private void setOnSearchViewCollapseListener(@NonNull MenuItem packingSearchMenuItem) {
        MenuItemCompat.setOnActionExpandListener(packingSearchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setPackingModeToAll();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.filter_removed));
                PackingFragment.searchQuery = null;
                disableUserTouch();
                datasupplier.getPackList(PackingFragment.this);
                setPackingModeToAll();
                clearSelectedFilteringIcons();
                return true;
            }
        });
    }

    /**
     * Goes through updateCurrentPackFilter with the toast flag set, so switching to ALL also
     * recounts weights and restores the scroll position.
     */
    private void setPackingModeToAll() {
        currentPackFilterMode = FilterMode.ALL.ordinal();
        updateCurrentPackFilter(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both context items share group and id, so the choice is made by comparing titles.
        if (TextUtils.equals(item.getTitle(), getString(R.string.show_gear))) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int pos = info.position;
            SelectableGearListContainer selection =(SelectableGearListContainer) getListView().getAdapter().getItem(pos);
            Bundle bundle = new Bundle();
            ListGear sendItem = GearUtil.getListGearItemFromName(selection.getName(), currentList.getItems());
            // The gear is found by the row's name and its id is passed on, so the gear screen
            // opens on that item.
            bundle.putString(getString(R.string.bundle_id_text), sendItem.getGear().getGearId());
            saveCurrentListViewPosition();
            NavigateToGear action = new NavigateToGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWGEAR, action, bundle);
        } else if (TextUtils.equals(item.getTitle(), getString(R.string.remove_gear_title))) {
            // Touch is turned off for the whole remove flow; both dialog buttons and the
            // no-confirmation path turn it back on.
            disableUserTouch();
            if(navigationController.getDeleteConfirmation()){
                DialogInterface.OnClickListener acceptdialogClickListener = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        saveCurrentListViewPosition();
                        deleteItem(item);
                        enableUserTouch();
                    }
                };


                DialogInterface.OnClickListener canceldialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        enableUserTouch();
                    }
                };

                String title = getActivity().getResources().getString(R.string.confirm);
                String message = getActivity().getResources().getString(R.string.removegearfrompackinglist);
                Activity caller = getActivity();
                Dialog confirmDialog = AndroidGuiUtil.createConfirmationDialog(title,
                        message,
                        caller,
                        true,
                        acceptdialogClickListener,
                        canceldialogClickListener);
                confirmDialog.show();
            }else{
                deleteItem(item);
                enableUserTouch();
            }
        }
        return true;
    }

    /**
     * Stores index and top offset of the list in the static holder.
     */
    private void saveCurrentListViewPosition() {
        listViewPosition = AndroidGuiUtil.saveCurrentListViewPosition(getListView(), listViewPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.show_packing_menu, menu);
            inflater.inflate(R.menu.home, menu);

            // Get the SearchView search result and filter the results
            MenuItem packingSearchMenuItem = menu.findItem(R.id.action_filter_packing_items);
            searchView = (SearchView) MenuItemCompat.getActionView(packingSearchMenuItem);
            searchView.setOnQueryTextListener(this);

            setOnSearchViewCollapseListener(packingSearchMenuItem);

            MenuItem packingBarchartView = menu.findItem(R.id.action_weight_chart);
            packingBarchartView.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    prepareAndShowChartView();
                    return true;
                }
            });

            menu.findItem(R.id.action_pack).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    changeAllGearPackedStatus(true);
                    return true;
                }
            });

            menu.findItem(R.id.action_unpack).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    changeAllGearPackedStatus(false);
                    return true;
                }
            });

            menu.findItem(R.id.action_goto_list).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    gotoListAction();
                    return true;
                }
            });

            // Marks the show-all filter as the checked one when the menu is built.
            menu.findItem(R.id.action_list_all).setChecked(true);

            packingOptionsMenu = menu;

            // Cycles the filter like a left swipe, but only when the list has gear.
            menu.findItem(R.id.action_sort).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if(currentList != null && currentList.getGears().size() > 0) {
                        incrementCurrentPackFilterMode();
                        filterGearsByPackType(true);
                    }
                    return true;
                }
            });

            menu.findItem(R.id.action_clear_list).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    confirmClearPacklist();
                    return true;
                }
            });

        }
        setMenuState(menu);
    }

    /**
     * Opens a bar chart of the heaviest items in a popup; with no gear only a message and a
     * warning log are produced.
     */
    private void prepareAndShowChartView() {

        weightView = AndroidGuiUtil.createPopupWindowWithChartView(getActivity().getLayoutInflater());
        setPopupWindowOnDismissListener(weightView);
        GraphView view = weightView.getContentView().findViewById(R.id.graph);
        ArrayList<ListGear> graphGears = sortGearsForChartView();
        setDataPointsForChartView(view, graphGears.iterator());
        view.setTitle(getString(R.string.graphview_weight_distribution_title));
        setChartViewLabelFormatter(view);
        if(graphGears != null && graphGears.size() > 0) {
            setGraphParametersAndLimits(view, graphGears);
            setOnChartViewClickListener(view);
            prepareAndShowPopupWindow(weightView);
            setPopupWindowOnDismissListener(weightView);
        }else{
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.no_gears_for_chart_view_message));
            Log.w(getString(R.string.log_warning), getString(R.string.no_gears_for_chart_view_message));
        }
    }

    /**
     * Dims the window, then centers the popup over the drawer layout.
     */
    private void prepareAndShowPopupWindow(PopupWindow weightView) {
        View rootView = getActivity().findViewById(R.id.drawer_layout);
        AndroidGuiUtil.dimBackground((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
        weightView.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * A tap on the chart undims and closes the popup.
     */
    private void setOnChartViewClickListener(GraphView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.undimBackground((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
                weightView.dismiss();
            }
        });
    }

    /**
     * X range: one gear gives 0 to 5, two to nine give size plus one, and ten or more give 11,
     * since at most ten bars are drawn. Y goes to 1.2 times the first entry, which is the heaviest
     * after sorting. Example: 500 g times 2 gives 1000, so the top is 1200. The list must not be
     * empty.
     */
    private void setGraphParametersAndLimits(GraphView view, ArrayList<ListGear> gears) {
        view.getViewport().setXAxisBoundsManual(true);
        view.getViewport().setMinX(0);
        if(gears.size() == 1){
            view.getViewport().setMaxX(5);
        }else if(gears.size() < 10){
            view.getViewport().setMaxX(gears.size()+1);
        }else {
            view.getViewport().setMaxX(11);
        }
        view.getViewport().setYAxisBoundsManual(true);
        view.getViewport().setMinY(0);
        view.getViewport().setMaxY(1.2 * (double)(gears.get(0).getQuantity() * gears.get(0).getGear().getWeight()));
        view.getLegendRenderer().setVisible(true);
        view.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
    }

    /**
     * X labels are blank because each bar has a legend entry; Y labels get a gram suffix.
     */
    private void setChartViewLabelFormatter(GraphView view) {
        view.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return "";
                } else {
                    return super.formatLabel(value, isValueX) + " g";
                }
            }
        });
    }

    /**
     * One series per gear gives each bar its own color and legend title. The loop stops at ten,
     * matching the ten colors, and places bars at x from 1 to 10.
     */
    private void setDataPointsForChartView(GraphView view, Iterator<ListGear> it) {
        int[] colors = new int[]{Color.argb(255, 15, 241, 153), Color.RED, Color.BLUE, Color.LTGRAY,
                Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.GRAY};
        int i = 0;
        while(it.hasNext() && i < 10) {
            ListGear g = it.next();
            BarGraphSeries<DataPoint> s;
            s = new BarGraphSeries<>(new DataPoint[]{
                    new DataPoint(i+1, g.getQuantity() * g.getGear().getWeight())
            });
            s.setTitle(g.getGear().getName());
            s.setColor(colors[i]);
            s.setDrawValuesOnTop(true);
            s.setValuesOnTopColor(Color.argb(255, 1, 150, 138));
            view.addSeries(s);
            i++;
        }
    }

    /**
     * Sorts ascending by weight times quantity and then reverses, so the heaviest comes first.
     * Returns an empty list when no list is loaded.
     */
    private ArrayList<ListGear> sortGearsForChartView() {
        ArrayList<ListGear> gears = new ArrayList<>();
        if(currentList != null) {
            gears = new ArrayList<>(currentList.getItems());
            Collections.sort(gears, new Comparator<ListGear>() {
                @Override
                public int compare(ListGear g1, ListGear g2) {
                    return (g1.getGear().getWeight() * g1.getQuantity() < g2.getGear().getWeight() * g2.getQuantity()) ? -1 :
                            (g1.getGear().getWeight() * g1.getQuantity() == g2.getGear().getWeight() * g2.getQuantity()) ? 0 : 1;
                }
            });
            Collections.reverse(gears);
        }
        return gears;
    }

    /**
     * Undims the background whenever the popup closes, by any means.
     */
    private void setPopupWindowOnDismissListener(final PopupWindow pw) {
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                AndroidGuiUtil.undimBackground((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
                pw.dismiss();
            }
        });
    }

    /**
     * Without a list every item is disabled except the one titled as the return-home string,
     * compared case-insensitively; with a list all are enabled. A null menu is skipped, since
     * results can arrive before the menu exists.
     */
    private void setMenuState(Menu optionsMenu) {
        if(optionsMenu != null) {
            if (currentList == null) {
                for (int index = 0; index < optionsMenu.size(); index ++) {
                    MenuItem mi = optionsMenu.getItem(index);
                    if(!mi.getTitle().toString().equalsIgnoreCase(getString(R.string.return_home))){
                        mi.setEnabled(false);
                    }
                }
            } else {
                for (int index = 0; index < optionsMenu.size(); index ++) {
                    MenuItem mi = optionsMenu.getItem(index);
                    mi.setEnabled(true);
                }
            }
        }
    }

    /**
     * Reads the name from the row view itself: the third child layout, then its first text view,
     * so a change to the row layout breaks this lookup. currentList is changed directly and then
     * sent; any exception only shows the failure message.
     */
    private void deleteItem(MenuItem item) {
        try{
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            LinearLayout listChild = (LinearLayout)info.targetView;
            LinearLayout labelLayout = (LinearLayout) listChild.getChildAt(2);
            TextView itemTextView = (TextView) labelLayout.getChildAt(0);
            ListGear gearItem =
                    GearUtil.getListGearItemFromName(itemTextView.getText().toString(),
                            new HashSet<>(currentList.getItems()));
            deletedGearName = gearItem.getGear().getName();
            currentList.deleteGearById(gearItem.getGear().getGearId());
            datasupplier.updateList(this, currentList);
        }catch(Exception exp){
            AndroidGuiUtil.displayMessage(getContext(),
                    getContext().getString(R.string.failed_delete_pack_list));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.actions_title));
        menu.add(0, v.getId(), 0, getString(R.string.show_gear));
        menu.add(0, v.getId(), 0, getString(R.string.remove_gear_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        updateOptionsMenuSelectedCheckBox(-1);
        if(currentList != null && currentList.getGears().size() > 0) {
            if (id == R.id.action_list_by_wear_on_me) {
                currentPackFilterMode = FilterMode.WORN.ordinal();
                if(item.isChecked()){
                    filterGearsByPackType(true);
                    item.setChecked(false);
                }else{
                    filterGearsByPackType(true);
                    item.setChecked(true);
                }

            }else if(id == R.id.action_list_by_in_bag){
                currentPackFilterMode = FilterMode.BAG.ordinal();
                if(item.isChecked()){
                    filterGearsByPackType(true);
                    item.setChecked(false);
                }else {
                    filterGearsByPackType(true);
                    item.setChecked(true);
                }
            }else if(id == R.id.action_list_all){
                currentPackFilterMode = FilterMode.ALL.ordinal();
                if(item.isChecked()){
                    item.setChecked(true);
                }else {
                    filterGearsByPackType(true);
                    item.setChecked(true);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The index is a mode ordinal: 0, 1 and 2 check all, worn and in bag, and any other value
     * leaves all three unchecked.
     */
    private void updateOptionsMenuSelectedCheckBox(int selectedItemIndex) {
         MenuItem all = packingOptionsMenu.findItem(R.id.action_list_all);
         MenuItem byWornItem = packingOptionsMenu.findItem(R.id.action_list_by_wear_on_me);
         MenuItem byUnWornItem = packingOptionsMenu.findItem(R.id.action_list_by_in_bag);

         clearOptionsMenuCheckboxes(all, byWornItem, byUnWornItem);

         switch(selectedItemIndex){
             case 0:
                 packingOptionsMenu.findItem(R.id.action_list_all).setChecked(true);
                 break;
             case 1:
                 packingOptionsMenu.findItem(R.id.action_list_by_wear_on_me).setChecked(true);
                 break;
             case 2:
                 packingOptionsMenu.findItem(R.id.action_list_by_in_bag).setChecked(true);
                 break;
             default:
                 //Do nothing
         }

    }

    private void clearOptionsMenuCheckboxes(MenuItem all, MenuItem byWorn, MenuItem byUnWorn) {
        all.setChecked(false);
        byWorn.setChecked(false);
        byUnWorn.setChecked(false);
    }

    /**
     * Opens the list screen for the current list id; it needs currentList to be set.
     */
    private void gotoListAction() {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.bundle_id_text), currentList.getListId());
        NavigateToList action = new NavigateToList();
        navigationController.navigateTo(NavigationController.NavigationName.SHOWLIST, action, bundle);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if(query != null) {
            performSearch(query);
            searchView.clearFocus();
        }
        return true;
    }

    /**
     * Sets the item count used by the all-packed check, shows every item and recounts the packed
     * state.
     */
    private void populatePackingListView(List currentList) {


        numberOfItemsInList = currentList.getItems().size();

        ArrayList<SelectableGearListContainer> children = new ArrayList<>();
        sortAndAddGearsToAdapter(new ArrayList<>(currentList.getItems()), children);

        updateGearsWeightState(currentList);
    }

    /**
     * Replaces the rows with the search matches; the filter mode is left unchanged.
     */
    private void performSearch(String query) {
        ArrayList<SelectableGearListContainer> children = new ArrayList<>();
        filteredGears = AndroidGuiUtil.filterSearchListGears(query, currentList.getItems());
        sortAndAddGearsToAdapter(new ArrayList<>(filteredGears), children);
    }

    /**
     * Sorts by the items' natural order and builds a new adapter each call, so earlier row
     * containers are dropped. Each caller passes an empty children list. The adapter gets this
     * fragment as its image-click listener.
     */
    private void sortAndAddGearsToAdapter(ArrayList<ListGear> gears,
                                          ArrayList<SelectableGearListContainer> children) {
        Collections.sort(gears);
        for(ListGear item : gears){
            children.add(
                    new SelectableGearListContainer(
                            item.getGear().getName(),
                            item.getGear().getBrand(),
                            item.getGear().getImage(),
                            item.isPacked(),
                            item.getQuantity(),
                            item.getGear().isWearOnBody()
                    )
            );
        }
        PackingListAdapter packingListAdapter = new PackingListAdapter(getActivity(), children, this);
        ListView gearList = getActivity().findViewById(R.id.listViewPackingGears);
        gearList.setAdapter(packingListAdapter);
        packingListAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the row's wear flag onto the gear and saves it; the UPDATEGEAR result then recounts
     * the weights.
     */
    @Override
    public void onClickImage(SelectableGearListContainer selection) {
        // Persist the wear-on-body state of the clicked item
        ListGear item = currentList.getGearByName(selection.getName());
        item.getGear().setWearOnBody(selection.isWearOnBody());
        datasupplier.updateGear(this, item.getGear());
    }

    /**
     * An iconified search view means no search is open; searchView is set when the options menu is
     * built.
     */
    private boolean noActiveSearch() {
        return searchView.isIconified();
    }

    /**
     * With a search open the rows keep the search results, and only weights and scroll position
     * are refreshed.
     */
    private void updateCurrentPackFilter(boolean isCalledFromOptionsMenu) {
        saveCurrentListViewPosition();
        clearPackingWeights();
        if(noActiveSearch()) {
            filterGearsByPackType(isCalledFromOptionsMenu);
        }
        updateGearsWeightState(currentList);
        scrollListViewToLastSavedLocation();
    }

    /**
     * Uses the listView field last set by getListView.
     */
    private void scrollListViewToLastSavedLocation() {
        AndroidGuiUtil.scrollToLastSelectionItem(listView, listViewPosition.getCurrentSelectionIndex(), listViewPosition.getTopOffset());
    }


    /**
     * Opens the gear overview in select-for-packing mode; a gear id later arriving in a bundle
     * under the bundle id key is treated as a pending add by handleBundleParameters.
     */
    public void selectGearToAdd() {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.add_gear_to_pack_list), "true");
        NavigateToShowAllGear action = new NavigateToShowAllGear();
        navigationController.getPackingContext().setSelectFromPacking(true);
        navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, action, bundle);
    }

    @Override
    public boolean backAllowed() {
        return true;
    }
}
