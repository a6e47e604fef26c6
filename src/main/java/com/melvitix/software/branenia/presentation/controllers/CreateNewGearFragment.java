/*
 * Lets the user fill in a form for a new piece of gear, optionally prefilled from a template, and
 * sends it to the data layer for creation. onViewCreated hides the content and wires the
 * listeners. It shows either a previously picked image or the default one, and fills the spinners
 * from built-in enum names plus the user's custom values. If the arguments carry a template id, it
 * also requests that template, whose values are applied in onTaskCompleted. The FAB action reads
 * the form into a Gear, validates it, attaches an image and calls createGear; a successful result
 * navigates to the all-gear list. setNavigationController and setDataSupplier must run before
 * onViewCreated, because setup calls into both, and the static selectedfile is shared by every
 * instance until it is cleared.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.FabOperations;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToSearchTemplate;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllGear;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.GearBrand;
import se.branenia.common.business.enumerations.GearColor;
import se.branenia.common.business.enumerations.GearType;
import se.branenia.common.business.enumerations.BraneniaTag;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.business.enumerations.StorageLocation;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.GearUtil;

public class CreateNewGearFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, FabOperations, DrawerListener {

    /**
     * URI of the image picked in the gallery chooser, kept static so a later instance can show it
     * again. onActivityResult sets it; it is cleared on view destruction, after a creation
     * request, when loading the image fails and when a template is applied.
     */
    private static Uri selectedfile;
    /**
     * Matched against each task result in onTaskCompleted so only results addressed to this screen
     * are acted on, and returned by getNavigationName.
     */
    private final NavigationName navigationName = NavigationName.CREATENEWGEAR;
    /**
     * Passed unchanged to the tag, custom-tag and top-margin helpers in AndroidGuiUtil.
     */
    private final int margin = 10;
    private NavigationController navigationController;
    private DataSupplier datasupplier;
    /**
     * Kept from onCreateView so initTags can take a context from it; set to null when the view is
     * destroyed.
     */
    private LayoutInflater inflater;

    /**
     * File path of the image of the applied template; addImageToGear uses it when no image was
     * picked.
     */
    private String templateImage = null;
    /**
     * Copied into the set of already existing tag names handed to the custom-tag listener, and
     * added to the user by updateUsersGlobalCustomTags.
     */
    private final Set<String> localCustomTags = new HashSet<>();

    // Clears fields, including the static selected file.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        templateImage = null;
        inflater = null;
        selectedfile = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View createGearView = inflater.inflate(R.layout.create_new_gear_fragment, container, false);
        this.inflater = inflater;
        return createGearView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup runs only on a fresh creation; with a saved state none of the listeners, spinners
        // or image are set up and only a debug line is logged.
        if (savedInstanceState == null) {
            // Hides the content root and disables the FAB until enableUserTouch below, so the form
            // is not shown half built; this needs navigationController to be set already.
            disableUserTouch();
            setHasOptionsMenu(true);
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            setActionbarTitle(getString(R.string.create_new_gear_fragment_heading));
            setListeners();
            // A picked file left in the static field by an earlier instance is shown again;
            // otherwise the button gets the default gear image.
            if (selectedfile == null) {
                setAddDefaultImage();
            } else {
                setSelectedImageOnImageButton();
            }
            // loadTemplate both starts the template request and reports whether one was made, so
            // the enum defaults are selected only when no template will fill the spinners.
            populateSpinners(view, !loadTemplate());
            // Enables the long-press context menu on the tags list, whose delete entry is handled
            // in onContextItemSelected.
            AndroidGuiUtil.registerViewForDefaultContextMenu(this, view, R.id.listView_CreateGear_Tags);
            setSharedSwitchVisibleOrNot();
            enableUserTouch();
            // Scrolling and margin handling run last, after the content has been made visible
            // again.
            setViewPositionAndTopMargin(view);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    /**
     * This method scrolls the view up to defined position, and sets defined top margin to an
     * imageView.
     *
     * @param frameLayout view defined.
     */
    private void setViewPositionAndTopMargin(View frameLayout) {
        ScrollView createGearScrollView = frameLayout.findViewById(R.id.create_new_gear_scrollview);
        // The default shared preferences are handed to handleTopMargin together with the margin
        // value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        AndroidGuiUtil.scrollTheViewToTop(createGearScrollView);
        AndroidGuiUtil.handleTopMargin(prefs, getActivity(),R.id.select_image_button, margin);
    }

    private void setListeners() {
        // Both tag listeners receive the same tags ListView, so built-in and custom tags land in
        // one list; initTags runs last and gives that list its initial empty adapter.
        setCustomTagButtonListener(setTagButtonListener());
        // getView() is not null here because setListeners is only called from onViewCreated.
        setAddImageButtonListener(getView());
        createAttributeInfoListeners(getView());
        initTags();
    }

    @Override
    public NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Template and web-search actions are offered only while the navigation drawer is closed.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.creategearmenu, menu);
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the search screen with a bundle marking the search as one for gear; loadTemplate
        // reads a template id under bundle_id_text from this fragment's arguments.
        if (id == R.id.action_use_template) {
            Bundle args = new Bundle();
            args.putString(getString(R.string.bundle_type_text), getString(R.string.bundle_gear_text));
            NavigateToSearchTemplate navigateToSearchTemplate = new NavigateToSearchTemplate();
            navigationController.navigateTo(NavigationName.SHOWSEARCH, navigateToSearchTemplate, args);
        }

        // Uses the current name as a web search query; Uri.encode percent-encodes it, so a name
        // "Tent 2p" becomes the query "Tent%202p".
        if (id == R.id.search_web) {
            EditText searchFromNameText = getActivity().findViewById(R.id.editTextGearName);
            String searchUrl = "https://www.google.com/search?q=" + Uri.encode(searchFromNameText.getText().toString());
            Uri uri = Uri.parse(searchUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        // Every item is reported as handled, including ones neither branch matched.
        return true;
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    /**
     * This method sets actionbar title, and is used to indicate where the user is at application.
     *
     * @param title Title to be set to actionbar.
     */
    @Override
    public void setActionbarTitle(String title) {
        AndroidGuiUtil.setActionbarTitle(title, getActivity());
    }

    /**
     * This method initializes tags listview.
     */
    private void initTags() {
        // The adapter gets a new empty list; later tag additions and deletions work on the adapter
        // this sets, until a template replaces it.
        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
        ArrayList<String> tags = new ArrayList<>();
        ArrayList<String> drawables = new ArrayList<>();
        ListView lvTags = Objects.requireNonNull(getView()).findViewById(R.id.listView_CreateGear_Tags);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.simple_list_item_branenia, drawables);
        lvTags.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Makes each field label tappable; a tap shows that field's help text as a long toast centred
     * on the screen.
     */
    private void createAttributeInfoListeners(View view) {
        TextView gearNameTextView = view.findViewById(R.id.create_gear_name);
        gearNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.gear_name_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView gearDescriptionTextView = view.findViewById(R.id.create_gear_description);
        gearDescriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.gear_description_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView gearYearTextView = view.findViewById(R.id.create_gear_model_year);
        gearYearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.gear_year_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView gearWeightTextView = view.findViewById(R.id.create_gear_weight);
        gearWeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.gear_weight_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView gearStorageTextView = view.findViewById(R.id.create_gear_storage_location);
        gearStorageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.create_gear_storage_location_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView gearQuantityTextView = view.findViewById(R.id.create_gear_quantity_item_title);
        gearQuantityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.create_gear_quantity_item_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView gearTypeTextView = view.findViewById(R.id.create_gear_type);
        gearTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.create_gear_type_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView gearColorTextView = view.findViewById(R.id.create_gear_color);
        gearColorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.create_gear_color_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView gearBrandTextView = view.findViewById(R.id.create_gear_brand);
        gearBrandTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.create_gear_brand_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView gearTagsTextView = view.findViewById(R.id.create_gear_tags);
        gearTagsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.create_gear_tags_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView customTagTextView = view.findViewById(R.id.create_gear_custom_tag);
        customTagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.custom_tag_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
    }

    @SuppressWarnings("SameParameterValue")
    private void setCustomTagButtonListener(ListView listView) {
        // The button and text field are looked up through the activity, so this relies on the
        // fragment's view being reachable from the activity at this point.
        Button customTagButton = getActivity().findViewById(R.id.buttonCreateGear_AddCustomTag);
        EditText customTagEntryText = getActivity().findViewById(R.id.editTextCreateGear_CustomTags);

        // Custom tags are turned into their hashtag form with addHashTag, the same form used for
        // the tag spinner in populateSpinners.
        Set<String> customTags = datasupplier.getServiceModeManager().getUser().getCustomTags();
        ArrayList<String> staticTagsAndCustomTags = new ArrayList<>();
        staticTagsAndCustomTags.addAll(BraneniaTag.getAllPresentationNames());
        staticTagsAndCustomTags.addAll(AndroidGuiUtil.addHashTag(customTags));

        // The HashSet merges built-in names, the user's hashtag custom tags and local custom tags
        // into one set of existing names, with repeats collapsed, for the custom-tag listener.
        Set<String> tagsAlreadyExists = new HashSet<>(staticTagsAndCustomTags);
        tagsAlreadyExists.addAll(localCustomTags);

        AndroidGuiUtil.setCustomTagListener(listView, customTagButton, customTagEntryText,
                getActivity(), margin, tagsAlreadyExists);
    }

    @SuppressWarnings("SameParameterValue")
    private ListView setTagButtonListener() {
        // The add-tag button, the tag spinner and the list are handed to setTagListener; the list
        // is returned so the custom-tag listener writes into the same view.
        ListView lvTags = getActivity().findViewById(R.id.listView_CreateGear_Tags);
        Button buttonAddTag = getActivity().findViewById(R.id.buttonCreateGear_AddTag);
        MaterialSpinner tagsspinner = getActivity().findViewById(R.id.spinnerCreateGear_Tags);
        AndroidGuiUtil.setTagListener(lvTags, buttonAddTag, tagsspinner, getActivity(), margin);
        return lvTags;
    }

    /**
     * Returns true only when the arguments hold a template id, after starting
     * datasupplier.getTemplateGear with this fragment as callback. Missing arguments, or a back
     * marker without an id, return false so spinner defaults are applied.
     */
    private boolean loadTemplate() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString(getString(R.string.bundle_id_text)) != null) {
                String id = args.getString(getString(R.string.bundle_id_text));
                datasupplier.getTemplateGear(this, id);
                return true;
            } else if (args.getString(getString(R.string.bundle_back_text)) != null) {
                //This handles the back navigation from search.
            }
        }
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    private void setSharedSwitchVisibleOrNot() {
        Switch sharedSwitch = getView().findViewById(R.id.make_gear_public_switch);
        // The share switch is disabled in LOCAL service mode and enabled in any other; its checked
        // state is left as is and is still read by gatherUserData.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.LOCAL)) {
            sharedSwitch.setEnabled(false);
        } else {
            sharedSwitch.setEnabled(true);
        }
    }

    private void setAddImageButtonListener(View gearyView) {
        ImageButton addImageButton = gearyView.findViewById(R.id.select_image_button);

        addImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // ACTION_PICK on external image media is wrapped in a chooser; the picked item
                // returns to onActivityResult under request code 123.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.select_file_message)), 123);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result replaces the selection, so cancelling the picker keeps any earlier
        // picked image.
        if (resultCode == Activity.RESULT_OK) {
            selectedfile = data.getData();
            Bundle bd = new Bundle();
            bd.putString(getString(R.string.file_location), selectedfile.toString());
            setSelectedImageOnImageButton();
        }
    }

    /**
     * Shows the picked file on the image button after ImageUtil resizes and rotates it; it is
     * called both after picking and when a new view finds a file left in the static field.
     */
    private void setSelectedImageOnImageButton() {
        ImageButton addImageButton = getActivity().findViewById(R.id.select_image_button);
        try {
            Bitmap bitmap = ImageUtil.resizeAndRotateImageForImageView(getActivity().getContentResolver(), selectedfile);

            if (bitmap != null) {
                addImageButton.setImageBitmap(bitmap);
            } else {
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.failed_to_load_image_message));
                // A file that yields no bitmap, here or with an exception below, is dropped, so
                // creation falls back to the template or default image.
                selectedfile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.failed_to_load_image_message));
            selectedfile = null;
        }
    }

    private Gear gatherUserData() {
        // Every text value is trimmed, and spinners are read by their displayed text, so a custom
        // type, colour, brand or location is stored as the shown string.
        String name = ((EditText) getActivity().findViewById(R.id.editTextGearName)).getText().toString().trim();
        String weight = ((EditText) getActivity().findViewById(R.id.editTextGearWeight)).getText().toString().trim();
        String description = ((EditText) getActivity().findViewById(R.id.editTextEditGearDescription)).getText().toString().trim();
        String location = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerStorageLocations)).getText().toString().trim();
        String year = ((EditText) getActivity().findViewById(R.id.editTextEditGearYear)).getText().toString().trim();
        String type = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerGearType)).getText().toString().trim();
        String color = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerGearColor)).getText().toString().trim();
        String brand = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerGearBrand)).getText().toString().trim();
        ListView lvTags = getActivity().findViewById(R.id.listView_CreateGear_Tags);
        Switch shareSwitch = getActivity().findViewById(R.id.make_gear_public_switch);
        Switch quantityItemSwitch = getActivity().findViewById(R.id.quantity_item_switch);

        // Converting the list's strings to a HashSet drops repeated tags and their order.
        Set<String> tagsWithICount = new HashSet<>(AndroidGuiUtil.getAllStringValuesFromListView(lvTags));

        Gear gear = new Gear();
        gear.setName(name);
        gear.setType(type);
        gear.setColor(color);
        gear.setBrand(brand);
        // Weight, year and storage location are set only when hasValidContent accepts the text;
        // otherwise their setters are not called. A weight "2.5" becomes 2.5f.
        if (ValidationUtil.hasValidContent(weight)) {
            gear.setWeight(Float.valueOf(weight));
        }
        gear.setListTags(tagsWithICount);
        gear.setShared(shareSwitch.isChecked());
        gear.setDescription(description);
        if (ValidationUtil.hasValidContent(year)) {
            gear.setReleaseYear(Integer.valueOf(year));
        }
        gear.setQuantityItem(quantityItemSwitch.isChecked());
        if (ValidationUtil.hasValidContent(location)) {
            gear.setStorageLocation(location);
        }
        return gear;
    }

    /**
     * Creates the gear via the chosen service mode; the result arrives in onTaskCompleted.
     */
    private void createGear(Gear gear) {
        datasupplier.createGear(this, gear);
    }

    /**
     * Each spinner lists the built-in enum presentation names first, followed by the user's custom
     * values. Tags are shown in hashtag form. When setDefaultValue is true, each spinner then
     * selects its enum's default presentation name.
     */
    private void populateSpinners(View view, boolean setDefaultValue) {
        MaterialSpinner gearTypeSpinner = view.findViewById(R.id.spinnerGearType);
        Set<String> customGearTypes = datasupplier.getServiceModeManager().getUser().getCustomTypes();
        ArrayList<String> staticPlusCustomTypes = new ArrayList<>();
        staticPlusCustomTypes.addAll(GearType.getAllPresentationNames());
        staticPlusCustomTypes.addAll(customGearTypes);
        AndroidGuiUtil.populateSpinner(gearTypeSpinner, getActivity().getApplicationContext(), staticPlusCustomTypes);

        MaterialSpinner gearColorSpinner = view.findViewById(R.id.spinnerGearColor);
        Set<String> customGearColors = datasupplier.getServiceModeManager().getUser().getCustomColors();
        ArrayList<String> staticPlusCustomColors = new ArrayList<>();
        staticPlusCustomColors.addAll(GearColor.getAllPresentationNames());
        staticPlusCustomColors.addAll(customGearColors);
        AndroidGuiUtil.populateSpinner(gearColorSpinner, getActivity().getApplicationContext(), staticPlusCustomColors);

        MaterialSpinner gearBrandSpinner = view.findViewById(R.id.spinnerGearBrand);
        Set<String> customBrands = datasupplier.getServiceModeManager().getUser().getCustomBrands();
        ArrayList<String> staticPlusCustomBrands = new ArrayList<>();
        staticPlusCustomBrands.addAll(GearBrand.getAllPresentationNames());
        staticPlusCustomBrands.addAll(customBrands);
        AndroidGuiUtil.populateSpinner(gearBrandSpinner, getActivity().getApplicationContext(), staticPlusCustomBrands);

        MaterialSpinner customTagsSpinner = view.findViewById(R.id.spinnerCreateGear_Tags);
        Set<String> customTags = datasupplier.getServiceModeManager().getUser().getCustomTags();
        ArrayList<String> staticPlusCustomTags = new ArrayList<>();
        staticPlusCustomTags.addAll(BraneniaTag.getAllPresentationNames());
        staticPlusCustomTags.addAll(AndroidGuiUtil.addHashTag(customTags));
        AndroidGuiUtil.populateSpinner(customTagsSpinner, getActivity().getApplicationContext(), staticPlusCustomTags);

        MaterialSpinner storageLocationSpinner = view.findViewById(R.id.spinnerStorageLocations);
        Set<String> customStorage = datasupplier.getServiceModeManager().getUser().getCustomStorageLocations();
        ArrayList<String> staticPlusCustomStorage = new ArrayList<>();
        staticPlusCustomStorage.addAll(StorageLocation.getAllPresentationNames());
        staticPlusCustomStorage.addAll(customStorage);
        AndroidGuiUtil.populateSpinner(storageLocationSpinner, getActivity().getApplicationContext(), staticPlusCustomStorage);

        if (setDefaultValue) {
            AndroidGuiUtil.setSelectedSpinnerItem(gearTypeSpinner, GearType.getDefaultValue().getPresentationName());
            AndroidGuiUtil.setSelectedSpinnerItem(gearColorSpinner, GearColor.getDefaultValue().getPresentationName());
            AndroidGuiUtil.setSelectedSpinnerItem(gearBrandSpinner, GearBrand.getDefaultValue().getPresentationName());
            AndroidGuiUtil.setSelectedSpinnerItem(customTagsSpinner, BraneniaTag.getDefaultValue().getPresentationName());
            AndroidGuiUtil.setSelectedSpinnerItem(storageLocationSpinner, StorageLocation.getDefaultValue().getPresentationName());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskCompleted(OnTaskCompletedResult resultHolder) {
        // A completed creation of either normal gear or template gear gives the same success toast
        // and navigation to the all-gear list, with no arguments.
        if (NavigationController.handleTaskResult(resultHolder, DataOperations.CREATENEWGEAR, this.navigationName) ||
                NavigationController.handleTaskResult(resultHolder, DataOperations.CREATETEMPLATEGEAR, this.navigationName)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.successful_gear_creation_message),Toast.LENGTH_LONG);
            NavigateToShowAllGear navigate = new NavigateToShowAllGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigate, null);
        } else if (NavigationController.handleTaskResult(resultHolder, DataOperations.GETTEMPLATEGEAR, this.navigationName)) {
            // The result of a template fetch is cast to a Set of Gear, and the first element its
            // iterator yields is applied to the form.
            populateTemplateValues(((Set<Gear>) resultHolder.getResult()).iterator().next());
        }
        else if (NavigationController.handleTaskResult(resultHolder, DataOperations.UPDATEUSER, this.navigationName)){
            Log.i(getClass().toString(), getString(R.string.updated_user));
        } else {
            // A result that matches none of these branches is only logged with its operation.
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + resultHolder.getOperation());
        }
    }

    /**
     * Adds the locally collected custom tags to the user globally.
     */
    @SuppressWarnings("unused")
    private void updateUsersGlobalCustomTags() {
        // Local custom tags are added to a User built from the current user, and that object is
        // sent to updateUser. Its completion arrives as UPDATEUSER in onTaskCompleted, where it is
        // only logged.
        User user = datasupplier.getServiceModeManager().getUser();
        User userCopy = new User(user);
        userCopy.addCustomTags(localCustomTags);
        datasupplier.updateUser(this, userCopy);
    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        // In SERVER mode the user sees a generic server-problem message; in any other mode the
        // exception's own message is shown.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), e.getMessage());
        }
    }

    private void populateTemplateValues(Gear template) {
        // Clearing the picked file first makes the template image, stored by
        // populateImageFromTemplate, the one addImageToGear uses.
        selectedfile = null;
        populateNameFromTemplate(template);
        populateTypeFromTemplate(template);
        populateWeightFromTemplate(template);
        populateColorFromTemplate(template);
        populateBrandFromTemplate(template);
        populateTagsFromTemplate(template);
        populateSharedFromTemplate(template);
        populateDescriptionFromTemplate(template);
        populateYearFromTemplate(template);
        populateImageFromTemplate(template);
        populateStorageFromTemplate(template);
        populateQuantityFromTemplate(template);
        // Confirms the applied template by name, for example "Tent" followed by the
        // successful_add_template text.
        AndroidGuiUtil.displayMessage(getContext(), template.getName() + " " + getString(R.string.successful_add_template), Toast.LENGTH_LONG);
    }

    @SuppressWarnings({"ConstantConditions"})
    private void populateQuantityFromTemplate(Gear template) {
        Switch quantitySwitch = getView().findViewById(R.id.quantity_item_switch);
        quantitySwitch.setChecked(template.isQuantityItem());
    }

    @SuppressWarnings({"ConstantConditions"})
    private void populateStorageFromTemplate(Gear template) {
        MaterialSpinner storageLocationSpinner = getView().findViewById(R.id.spinnerStorageLocations);
        storageLocationSpinner.setText(template.getStorageLocation());
    }

    @SuppressWarnings({"ConstantConditions"})
    private void populateImageFromTemplate(Gear template) {
        ImageButton navImageButton = getView().findViewById(R.id.select_image_button);
        setGearImage(template, navImageButton);
        // Stored so addImageToGear copies the template's image into the new gear when no other
        // image is picked later.
        templateImage = template.getImage();
    }

    private void setGearImage(Gear gear, ImageButton imgbtnImage) {
        // The gear's image is treated as a local file path and loaded into the button through
        // Glide.
        Uri gearImageUri = Uri.fromFile(new File(gear.getImage()));
        ImageUtil.loadImageFromFileSystemWithGlide(getActivity().getApplicationContext(),
                gearImageUri, imgbtnImage);
    }

    private void populateDescriptionFromTemplate(Gear template) {
        EditText description = getView().findViewById(R.id.editTextEditGearDescription);
        description.setText(template.getDescription());
    }

    @SuppressWarnings("ConstantConditions")
    private void populateYearFromTemplate(Gear template) {
        // A release year of 0 or less is treated as unset and leaves the field empty instead of
        // showing "0".
        if (template.getReleaseYear() > 0) {
            EditText year = getView().findViewById(R.id.editTextEditGearYear);
            year.setText(String.valueOf(template.getReleaseYear()));
        }
    }

    private void populateNameFromTemplate(Gear template) {
        EditText name = getView().findViewById(R.id.editTextGearName);
        // The name is prefixed rather than copied, so a template named "Tent" gives "Template from
        // Tent".
        name.setText("Template from " + template.getName());
    }

    private void populateSharedFromTemplate(Gear template) {
        Switch sharedSwitch = getView().findViewById(R.id.make_gear_public_switch);
        sharedSwitch.setChecked(template.isShared());
    }

    @SuppressWarnings("ConstantConditions")
    private void populateTypeFromTemplate(Gear template) {
        MaterialSpinner typeSpinner = getView().findViewById(R.id.spinnerGearType);
        AndroidGuiUtil.setSelectedSpinnerItem(typeSpinner, template.getType());
    }

    @SuppressWarnings("ConstantConditions")
    private void populateWeightFromTemplate(Gear template) {
        EditText weight = getView().findViewById(R.id.editTextGearWeight);
        // A weight of 0 is treated as unset and leaves the field empty; a weight of 1.5f shows as
        // "1.5".
        if (template.getWeight() != 0) {
            weight.setText(String.valueOf(template.getWeight()));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void populateColorFromTemplate(Gear template) {
        MaterialSpinner colorSpinner = getView().findViewById(R.id.spinnerGearColor);
        AndroidGuiUtil.setSelectedSpinnerItem(colorSpinner, template.getColor());
    }

    @SuppressWarnings("ConstantConditions")
    private void populateBrandFromTemplate(Gear template) {
        MaterialSpinner brandSpinner = getView().findViewById(R.id.spinnerGearBrand);
        AndroidGuiUtil.setSelectedSpinnerItem(brandSpinner, template.getBrand());
    }

    private void populateTagsFromTemplate(Gear template) {
        // Tags are sorted in natural String order, where uppercase comes before lowercase, so
        // "Rain" precedes "camp".
        ArrayList<String> tags = new ArrayList<>(template.getTags());
        Collections.sort(tags);
        ListView tagsList = Objects.requireNonNull(getView()).findViewById(R.id.listView_CreateGear_Tags);
        // The adapter gets its own ArrayList, which supports the remove call in
        // onContextItemSelected; setting it replaces any tags listed before the template arrived.
        ArrayList<String> tagsAdapterList = new ArrayList<>(tags);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getLayoutInflater().getContext(), R.layout.simple_list_item_branenia, tagsAdapterList);
        tagsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setDataSupplier(DataSupplier datasupplier) {
        this.datasupplier = datasupplier;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AndroidGuiUtil.createBraneniaStandardContextMenu(menu, v);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The delete entry is recognised by its title text; any other entry returns false so other
        // handlers can process it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getTitle().equals(getString(R.string.delete_title))) {
            int deleteItemPosition = info.position;
            ListView listView = getActivity().findViewById(R.id.listView_CreateGear_Tags);
            // The string at the long-pressed position is removed by value; ArrayAdapter.remove
            // drops the first equal entry, which for a repeated tag has the same text.
            String deletedItemString = (String) listView.getItemAtPosition(deleteItemPosition);
            @SuppressWarnings("unchecked")
            ArrayAdapter<String> removeAdapter = (ArrayAdapter<String>) listView.getAdapter();
            removeAdapter.remove(deletedItemString);
            removeAdapter.notifyDataSetChanged();
            AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), deletedItemString, getString(R.string.deleted_action_complete_message));
            return true;
        }
        return false;
    }

    /**
     * This method disables the fab and hides the fragment's content.
     */
    @Override
    public void disableUserTouch() {
        navigationController.disableFab();
        View gearyMainView = getActivity().findViewById(R.id.create_new_gear_fragment_root);
        gearyMainView.setVisibility(View.INVISIBLE);
    }

    /**
     * This method enables the fab and shows the fragment's content.
     */
    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        View gearyMainView = getActivity().findViewById(R.id.create_new_gear_fragment_root);
        gearyMainView.setVisibility(View.VISIBLE);
    }

    @Override
    public void performFabAction() {
        // Nothing is sent when GearUtil.validateGear rejects the gear; the user gets a fill-out
        // message and the picked image stays selected.
        Gear gear = gatherUserData();
        if (GearUtil.validateGear(gear)) {
            // The image must be attached before createGear sends the gear; the static picked file
            // is then cleared so the next creation does not reuse it.
            addImageToGear(gear);
            createGear(gear);
            selectedfile = null;
        } else {
            AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.fill_out_all_fields_message));
        }
    }

    /**
     * This method decides whether to add the "user selected" image, the template image or the
     * default image to gear that is about to be created, and adds image to the gear.
     *
     * @param gear Gear that is being created.
     */
    private void addImageToGear(Gear gear) {
        // Order of precedence is picked file, then template image, then default. The last branch
        // and the IOException fallback both pass the picked file, which is null there, to
        // ImageUtil.addImageToGear.
        if (selectedfile != null) {
            ImageUtil.addImageToGear(gear, selectedfile, getActivity());
        } else if (templateImage != null) {
            try {
                ImageUtil.addTemplateImageToGear(gear, templateImage, getActivity());
            } catch (IOException ioException) {
                AndroidGuiUtil.displayMessage(getContext(), getString(R.string.error_message_add_image));
                ImageUtil.addImageToGear(gear, selectedfile, getActivity());
            }
        } else {
            ImageUtil.addImageToGear(gear, selectedfile, getActivity());
        }
    }

    private void setAddDefaultImage() {
        ImageButton imgbtnAddImage = getActivity().findViewById(R.id.select_image_button);
        // Clearing the bitmap first removes any previously shown picked image before the default
        // drawable is set.
        imgbtnAddImage.setImageBitmap(null);
        imgbtnAddImage.setImageDrawable(getResources().getDrawable(R.mipmap.branenia_default_gear_image));
    }

    @SuppressLint({"ResourceType", "NewApi"})
    @Override
    public void onDrawerStateChanged(DrawerState newState) {
        // Resets the heading only once the drawer has closed and only while this fragment is
        // visible, so a hidden instance does not overwrite another screen's title.
        if (newState.equals(DrawerState.CLOSED) && this.isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.create_new_gear_fragment_heading), getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        // Back navigation from this screen is always permitted, even with unsaved form input.
        return true;
    }
}
