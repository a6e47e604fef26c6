/*
 * Edits a list in two tabs, a details tab and a gear tab, hosted by a FragmentTabHost that serves
 * as the root view. The tabs share state through this fragment's public methods: gears selected by
 * name, selected tags, the list being edited, and references to the tab fragments. Saving is
 * started by the floating action button. It collects details-tab input, validates the list name,
 * copies the selected gears into the list and passes it to the data supplier with this fragment as
 * callback. A successful update shows a message and navigates to the list view. The data supplier
 * and navigation controller must be set through their setters before any save.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.FabOperations;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.controllers.tabs.EditListFragmentDataTab;
import com.melvitix.software.branenia.presentation.controllers.tabs.EditListFragmentGearTab;
import com.melvitix.software.branenia.presentation.navigation.NavigateToList;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class EditListFragment extends Fragment implements OnTaskCompleted, DataHandler,
		Navigable, UserTouchController, FabOperations, DrawerListener {

	private DataSupplier datasupplier;
	private NavigationController navigationController;
	/**
	 * Fixed screen name passed to navigation result handling.
	 */
	private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.EDITLIST;

	private FragmentTabHost mTabHost;

	/**
	 * Keyed by gear name; not final because addSelectedGears swaps in the caller's map.
	 */
	private Map<String, ListGear> localGears = new HashMap<>();
	private final java.util.List<String> localTags = new ArrayList<>();

	private List currentList;

	private EditListFragmentDataTab dataTab;
	private EditListFragmentGearTab gearTab;

	/**
	 * Static, so the chosen tab is shared by all instances and outlives this fragment; -1 is
	 * ignored by decideActiveTab.
	 */
	private static int activeTab = -1;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Tabs are built only on first creation; a recreated fragment rebuilds nothing.
		if (savedInstanceState == null) {
			setHasOptionsMenu(true);
			// The arguments must hold an Integer under the active-tab key, since decideActiveTab
			// unboxes it directly.
			Bundle iconsAndTitlesExtras = getArguments();
			decideActiveTab(iconsAndTitlesExtras);
			createTabs(iconsAndTitlesExtras);
			// Must follow createTabs, because coloring reads the current tab's indicator view.
			setTabColorProperties();
			setActionbarTitle(getString(R.string.edit_list_fragment_heading));
		} else {
			Log.d("onViewCreated()", "-----Recreation not attempted");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTabHost = null;
		// clear empties the map object itself, which may be the same map a caller passed to
		// addSelectedGears.
		localTags.clear();
		localGears.clear();
		dataTab = null;
		currentList = null;
		navigationController = null;
		datasupplier = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Built from the application context; tab setup waits until createTabs.
		mTabHost = new FragmentTabHost(getActivity().getApplicationContext());
		return mTabHost;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The home menu is added only while the navigation drawer is closed; the host must be
		// MainActivity.
		if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
			inflater.inflate(R.menu.home, menu);
		}
	}

	public int getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(int activeTab) {
		EditListFragment.activeTab = activeTab;
	}

	@Override
	public NavigationController.NavigationName getNavigationName() {
		return navigationName;
	}

	private void createTabs(Bundle arguments) {

		// setup must run before any addTab call.
		mTabHost.setup(getActivity().getApplicationContext(),
				getChildFragmentManager(), R.layout.activity_main);

		// Tab tags matter: saveEditedList checks for "simple" to know the details tab is showing;
		// tab indices 0 and 1 match the listener's checks.
		mTabHost.addTab(
				mTabHost.newTabSpec("simple").setIndicator(getString(R.string.tab_heading_list_details)),
				EditListFragmentDataTab.class, arguments);
		mTabHost.addTab(
				mTabHost.newTabSpec("contacts").setIndicator(getString(R.string.tab_heading_gear)),
				EditListFragmentGearTab.class, arguments);

		if (arguments != null) {
			// Restores the shared static tab index; a -1 here is ignored by TabHost, which keeps
			// the first tab.
			mTabHost.setCurrentTab(activeTab);
		}

	}

	private void setTabColorProperties() {
		setTabLineIndicatorColorListener();
		setTabLineIndicatorColor();
		AndroidGuiUtil.setTabTitleColor(mTabHost, getActivity());
	}

	private void setTabLineIndicatorColorListener() {
		// On each switch, recolor the indicator and then act on the stored activeTab value, which
		// this listener never updates, not on the newly selected tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				EditListFragment.this.setTabLineIndicatorColor();

				if (dataTab != null && EditListFragment.this.getActiveTab() == 0) {
					//saves the edited list data as a local copy
					dataTab.saveLocalEditedList();
				} else if (gearTab != null && EditListFragment.this.getActiveTab() == 1) {
					//clears the search view
					gearTab.clearSearch();
				}
			}
		});
	}

	private void setTabLineIndicatorColor() {
		// Multiplies the accent color into the background of the indicator view for the current
		// tab.
		mTabHost.getTabWidget()
				.getChildAt(mTabHost.getCurrentTab())
				.getBackground()
				.setColorFilter(
						getResources().getColor(R.color.branenia_accent_color),
						PorterDuff.Mode.MULTIPLY);
	}

	private void decideActiveTab(Bundle bundle) {
		final int activeTab = (Integer) bundle.get(getString(R.string.bundle_active_tab));
		// A -1 leaves any earlier static value in place.
		if (activeTab != -1) {
			setActiveTab(activeTab);
		}
	}

	@Override
	public boolean backAllowed() {
		return false;
	}

	@Override
	public void performFabAction() {
		saveEditedList();
	}

	private void saveEditedList() {
		// If the details tab is showing, its fields are pulled into the list first; otherwise the
		// local copy saved on the last tab switch is used.
		if (mTabHost.getCurrentTabTag() != null && mTabHost.getCurrentTabTag().equals("simple")) {
			dataTab.gatherDataTabInformation();
		}
		// Only the list name is validated; currentList must already be set.
		if (ValidationUtil.validStringInput(currentList.getListName().toString())) {
			final Map<String, ListGear> mapToStore = new HashMap<>(getSelectedGears());
			// The list gets a new set built from a copy of the selected gears, not the live map.
			currentList.setItems(new HashSet<ListGear>(mapToStore.values()));
			// The outcome comes back later through onTaskCompleted or onTaskFailed.
			datasupplier.updateList(this, currentList);
		} else {
			AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "Please fill out all of the required fields and try again");
		}
	}

	@Override
	public void setActionbarTitle(String title) {
		AndroidGuiUtil.setActionbarTitle(title, getActivity());
	}

	@Override
	public void disableUserTouch() {
		//Not used
	}

	@Override
	public void enableUserTouch() {
		//Not used
	}

	@Override
	public void onTaskCompleted(OnTaskCompletedResult result) {
		// Acts only when handleTaskResult accepts the result for the update-list operation on this
		// screen.
		if (NavigationController.handleTaskResult(result, DataOperations.UPDATELIST,
				navigationName)) {
			AndroidGuiUtil.displayMessage(
					getActivity().getApplicationContext(),
					getString(R.string.list_successfully_updated_message),
					Toast.LENGTH_LONG);

			// The result's string form is passed as the list id to the show-list screen.
			Bundle extras = new Bundle();
			extras.putString(
					getString(R.string.bundle_id_text),
					result.getResult().toString());

			NavigateToList navigate = new NavigateToList();

			navigationController.navigateTo(NavigationController.NavigationName.SHOWLIST, navigate,
					extras);

		} else {
			Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
		}
	}

	@Override
	public void onTaskFailed(BraneniaBaseException exception) {

		Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
		Log.e(getClass().toString(), Log.getStackTraceString(exception));

		// In server mode a generic unreachable-server message is shown; otherwise the exception's
		// own message is shown.
		if (datasupplier.getServiceModeManager().getServiceMode()
				.equals(ServiceMode.SERVER)) {
			AndroidGuiUtil.displayMessage(
					getActivity().getApplicationContext(),
					getString(R.string.problem_reaching_server_message2));
		} else {
			AndroidGuiUtil.displayMessage(getActivity()
					.getApplicationContext(), exception.getMessage());
		}

	}

	@Override
	public void setDataSupplier(DataSupplier datasupplier) {
		this.datasupplier = datasupplier;
	}

	@Override
	public void setNavigationController(
			NavigationController navigationController) {
		this.navigationController = navigationController;
	}

	public void addSelectedGear(Map.Entry<String, ListGear> entry) {
		this.localGears.put(entry.getKey(), entry.getValue());
	}

	public void addSelectedGears(Map<String, ListGear> gears) {
		// Empties the current map, then adopts the caller's map by reference, so later changes to
		// it show here.
		this.localGears.clear();
		this.localGears = gears;
	}

	public void removeSelectedGear(String gearName) {
		this.localGears.remove(gearName);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, ListGear> getSelectedGears() {
		return this.localGears;
	}

	public void addSelectedTag(String tagName) {
		this.localTags.add(tagName);
	}

	public void removeSelectedTag(String tagName) {
		this.localTags.remove(tagName);
	}

	public java.util.List<String> getSelectedTags() {
		return this.localTags;
	}

	public void setCurrentList(List currentList) {
		this.currentList = currentList;
	}

	public List getCurrentList() {
		return this.currentList;
	}

	public void setGearTab(EditListFragmentGearTab gearTab) {
		this.gearTab = gearTab;
	}

	public void setDataTab(EditListFragmentDataTab dataTab) {
		this.dataTab = dataTab;
	}

	@Override
	public void onDrawerStateChanged(DrawerListener.DrawerState state) {
		// Restores this screen's title after the drawer closes, but only while the fragment is
		// visible.
		if (state.equals(DrawerListener.DrawerState.CLOSED) && this.isVisible()) {
			AndroidGuiUtil.setActionbarTitle(getString(R.string.edit_list_fragment_heading), getActivity());
		}
	}
}
