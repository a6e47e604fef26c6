/*
 * Displays one gear item, fetched by the id in the fragment arguments, and lets the user delete
 * it, add it to one of their lists, or open its image enlarged. Every request goes to the data
 * supplier with this fragment as the callback. onTaskCompleted dispatches on the operation:
 * GETGEAR fills the views, GETLISTS opens a list-picking popup, and DELETEGEAR navigates to the
 * all-gear screen. The data supplier and navigation controller must be set through their setters
 * before onCreateView, which requests the gear straight away. The gear, userLists and listGear
 * fields carry state between menu handlers, dialogs and the asynchronous results.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToEnlargedImage;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllGear;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.ListUtil;

public class ShowGearFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController,
        DrawerListener {
    /**
     * Stays null until a GETGEAR result with at least one element arrives; the image click and the
     * drawer-title update check it before use.
     */
    private Gear gear;
    private DataSupplier datasupplier;
    private NavigationController navigationController;
    /**
     * Extra pixels handed to setListViewHeightBasedOnChildren when the tag list is sized.
     */
    private final int listViewMargin = 25;
    /**
     * A new adapter replaces this one each time the tags are shown.
     */
    private ArrayAdapter<String> adapter = null;
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWGEAR;
    /**
     * Replaced by each GETLISTS result and searched by name when the user taps a list in the
     * popup.
     */
    private ArrayList<List> userLists = null;
    /**
     * Entry waiting to be added. It is built before the lists are requested and read when a list
     * is tapped. It is reset to null on cancel or when the gear is already on the chosen list.
     */
    private ListGear listGear = null;

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a fresh creation registers the drawer listener and requests the gear; on recreation
        // the layout is inflated with no data request.
        if (savedInstanceState == null) {
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);

            // The arguments must be non-null and hold the id under the key from the bundle_id_text
            // string resource.
            String gearid = getArguments().getString(getString(R.string.bundle_id_text));

            datasupplier.getGear(this, gearid);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        return inflater.inflate(R.layout.show_gear_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            // Touch stays disabled from here until the GETGEAR result calls enableUserTouch.
            disableUserTouch();
            setGearImageButtonListener();
                AndroidGuiUtil.scrollTheViewToTop((ScrollView) view.findViewById(R.id.show_gear_scrollView));
            AndroidGuiUtil.handleTopMargin(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()), getActivity(), R.id.show_image_button, 10);

        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the navigation drawer is open no items are added, so the gear actions are hidden.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.showgearmenu, menu);
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The actions need the loaded gear. Until the GETGEAR result brings it, or after a failed
        // load, the items do nothing.
        if (gear == null) {
            return super.onOptionsItemSelected(item);
        }
        // Items are matched by their title text against string resources, so a title that differs
        // from its resource matches no branch.
        if (getString(R.string.delete_gear_title).equals(item.getTitle())) {
            // The navigation controller's setting decides whether a confirmation dialog comes
            // before the delete request.
            if (navigationController.getDeleteConfirmation()) {
                showAndHandleConfirmationDialog();
            } else {
                deleteItem();
            }
        } else if (getString(R.string.add_to_list_title).equals(item.getTitle())) {
            // Quantity items first ask for an amount; other gear gets quantity 1. Both paths set
            // listGear before getLists, whose GETLISTS result opens the list popup.
            if (gear.isQuantityItem()) {
                showQuantityItemDialog(gear);
            } else {
                listGear = new ListGear();
                listGear.setQuantity(1);
                listGear.setGear(gear);
                datasupplier.getLists(this);
            }
        } else if (getString(R.string.show_gear_image_title).equals(item.getTitle())) {
            showFullScreenImage();
        }


        return super.onOptionsItemSelected(item);
    }

    private void showFullScreenImage() {
        Bundle args = new Bundle();
        // The id goes under the literal key "id", unlike the resource key read in onCreateView.
        args.putString("id", gear.getGearId());
        NavigateToEnlargedImage navigateTo = new NavigateToEnlargedImage();
        navigationController.navigateTo(NavigationController.NavigationName.SHOWIMAGE, navigateTo, args);
    }

    private void showQuantityItemDialog(Gear gear) {
        final NumberPicker numberpicker = new NumberPicker(getActivity());
        // Allowed amounts run from 1 to 10.
        numberpicker.setMaxValue(10);
        numberpicker.setMinValue(1);
        AlertDialog.Builder quantityItemDialog = AndroidGuiUtil.createQuantityItemDialog(getActivity(), gear);
        quantityItemDialog.setPositiveButton(getString(R.string.CofirmText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface confirmationDialog, int id) {
                // The amount comes from the view with id numberpicker inside the shown dialog.
                // requireNonNull throws if the dialog built by createQuantityItemDialog has no
                // such view.
                int amount = Objects.requireNonNull((NumberPicker) ((AlertDialog) confirmationDialog)
                        .findViewById(R.id.numberpicker))
                        .getValue();
                listGear = new ListGear();
                listGear.setQuantity(amount);
                listGear.setGear(gear);
                datasupplier.getLists(ShowGearFragment.this);
            }
        });

        // Cancelling clears listGear so no half-built entry is left for a later list tap.
        quantityItemDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface cancelDialog, int id) {
                cancelDialog.cancel();
                listGear = null;
            }
        });
        quantityItemDialog.show();
    }

    private void showAndHandleConfirmationDialog() {
        DialogInterface.OnClickListener delete = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The dialog is closed before the delete request is sent.
                dialog.cancel();
                deleteItem();
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        // Builds the dialog from the confirm title and the deletegear message, with the delete and
        // cancel listeners attached.
        AndroidGuiUtil.createConfirmationDialog(
                getActivity().getResources().getString(R.string.confirm),
                getActivity().getResources().getString(R.string.deletegear),
                getActivity(), true, delete, cancel).show();
    }

    /**
     * The local image file is removed only once the DELETEGEAR result arrives, so a failed delete
     * keeps the image of the gear that still exists.
     */
    private void deleteItem() {
        datasupplier.deleteGear(this, gear.getGearId());
    }

    private void setGearImageButtonListener() {
        // The button is looked up through the activity, so this must run after the layout is
        // attached, as it does from onViewCreated.
        ImageButton gearimage = getActivity().findViewById(R.id.show_image_button);
        gearimage.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Until the gear has loaded there is no image to show.
                                             if (gear != null) {
                                                 showFullScreenImage();
                                             }
                                         }
                                     }

        );

    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // The operations are tried in turn (GETGEAR, GETLISTS, DELETEGEAR); a result that matches
        // none of them is only logged.
        if (NavigationController.handleTaskResult(result, DataOperations.GETGEAR, navigationName)) {
            ArrayList<Gear> gears = (ArrayList<Gear>) result.getResult();
            // An empty result leaves gear null and the views unfilled, yet touch is still
            // re-enabled below.
            if (gears.size() > 0) {
                gear = gears.get(0);
                populateGUIWithGearData(gear);

            }
            enableUserTouch();

        } else if (NavigationController.handleTaskResult(result, DataOperations.GETLISTS, navigationName)) {
            userLists = (ArrayList<List>) result.getResult();

            // The popup is created, sized and filled with the lists before the item listener is
            // attached to its list view.
            PopupWindow popupWindow = AndroidGuiUtil.createPopupWindowWithLists(getActivity().getLayoutInflater());
            AndroidGuiUtil.setPopupSize(popupWindow, getActivity());
            AndroidGuiUtil.showAddListPopupWindow(userLists, popupWindow, getActivity());
            setPopupWindowListViewListener(popupWindow);

        } else if (NavigationController.handleTaskResult(result, DataOperations.DELETEGEAR, navigationName)) {
            // gear must still be set here, because its image and name are used after the delete.
            datasupplier.deleteLocalGearImageFile(gear.getImage().toString(), gear);
            AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), gear.getName(), " was successfully deleted!");

            // Navigates to the all-gear screen with no arguments once the delete is reported done.
            NavigateToShowAllGear navigateTo = new NavigateToShowAllGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS,
                    navigateTo, null);

        } else {
            // The error text includes the unmatched operation so the log shows which result went
            // unhandled.
            String error = getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation();
            Log.e(getClass().toString(), error);
        }
    }

    private void setPopupWindowListViewListener(PopupWindow popupWindow) {
        ListView listView = popupWindow.getContentView().findViewById(R.id.select_list_listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tapped row's text is the list name; it is looked up in a set copy of
                // userLists.
                String listName = ((TextView) view).getText().toString();
                List tmpList = ListUtil.getListItemFromName(listName, new HashSet<>(userLists));
                // If no list matches the name, nothing is added, but the popup is still closed
                // below.
                if (tmpList != null) {

                    try {
                        // A BraneniaAddException from addItem is reported as the gear already
                        // being on the list. On success the confirmation is shown right after
                        // updateList is called, before any result for that update comes back.
                        tmpList.addItem(listGear);
                        datasupplier.updateList(ShowGearFragment.this, tmpList);
                        AndroidGuiUtil.displayMessage(getActivity().
                                        getApplicationContext(),
                                gear.getName() + " was added to the list " + tmpList.getListName(), Toast.LENGTH_LONG);
                    } catch (BraneniaAddException e) {
                        Log.e("Exception", e.getMessage());
                        AndroidGuiUtil.displayMessage(getActivity(),
                                "The gear is already added to this list, ignoring...", Toast.LENGTH_LONG);
                        listGear = null;
                    }
                }
                // On every tap, whether or not anything was added, the background is undimmed and
                // the popup dismissed.
                AndroidGuiUtil.undimBackground((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
                popupWindow.dismiss();
            }
        });
    }

    private void populateGUIWithGearData(Gear gear) {
        TextView gear_type = getActivity().findViewById(R.id.textView_ShowGear_Type);
        TextView gear_brand = getActivity().findViewById(R.id.textView_ShowGear_Brand);
        TextView gear_weight = getActivity().findViewById(R.id.textView_ShowGear_Weight);
        TextView gear_color = getActivity().findViewById(R.id.textView_ShowGear_Color);
        TextView gear_id = getActivity().findViewById(R.id.textView_ShowGear_id);
        TextView gear_storage = getActivity().findViewById(R.id.textView_ShowGear_storage);
        Switch gear_shared = getActivity().findViewById(R.id.textView_ShowGear_shared);
        ImageButton gear_image = getActivity().findViewById(R.id.show_image_button);

        TextView gear_description = getActivity().findViewById(R.id.gear_description);
        TextView gear_year = getActivity().findViewById(R.id.textView_ShowGear_Year);
        Switch gear_quantityitem = getActivity().findViewById(R.id.switch_ShowGear_quantityItem);

        // The image is loaded before the text fields are set.
        setGearImage(gear, gear_image);

        gear_type.setText(gear.getType());
        gear_brand.setText(gear.getBrand());
        // A weight of 0 is treated as unset and leaves the field as the layout defines it.
        if (gear.getWeight() != 0) {
            gear_weight.setText(String.valueOf(gear.getWeight()));
        }
        gear_color.setText(gear.getColor());
        gear_id.setText(gear.getGearId());
        gear_storage.setText(gear.getStorageLocation());
        // The gear name becomes the action bar title; onDrawerStateChanged sets it again when the
        // drawer closes.
        setActionbarTitle(gear.getName());

        gear_description.setText(gear.getDescription());
        setGearReleaseYear(gear, gear_year);
        gear_quantityitem.setChecked(gear.isQuantityItem());
        gear_shared.setChecked(gear.isShared());

        setGearTags(gear);
    }

    private void setGearTags(Gear gear) {
        // The tags are copied and sorted in natural String order, which is case-sensitive. For
        // example, "tent" and "Axe" sort as "Axe", "tent", and "Tent" would come before "axe".
        ArrayList<String> listOfTags = new ArrayList<>(gear.getTags());
        Collections.sort(listOfTags);

        adapter = new ArrayAdapter<>(getActivity().getLayoutInflater().getContext(), android.R.layout.simple_list_item_1, listOfTags);
        ListView tagView = getActivity().findViewById(R.id.listView_ShowGears_Tags);
        tagView.setAdapter(adapter);
        // The list view's height is computed from its rows plus listViewMargin (25).
        AndroidGuiUtil.setListViewHeightBasedOnChildren(tagView, listViewMargin);
        adapter.notifyDataSetChanged();
    }

    private void setGearReleaseYear(Gear gear, TextView gear_year) {
        // As with weight, a release year of 0 leaves the year field untouched.
        if (gear.getReleaseYear() != 0) {
            gear_year.setText(String.valueOf(gear.getReleaseYear()));
        }
    }

    private void setGearImage(Gear gear, ImageButton gearImage) {
        // The gear's image value is treated as a local file path and turned into a file URI for
        // Glide.
        Uri url = Uri.fromFile(new File(gear.getImage()));
        ImageUtil.loadImageFromFileSystemWithGlide(getActivity().getApplicationContext(),
                url, gearImage);
    }

    @Override
    public void onTaskFailed(BraneniaBaseException exception) {
        // The message and the full stack trace are logged as two separate error entries.
        String logMessage = getString(R.string.ontaskfailed_log_message);
        Log.e(getClass().toString(), logMessage);
        Log.e(getClass().toString(), Log.getStackTraceString(exception));

        // In SERVER mode the user is told the server could not be reached; in any other mode they
        // get a general data-retrieval message.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_retrivering_data_message));
        }
    }

    @Override
    public void setActionbarTitle(String aTitle) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(aTitle);
    }

    @Override
    public void setDataSupplier(DataSupplier aDatasupplier) {
        // Must be injected before onCreateView, which calls the supplier at once.
        datasupplier = aDatasupplier;
    }

    @Override
    public void setNavigationController(NavigationController aNavigationController) {
        // Required by the menu actions, the touch control and all navigation.
        navigationController = aNavigationController;
    }

    @Override
    public void disableUserTouch() {
        // Disabling touch here only disables the floating action button through the navigation
        // controller.
        navigationController.disableFab();
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
    }

    @Override
    public void onDrawerStateChanged(DrawerState aDrawerstate) {
        // Restores the gear name as the title when the drawer closes, but only if this fragment is
        // visible and the gear has loaded.
        if (aDrawerstate.equals(DrawerState.CLOSED) && isVisible()) {
            if (gear != null) {
                setActionbarTitle(gear.getName());
            }
        }
    }

    @Override
    public boolean backAllowed() {
        // Back navigation is always allowed from this screen.
        return true;
    }
}
