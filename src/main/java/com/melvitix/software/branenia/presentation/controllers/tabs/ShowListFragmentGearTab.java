/*
 * Shows the gear items of one list as a single expanded group inside a tab of the parent list
 * screen. Creation follows the same path as the data tab: it registers for drawer events, reads
 * the "id" argument and fetches the list with itself as the callback, and the content stays hidden
 * until onTaskCompleted or onTaskFailed. An accepted GETLIST result builds the index map from the
 * sorted gear, fills the expandable list and scrolls back to the position held in the static
 * listViewPosition. Clicking a child saves the current position into listViewPosition and
 * navigates to SHOWGEAR, so a later load can return to where the user was. The options menu adds a
 * chart action that the parent fragment handles.
 */
package com.melvitix.software.branenia.presentation.controllers.tabs;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.adapters.list.GearExpandableListAdapterWithImages;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.ListViewIndexMap;
import com.melvitix.software.branenia.presentation.components.ListViewPosition;
import com.melvitix.software.branenia.presentation.containers.ExpandableGearContainer;
import com.melvitix.software.branenia.presentation.controllers.ShowListFragment;
import com.melvitix.software.branenia.presentation.navigation.NavigateToGear;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.BundleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class ShowListFragmentGearTab extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, DrawerListener {

    private List currentList;
    private NavigationController navigationController;
    private DataSupplier datasupplier;
    /**
     * Maps a group title to its rows; the title includes the item count, and put replaces only an
     * entry with exactly the same title.
     */
    private final HashMap<String, java.util.List<ExpandableGearContainer>> categoryList = new HashMap<>();
    /**
     * Static, so a position saved by one instance before it navigates away is read by the next
     * instance when its list loads.
     */
    private static ListViewPosition listViewPosition = new ListViewPosition(0, 0);
    /**
     * Reassigned from the current view by getExpandableListView and then used to restore the
     * scroll position.
     */
    private ExpandableListView expandableListView;
    private ShowListFragment parentFragment;
    /**
     * Gear of the current list; populateExpandableListViewWithoutGroups sorts it in place, and the
     * click handler passes it into the navigation bundle.
     */
    private ArrayList<ListGear> gears;

    private final NavigationName navigationName = NavigationName.SHOWLIST;

    private final ListViewIndexMap listViewIndexMap = new ListViewIndexMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restore from saved state skips the fetch and leaves the fields null; onViewCreated
        // checks the same condition.
        if (savedInstanceState == null) {
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);

            Bundle bundleWithData = getArguments();
            String id = bundleWithData.getString("id");

            MainActivity activity = (MainActivity) getActivity();
            parentFragment = (ShowListFragment) getParentFragment();
            datasupplier = activity.getDataSupplier();
            navigationController = activity.getNavigationController();

            datasupplier.getList(this, id);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        return inflater.inflate(R.layout.show_list_fragment_gear_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Index 1 marks the gear tab as active in the parent.
            parentFragment.setActiveTab(1);
            disableUserTouch();

            // This local variable shadows the field, and the click listener captures it.
            final ExpandableListView expandableListView = getActivity().findViewById(R.id.listView_tab_ShowListGears);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(final ExpandableListView parent, final View v, int groupPosition, int childPosition, long id) {
                    // The position is stored before leaving, and onTaskCompleted scrolls back to
                    // it on the next load.
                    listViewPosition = AndroidGuiUtil.saveCurrentExpandableListViewPosition(expandableListView, listViewPosition);
                    NavigateToGear navigateToGear = new NavigateToGear();
                    // The bundle is built from the clicked row view and the list's gear, using the
                    // key string from resources.
                    Bundle bundleWithNavigationData = BundleUtil.saveListGearToBundle(v, new HashSet<>(gears), getString(R.string.bundle_id_text));
                    navigationController.navigateTo(NavigationName.SHOWGEAR, navigateToGear, bundleWithNavigationData);
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            });
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.showlistmenu, menu);

        MenuItem chartItem = menu.findItem(R.id.action_chart);
        chartItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Chart preparation is left to the parent fragment; returning true consumes the
                // menu click.
                parentFragment.prepareAndShowChartView();
                return true;
            }
        });
    }


    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void setActionbarTitle(String value) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(value);
    }

    @Override
    public NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult value) {

        if (NavigationController.handleTaskResult(value, DataOperations.GETLIST, navigationName)) {
            ArrayList<List> lists = (ArrayList<List>) value.getResult();
            // Only the first list is used; an empty result would throw IndexOutOfBoundsException
            // here.
            currentList = lists.get(0);

            parentFragment.setList(currentList);

            listViewIndexMap.clear();
            // Guards against a null first element; touch is still re-enabled below.
            if (currentList != null) {
                java.util.List<ListGear> gearsSorted = new ArrayList<>(currentList.getItems());
                // A sorted copy is made so that the index map lists gear in ListGear's natural
                // order without reordering the list's items.
                Collections.sort(gearsSorted);

                for (ListGear gear : gearsSorted){
                    // Each gear name is paired with its gear id in sorted order.
                    listViewIndexMap.addListString(gear.getGear().getName(), gear.getGear().getGearId());
                }

                // The field gets its own copy, which the population step then sorts.
                gears = new ArrayList<>(currentList.getItems());
                setActionbarTitle(currentList.getListName());
                clearListViewAndAddGears(gears);
                // Must run after the adapter is set, because it uses the expandableListView field
                // that clearListViewAndAddGears assigns.
                AndroidGuiUtil.scrollToLastSelectionItem(expandableListView, listViewPosition.getCurrentSelectionIndex(), listViewPosition.getTopOffset());
                // Cleared after use so a later load does not reuse the same saved position.
                listViewPosition.clear();

                ((TextView) getActivity().findViewById(R.id.textview_showlist_id)).setText(currentList.getListId());
            }
        }
        // Runs on every reply, accepted or not, so the content is shown again.
        enableUserTouch();
    }

    /**
     * Replaces the whole adapter instead of removing rows, so earlier rows disappear with the old
     * adapter.
     */
    private void clearListViewAndAddGears(ArrayList<ListGear> gears) {
        expandableListView = getExpandableListView();
        populateExpandableListViewWithoutGroups(gears, expandableListView);
    }

    // Shows all gears sorted under a single expanded group
    private void populateExpandableListViewWithoutGroups(final ArrayList<ListGear> gears, ExpandableListView listView) {
        // Holds one display row per gear, built in sorted order.
        final ArrayList<ExpandableGearContainer> allGears = new ArrayList<>();

        java.util.List<String> groups = new ArrayList<>();
        // The only group title carries the count; for example, three gear items give the title
        // followed by " (3)".
        groups.add(getString(R.string.list_my_gear_title) + " (" + gears.size() + ")");
        // Sorts the caller's list in place; because the caller passes the gears field, the click
        // handler also sees the sorted order.
        Collections.sort(gears);
        for (ListGear gear : gears) {
            allGears.add(new ExpandableGearContainer(gear.getGear().getName(), gear.getGear().getBrand(), gear.getGear().getImage(), gear.getQuantity(),null));
        }

        // The group title is the key, and the adapter looks up this group's rows under it.
        categoryList.put(groups.get(0), allGears);

        setExpandableListAdapter(new GearExpandableListAdapterWithImages(getActivity(), groups, categoryList, true));
        // Expands the single group so that every gear row is visible without a tap.
        listView.expandGroup(0);
    }

    private void setExpandableListAdapter(ExpandableListAdapter adapter) {
        expandableListView = getExpandableListView();
        expandableListView.setAdapter(adapter);
    }

    private ExpandableListView getExpandableListView() {
        // requireNonNull throws if the fragment has no view yet, for example when a result arrives
        // after the view is gone.
        expandableListView = Objects.requireNonNull(getView()).findViewById(R.id.listView_tab_ShowListGears);
        return expandableListView;
    }


    @Override
    public void onTaskFailed(BraneniaBaseException exception) {
        Log.e(getClass().toString(), "++++onTaskFailed()");
        Log.e(getClass().toString(), Log.getStackTraceString(exception));
        // SERVER mode reports an unreachable server; any other mode reports a database problem.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "There was a problem reaching the server...");
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "There was a problem retrieving your data from the database...");
        }
        // Shows the content again after the failure, the same as a successful reply does.
        enableUserTouch();
    }

    @Override
    public void setDataSupplier(DataSupplier datasupplier) {
        this.datasupplier = datasupplier;
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    @Override
    public void disableUserTouch() {
        // Disables the FAB and hides the root layout while a fetch is pending.
        navigationController.disableFab();
        ((RelativeLayout) getActivity().findViewById(R.id.show_list_fragment_gear_root)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        ((RelativeLayout) getActivity().findViewById(R.id.show_list_fragment_gear_root)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerStateChanged(DrawerState value) {
        // Puts the list name back as the title once the drawer has closed, but only while this tab
        // is visible and a list has loaded.
        if (value.equals(DrawerState.CLOSED)  && isVisible()){
            if (currentList != null){
                setActionbarTitle(currentList.getListName());
            }
        }
    }
}
