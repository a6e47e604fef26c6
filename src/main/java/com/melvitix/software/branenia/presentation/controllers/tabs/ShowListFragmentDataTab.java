/*
 * Shows the stored details of one list inside a tab of the parent list screen. On first creation
 * it registers for drawer events, reads the "id" argument, takes the data supplier and navigation
 * controller from the activity, and asks the supplier for that list with itself as the callback.
 * The root layout stays hidden and the FAB disabled from onViewCreated until onTaskCompleted or
 * onTaskFailed shows them again. An accepted GETLIST result fills the text fields, the shared
 * switch and a sorted tag list, and hands the list to the parent fragment. When the fragment is
 * restored from saved state, none of this setup runs.
 */
package com.melvitix.software.branenia.presentation.controllers.tabs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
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
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.ListViewIndexMap;
import com.melvitix.software.branenia.presentation.controllers.ShowListFragment;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.ListUtil;

public class ShowListFragmentDataTab extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, DrawerListener {

    private final ListViewIndexMap listViewIndexMap = new ListViewIndexMap();
    /**
     * First element of the GETLIST result; null until a result arrives, which onDrawerStateChanged
     * checks before using it.
     */
    private List currentList;
    private NavigationController navigationController;
    private DataSupplier datasupplier;
    private LayoutInflater inflater;
    /**
     * Replaced by a new adapter on every accepted result rather than updated.
     */
    private ArrayAdapter<String> adapterTags = null;
    private ShowListFragment parentFragment;

    /**
     * Passed to handleTaskResult so that only results for this navigation target fill the view.
     */
    private final NavigationName navigationName = NavigationName.SHOWLIST;

    @Override
    public View onCreateView(LayoutInflater inflaterParent, ViewGroup container, Bundle savedInstanceState) {

        // Only a fresh creation wires everything up; on restore the fields stay null and nothing
        // is fetched, and onViewCreated skips its setup in the same case.
        if (savedInstanceState == null) {
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);

            inflater = inflaterParent;

            Bundle bundleFromNavigationManager = getArguments();
            String id = bundleFromNavigationManager.getString("id");

            parentFragment = (ShowListFragment) getParentFragment();

            MainActivity activity = (MainActivity) getActivity();
            datasupplier = activity.getDataSupplier();
            navigationController = activity.getNavigationController();

            // This fragment is the callback, so the answer comes back through onTaskCompleted or
            // onTaskFailed.
            datasupplier.getList(this, id);

        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        // The layout is inflated in both branches, so a restored fragment still has a view, just
        // an empty one.
        return inflaterParent.inflate(R.layout.show_list_fragment_data_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Index 0 tells the parent that the data tab is the active one.
            parentFragment.setActiveTab(0);
            // Hides the content until the list result arrives; every path through onTaskCompleted
            // and onTaskFailed shows it again.
            disableUserTouch();

            setSharedTextVisibleOrNot();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    /**
     * Enables the shared switch unless the app runs in local service mode.
     */
    private void setSharedTextVisibleOrNot() {
        // requireNonNull throws if there is no view yet; it is called from onViewCreated, after
        // the view exists.
        Switch sharedView = Objects.requireNonNull(getView()).findViewById(R.id.textview_showlist_shared);
        // Only LOCAL disables the switch; every other service mode enables it.
        boolean isLocalMode = datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.LOCAL);
        if (isLocalMode) {
            sharedView.setEnabled(false);
        } else {
            sharedView.setEnabled(true);
        }
    }


    @Override
    public void onTaskCompleted(OnTaskCompletedResult value) {

        // The view is filled only when handleTaskResult accepts this result as GETLIST for
        // SHOWLIST; touch is re-enabled below either way.
        if (NavigationController.handleTaskResult(value, DataOperations.GETLIST, navigationName)) {
            ArrayList<List> lists = (ArrayList<List>) value.getResult();
            // Only the first list is used; an empty result would throw IndexOutOfBoundsException
            // here.
            currentList = lists.get(0);

            parentFragment.setList(currentList);

            listViewIndexMap.clear();
            setActionbarTitle(currentList.getListName());

            // Summed by ListUtil and shown after the total-weight label, for example the label
            // followed by " 12.5".
            float totalWeightOfList = ListUtil.getTotalWeightOfList(currentList);


            ((TextView) getActivity().findViewById(R.id.textview_showlist_id)).setText(currentList.getListId());
            ((TextView) getActivity().findViewById(R.id.textview_showlist_totalweight)).setText(getString(R.string.total_weight) + " " + totalWeightOfList);

            ((TextView) getActivity().findViewById(R.id.textview_showlist_type)).setText(currentList.getActivityType());
            ((Switch) getActivity().findViewById(R.id.textview_showlist_shared)).setChecked(currentList.isShared());
            ((TextView) getActivity().findViewById(R.id.textView_showlist_year)).setText(DateUtil.getStringFromDate(currentList.getStartDate()));
            ((TextView) getActivity().findViewById(R.id.textView_showlist_end_year)).setText(DateUtil.getStringFromDate(currentList.getEndDate()));
            ((TextView) getActivity().findViewById(R.id.textview_showlist_season)).setText(currentList.getSeason().getPresentationName());
            ((TextView) getActivity().findViewById(R.id.textview_showlist_description)).setText(currentList.getDescription());

            ListView tagsListView = getActivity().findViewById(R.id.listview_showlist_tags);
            // The tags are copied into a new ArrayList so that sorting does not reorder the list's
            // own collection.
            ArrayList<String> tagsList = new ArrayList<>(currentList.getTags());
            // Natural String order is case-sensitive, so "tent" and "Boots" become "Boots",
            // "tent".
            Collections.sort(tagsList);

            adapterTags = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, tagsList);
            tagsListView.setAdapter(adapterTags);

            adapterTags.notifyDataSetChanged();
        }
        // Runs even when the result was rejected, so the screen never stays hidden after a reply.
        enableUserTouch();
    }


    @Override
    public void disableUserTouch() {
        navigationController.disableFab();
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_showlist_root)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_showlist_root)).setVisibility(View.VISIBLE);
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
    public void onTaskFailed(BraneniaBaseException exception) {
        Log.e(getClass().toString(), "++++onTaskFailed()");
        Log.e(getClass().toString(), Log.getStackTraceString(exception));
        // SERVER mode gets the unreachable-server message; any other mode gets the database
        // message.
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
    public void onDrawerStateChanged(DrawerState value) {
        // Acts only when the drawer has closed and this tab is visible, and puts the list name
        // back as the title once the list is known.
        if (value.equals(DrawerState.CLOSED) && isVisible()){
            if (currentList != null){
                setActionbarTitle(currentList.getListName());
            }
        }
    }
}
