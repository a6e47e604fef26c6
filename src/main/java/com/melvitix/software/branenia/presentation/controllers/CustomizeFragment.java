/*
 * Lets the user view, add and delete their own values for six gear categories: brand, activity,
 * type, color, tag and storage location. The spinner's heading text picks the category, and the
 * list view shows that category's custom values, sorted, from the user held by the data supplier's
 * service mode manager. Adding or deleting edits a User built by duplicateUser, refreshes the list
 * adapter, and passes the edited user to dataSupplier.updateUser with this fragment as the
 * callback. onTaskCompleted and onTaskFailed then report the outcome. setDataSupplier and
 * setNavigationController must run before onViewCreated and before the context menu is used,
 * because both fields are read there without null checks.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.GearActivity;
import se.branenia.common.business.enumerations.GearBrand;
import se.branenia.common.business.enumerations.GearColor;
import se.branenia.common.business.enumerations.GearType;
import se.branenia.common.business.enumerations.BraneniaTag;
import se.branenia.common.business.enumerations.StorageLocation;
import se.branenia.common.exception.BraneniaBaseException;

/**
 * Fragment that handles the customize layout screen
 */
public class CustomizeFragment extends Fragment implements OnTaskCompleted, DataHandler,
        Navigable, UserTouchController, DrawerListener {

    /**
     * These headings are the spinner labels and also the switch keys in every method below,
     * compared against the spinner's trimmed text, so editing one label changes which branch
     * matches; CUSTOM_TAG_HEADING also decides which input skips capitalization.
     */
    private static final String BRAND_HEADING = "Brand (e.g. Marmot)";
    private static final String ACTIVITY_HEADING = "Activity (e.g. Running)";
    private static final String TYPE_HEADING = "Type (e.g. Backpack)";
    private static final String COLOR_HEADING = "Color (e.g. Metallic)";
    private static final String CUSTOM_TAG_HEADING = "Tag (e.g. Cold)";
    private static final String STORAGE_LOCATION_HEADING = "Storage location (e.g. Attic)";

    /**
     * Null until setNavigationController is called; supplies the delete-confirmation setting and
     * enables or disables the floating action button.
     */
    private NavigationController navigationController;
    /**
     * Holds the current user for reads, and receives updated users through updateUser.
     */
    private DataSupplier dataSupplier;
    /**
     * Passed to NavigationController.handleTaskResult so that update results are checked against
     * this screen.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWCUSTOMIZE;

    public CustomizeFragment() {
    }

    // handles fragment creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.customize_fragment, container, false);

        // The default context menu is registered on the custom values list only on first creation;
        // on recreation the step is skipped and only logged.
        if (savedInstanceState == null) {
            AndroidGuiUtil.registerViewForDefaultContextMenu(this, view, R.id.custom_types_list);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        return view;
    }

    // Sets the navigation controller, used for changing fragment
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    // Sets up the spinner, the list view and the add button
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The same first-creation guard applies, so on recreation no spinner entries, adapter or
        // listeners are set up by this method.
        if (savedInstanceState == null) {
            // Without this call onCreateOptionsMenu would not be invoked for this fragment.
            setHasOptionsMenu(true);
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            setActionbarTitle(getString(R.string.customize_fragment_heading));

            // Populates spinner
            MaterialSpinner materialSpinner = view.findViewById(R.id.spinnerWithCustomizeTypes);
            // The order added here is the order the categories appear in the spinner.
            List<String> list = new ArrayList<String>();
            list.add(BRAND_HEADING);
            list.add(ACTIVITY_HEADING);
            list.add(TYPE_HEADING);
            list.add(COLOR_HEADING);
            list.add(CUSTOM_TAG_HEADING);
            list.add(STORAGE_LOCATION_HEADING);
            AndroidGuiUtil.populateSpinner(materialSpinner, getActivity().getApplicationContext(), list);

            // Sets the list view adapter and populates it with the items of the selected spinner type
            ListView listView = getActivity().findViewById(R.id.custom_types_list);
            // The adapter starts empty and must be set on the list view before the next call,
            // because addSelectedTypeToListview casts and clears the adapter it finds there.
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_list_item_1);
            listView.setAdapter(adapter);
            // Fills the list for whichever heading the spinner shows at this point; the trim keeps
            // the text equal to the heading constants.
            addSelectedTypeToListview(((MaterialSpinner) getActivity().findViewById(R.id.spinnerWithCustomizeTypes)).getText().toString().trim());

            // Despite the name, this only attaches the selection listener; the entries were added
            // above.
            populateSpinnerAndSetListener();
            setAddCustomTypeButtonListener();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    /**
     * The home menu is inflated only while the navigation drawer is closed, so its actions are
     * hidden while the drawer is open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Boolean isNavigationOpen = ((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen();
        if (!isNavigationOpen) inflater.inflate(R.menu.home, menu);
    }

    /**
     * Handles when the add button is clicked
     */
    private void setAddCustomTypeButtonListener() {
        Button addCustomTypeButton = getActivity().findViewById(R.id.buttonAddCustomType);
        addCustomTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The category is read when the button is clicked, so the value goes into
                // whichever list is currently selected.
                String typeListName = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerWithCustomizeTypes)).getText().toString().trim();
                ArrayAdapter<String> adapter = getAdapter();

                EditText editTextCustomize = getActivity().findViewById(R.id.editTextAddCustomType);
                String editTextValue = editTextCustomize.getText().toString().trim();

                // Validation gets the adapter, i.e. the values currently listed; when it fails,
                // the "at least two characters" message is shown and nothing is stored.
                if (ValidationUtil.validCustomType(editTextValue.trim(), adapter))
                {
                    addCustomData(typeListName, editTextValue);
                    // The input is cleared only after a value passed validation.
                    editTextCustomize.getText().clear();
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), getContext().getString(R.string.add_atleast_two_characters));
                }
            }
        });
    }

    /**
     * Populates the spinner and adds a listener that knows which spinner entry that is clicked
     */
    private void populateSpinnerAndSetListener() {
        MaterialSpinner spinner = getActivity().findViewById(R.id.spinnerWithCustomizeTypes);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // item is the selected heading; addSelectedTypeToListview switches on its
                // toString().
                addSelectedTypeToListview(item);
            }
        });
    }

    /**
     * Add the selected type in the spinner and adds it to the list view. This method handles the
     * population of the list view when the user switches between item types (brands, activities etc.)
     *
     * @param item - The name of the list the user wishes to view
     */
    private void addSelectedTypeToListview(Object item) {
        ListView lv = getActivity().findViewById(R.id.custom_types_list);
        ArrayAdapter<String> listViewAdapter = (ArrayAdapter<String>) lv.getAdapter();
        // Clearing first makes a category switch replace the list instead of appending to it; if
        // the text matches no heading, the list stays empty.
        listViewAdapter.clear();
        List<String> arrayListAdapter;

        switch(item.toString()) {
            case BRAND_HEADING:
                // Sorting is done on a new ArrayList, so the user's own collection is not
                // reordered.
                arrayListAdapter = new ArrayList<>(dataSupplier.getServiceModeManager().getUser().getCustomBrands());
                Collections.sort(arrayListAdapter);
                listViewAdapter.addAll(arrayListAdapter);
                break;
            case ACTIVITY_HEADING:
                arrayListAdapter = new ArrayList<>(dataSupplier.getServiceModeManager().getUser().getCustomActivities());
                Collections.sort(arrayListAdapter);
                listViewAdapter.addAll(arrayListAdapter);
                break;
            case TYPE_HEADING:
                arrayListAdapter = new ArrayList<>(dataSupplier.getServiceModeManager().getUser().getCustomTypes());
                Collections.sort(arrayListAdapter);
                listViewAdapter.addAll(arrayListAdapter);
                break;
            case COLOR_HEADING:
                arrayListAdapter = new ArrayList<>(dataSupplier.getServiceModeManager().getUser().getCustomColors());
                Collections.sort(arrayListAdapter);
                listViewAdapter.addAll(arrayListAdapter);
                break;
            case CUSTOM_TAG_HEADING:
                // Tags are displayed with a hash tag added by addHashTag; deleteCustomType strips
                // it again before removing the tag from the user.
                arrayListAdapter = new ArrayList<>(AndroidGuiUtil.addHashTag(dataSupplier.getServiceModeManager().getUser().getCustomTags()));
                Collections.sort(arrayListAdapter);
                listViewAdapter.addAll(arrayListAdapter);
                break;
            case STORAGE_LOCATION_HEADING:
                arrayListAdapter = new ArrayList<>(dataSupplier.getServiceModeManager().getUser().getCustomStorageLocations());
                Collections.sort(arrayListAdapter);
                listViewAdapter.addAll(arrayListAdapter);
                break;
        }
    }

    /**
     * Handles the logic for adding custom types entered by the user
     *
     *@param spinnerTypeTitle - The Title of spinner for mapping over to correct list in Data supplier
     * @param customData - Custom data to add to intended custom list */
    private void addCustomData(String spinnerTypeTitle, String customData) {
        // Changes are made on a User built by duplicateUser, which is the object later sent to
        // updateUser.
        User user = duplicateUser(dataSupplier.getServiceModeManager().getUser());
        // Stays empty unless a value was actually added; the size check after the switch uses this
        // to skip the refresh and the update.
        List<String> customList = new ArrayList<>();
        // Non-tag values are normalized to one capital followed by lowercase, e.g. "mARMOT"
        // becomes "Marmot"; tags are kept as typed. substring(0, 1) needs at least one character
        // here.
        if (!Objects.equals(spinnerTypeTitle, CUSTOM_TAG_HEADING))
            customData = customData.substring(0, 1).toUpperCase() + customData.substring(1).toLowerCase();

        // Every branch follows the same pattern: look for duplicates, add on success, and show
        // "already exists" otherwise.
        switch(spinnerTypeTitle) {
            case BRAND_HEADING:
                // The duplicate check covers the user's custom values plus the built-in
                // presentation names. contains() is case-sensitive, so it relies on the
                // normalization above to catch differently cased duplicates.
                List<String> tempList = new ArrayList<>(user.getCustomBrands());
                tempList.addAll(GearBrand.getAllPresentationNames());
                if (!tempList.contains(customData)) {
                    user.addCustomBrand(customData);
                    customList = new ArrayList<>(user.getCustomBrands());
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), "The item already exists", Toast.LENGTH_SHORT);
                }
                break;
            case ACTIVITY_HEADING:
                tempList = new ArrayList<>(user.getCustomActivities());
                tempList.addAll(GearActivity.getAllPresentationNames());
                if (!tempList.contains(customData)) {
                    user.addCustomActivity(customData);
                    customList = new ArrayList<>(user.getCustomActivities());
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), "The item already exists", Toast.LENGTH_SHORT);
                }
                break;
            case TYPE_HEADING:
                tempList = new ArrayList<>(user.getCustomTypes());
                tempList.addAll(GearType.getAllPresentationNames());
                if (!tempList.contains(customData)) {
                user.addCustomType(customData);
                customList = new ArrayList<>(user.getCustomTypes());
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), "The item already exists", Toast.LENGTH_SHORT);
                }
                break;
            case COLOR_HEADING:
                tempList = new ArrayList<>(user.getCustomColors());
                tempList.addAll(GearColor.getAllPresentationNames());
                if (!tempList.contains(customData)) {
                user.addCustomColor(customData);
                customList = new ArrayList<>(user.getCustomColors());
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), "The item already exists", Toast.LENGTH_SHORT);
                }
                break;
            case CUSTOM_TAG_HEADING:
                // Tag values are compared without the hash tag, which is only added for display.
                tempList = new ArrayList<>(user.getCustomTags());
                tempList.addAll(BraneniaTag.getAllPresentationNames());
                if (!tempList.contains(customData)) {
                    // The tag is stored as typed, and the displayed list gets hash tags via
                    // addHashTag.
                    user.addCustomTag(customData);
                    // addHashTag returns a new list, which is sorted in place below.
                    customList = AndroidGuiUtil.addHashTag(user.getCustomTags());
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), "The item already exists", Toast.LENGTH_SHORT);
                }
                break;
            case STORAGE_LOCATION_HEADING:
                tempList = new ArrayList<>(user.getCustomStorageLocations());
                tempList.addAll(StorageLocation.getAllPresentationNames());
                if (!tempList.contains(customData)) {
                    user.addCustomStorageLocation(customData);
                    customList = new ArrayList<>(user.getCustomStorageLocations());
                } else {
                    AndroidGuiUtil.displayMessage(getContext(), "The item already exists", Toast.LENGTH_SHORT);
                }
                break;
        }

            // Only on a successful add is the adapter replaced with the full sorted category list
            // and the user update issued. The "Custom item added" message appears right after
            // updateUser is called, and failures are reported separately through onTaskCompleted
            // or onTaskFailed.
            if (customList.size() > 0) {
            ArrayAdapter<String> adapter = getAdapter();
            adapter.clear();
            Collections.sort(customList);
            adapter.addAll(customList);
                dataSupplier.updateUser(this, user);
                AndroidGuiUtil.displayMessage(getContext(), "Custom item added");
        }

    }

    /**
     * Returns a string adapter
     */
    private ArrayAdapter<String> getAdapter() {
        // Relies on the ArrayAdapter set in onViewCreated; the cast fails if a different adapter
        // type is installed.
        ListView listView = getActivity().findViewById(R.id.custom_types_list);
        return (ArrayAdapter<String>) listView.getAdapter();
    }

    /**
     * Creates a new user object holding the values of the given user
     * @param user the user to copy
     */
    private User duplicateUser(User user) {
        // Copies field by field through the setters; any User field not listed here is left at the
        // new object's default in the copy that is sent to updateUser.
        User newUser = new User();
        newUser.setCreationDate(user.getCreationDate());
        newUser.setBraneniaLists(user.getBraneniaLists());
        newUser.setGears(user.getGears());
        newUser.setImage(user.getImage());
        newUser.setPackingList(user.getPackingList());
        newUser.setPassword(user.getPassword());
        newUser.setSharedListMap(user.getSharedListMap());
        newUser.setUserId(user.getUserId());
        newUser.setUserName(user.getUserName());
        newUser.setCustomActivities(user.getCustomActivities());
        newUser.setCustomBrands(user.getCustomBrands());
        newUser.setCustomColors(user.getCustomColors());
        newUser.setCustomTypes(user.getCustomTypes());
        newUser.setCustomTags(user.getCustomTags());
        newUser.setCustomStorageLocations(user.getCustomStorageLocations());
        return newUser;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds the app's standard context menu entries; only the delete entry is handled in
        // onContextItemSelected.
        AndroidGuiUtil.createBraneniaStandardContextMenu(menu, v);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Touch is disabled before the menu item is checked; each delete path, including both
        // dialog buttons, re-enables it.
        disableUserTouch();
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The delete action is recognized by comparing the item title with the delete_title
        // string.
        if (item.getTitle().equals(getString(R.string.delete_title))) {
            // When the delete-confirmation setting is on, the delete runs only from the dialog's
            // confirm button; otherwise it runs immediately.
            if (navigationController.getDeleteConfirmation()) {
                DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // info is captured as final from the context menu selection, so the item
                        // deleted is the one long-pressed, even after the dialog delay.
                        deleteCustomType(info);
                        enableUserTouch();
                        AndroidGuiUtil.displayMessage(getContext(), "Custom item deleted");
                    }
                };
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        enableUserTouch();
                    }
                };
                AndroidGuiUtil.createConfirmationDialog(
                        getActivity().getResources().getString(R.string.confirm),
                        getActivity().getResources().getString(R.string.deletecustomtype),
                        getActivity(), true, onConfirm, cancel).show();
            } else {
                deleteCustomType(info);
                enableUserTouch();
            }
            // Returning true marks the delete selection as handled.
            return true;
        }
        // Other menu items are not handled here and are passed on by returning false.
        return false;
    }

    /**
     * Handles custom type deletion
     * @param info Context menu specifics
     */
    private void deleteCustomType(AdapterView.AdapterContextMenuInfo info) {
        int listPosition = info.position;
        ListView lv = getActivity().findViewById(R.id.custom_types_list);
        // The displayed string is read before removal, because it is both the adapter key and the
        // value removed from the user.
        String value = (String) lv.getItemAtPosition(listPosition);
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) lv.getAdapter();
        // The row is removed from the adapter first, then from the duplicated user, so the list
        // updates without waiting for the stored user.
        adapter.remove(value);
        adapter.notifyDataSetChanged();

        User user = duplicateUser(dataSupplier.getServiceModeManager().getUser());
        // The category comes from the spinner text at deletion time, which is the category whose
        // list was shown and long-pressed.
        String listName = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerWithCustomizeTypes)).getText().toString().trim();
        switch(listName)
        {
            case BRAND_HEADING:
                user.removeCustomBrand(value);
                break;
            case ACTIVITY_HEADING:
                user.removeCustomActivity(value);
                break;
            case TYPE_HEADING:
                user.removeCustomType(value);
                break;
            case COLOR_HEADING:
                user.removeCustomColor(value);
                break;
            case CUSTOM_TAG_HEADING:
                // Displayed tags carry a hash tag, so it is removed to match the stored tag value.
                user.removeCustomTag(AndroidGuiUtil.removeHashTag(value));
                break;
            case STORAGE_LOCATION_HEADING:
                user.removeCustomStorageLocation(value);
                break;
        }

        // The user without the value goes to updateUser, and the result comes back through
        // onTaskCompleted or onTaskFailed.
        dataSupplier.updateUser(this, user);
        AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), value, getString(R.string.deleted_action_complete_message));
    }

    @Override
    public boolean backAllowed() {
        // Always false, so back navigation is not allowed from this screen.
        return false;
    }

    @Override
    public void setActionbarTitle(String title) {
        AndroidGuiUtil.setActionbarTitle(title, getActivity());
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void disableUserTouch() {
        // Disables the floating action button and the root layout while a context menu action or
        // confirmation dialog is pending.
        navigationController.disableFab();
        LinearLayout linearLayout = getActivity().findViewById(R.id.customize_types_root);
        linearLayout.setEnabled(false);
    }

    @Override
    public void enableUserTouch() {
        // Reverses disableUserTouch; called from each delete path in onContextItemSelected.
        navigationController.enableFab();
        LinearLayout linearLayout = getActivity().findViewById(R.id.customize_types_root);
        linearLayout.setEnabled(true);
    }

    @Override
    public void onDrawerStateChanged(DrawerListener.DrawerState navigationFragmentState) {
        // The heading is reset only when the drawer has closed and this fragment is visible, so a
        // hidden fragment does not change the title.
        if (navigationFragmentState.equals(DrawerListener.DrawerState.CLOSED) && isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.customize_fragment_heading), getActivity());
        }
    }

    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // handleTaskResult checks the result against the UPDATEUSER operation for this screen; on
        // success only a log entry is written.
        if (NavigationController.handleTaskResult(result, DataOperations.UPDATEUSER, navigationName)) {
            Log.i(getClass().toString(), getString(R.string.updated_user));
        } else {
            // On any other result, the operation is logged and a failure message is shown to the
            // user.
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " " +
                    getContext().getString(R.string.result_type) + " " + result.getOperation());
            AndroidGuiUtil.displayMessage(getContext(), getContext().getString(R.string.failed_to_add_custom_type));
        }
    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        // Any exception from the data task is reported with one generic message; the exception
        // itself is not logged here.
        AndroidGuiUtil.displayMessage(getContext(), getContext().getString(R.string.could_not_add_custom_item));
    }

}
