/*
 * Lets the user edit one existing gear item: the gear id arrives in the fragment arguments, the
 * gear is fetched asynchronously through the DataSupplier, and the form stays hidden until the
 * GETGEAR result fills the fields, spinners and tag list. The floating action button triggers a
 * save that reads every widget back into a new Gear, validates it and sends an update. The
 * UPDATEGEAR result then merges newly typed tags into the user's custom tags and navigates to the
 * gear's show screen. setDataSupplier and setNavigationController must be called before the view
 * is created, and the loaded gear, picked image and id live in static fields shared by every
 * instance of this fragment.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.FabOperations;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToGear;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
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

/**
 * The implemented interfaces are how the data layer, the navigation controller, the FAB and the
 * drawer call back into this fragment.
 */
public class EditGearFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, FabOperations, DrawerListener {

    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.EDITGEAR;
    /**
     * Set only by the GETGEAR result; saving reads its id, image and tags, so it relies on that
     * result having arrived.
     */
    private static Gear currentGear;
    /**
     * Image URI picked from the gallery. When it is non-null, a save replaces the image; when it
     * is null, the current image is kept. It is cleared after a save, after a failed decode and in
     * onDestroyView.
     */
    private static Uri selectedFile;
    private DataSupplier datasupplier;
    private NavigationController navigationController;
    /**
     * Passed to every helper that lays out or resizes the tag list, so they all use the same
     * value.
     */
    private final int listViewMargin = 35;
    /**
     * Tags typed in through the free-text field during this edit, stored without their hash tag.
     * The set is rebuilt on each valid save and added to the user's custom tags once the update
     * succeeds.
     */
    private final Set<String> localCustomTags = new HashSet<>();
    /**
     * Gear id from the fragment arguments; it becomes the id of the Gear sent on save.
     */
    private static String id;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the picked image is reset here; currentGear and id keep their values until the next
        // load overwrites them.
        selectedFile = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup runs only on a fresh creation; on a restored state the view is left unconfigured
        // and only a log line is written.
        if (savedInstanceState == null) {
            setHasOptionsMenu(true);
            // Hides the form and disables the FAB until the GETGEAR result arrives and
            // enableUserTouch reverses both.
            disableUserTouch();
            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            setActionbarTitle(getString(R.string.edit_gear_fragment_heading));
            // setCustomTagButtonListener wires the spinner-driven add button and returns the tag
            // list, which setTagButtonListener then wires to the free-text tag field, so both
            // buttons feed the same list.
            setTagButtonListener(setCustomTagButtonListener());
            setAddImageButtonListener(view);
            // Long-pressing a tag opens the context menu that onContextItemSelected handles.
            AndroidGuiUtil.registerViewForDefaultContextMenu(this, view, R.id.listViewEditTags);
            scrollViewToTop(view);
            setSharedSwitchVisibleOrNot();
            createAttributeInfoListeners(view);
            AndroidGuiUtil.handleTopMargin(PreferenceManager.getDefaultSharedPreferences(getActivity()
                    .getApplicationContext()),getActivity(), R.id.edit_image_button, 10);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_gear_fragment, container, false);
        // The gear is requested only on a fresh creation; the reply comes back through
        // onTaskCompleted.
        if (savedInstanceState == null) {
            handleBundleParameters();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
        return v;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The home menu is inflated only while the navigation drawer is closed.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    private void handleBundleParameters() {
        //bundle (id) not null
        String bundleParameter = getArguments().getString(getString(R.string.bundle_id_text));
        id = bundleParameter;
        // datasupplier must already be set, and this fragment receives the reply as the
        // OnTaskCompleted callback.
        datasupplier.getGear(this, bundleParameter);
    }

    /**
     * Each attribute label shows its own tooltip as a long, centred toast when tapped; the input
     * widgets themselves get no listener here.
     */
    private void createAttributeInfoListeners(final View view){

        TextView nameAttribute = view.findViewById(R.id.edit_gear_name);
        nameAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.gear_name_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView descAttribute = view.findViewById(R.id.edit_gear_description);
        descAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.gear_description_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView yearAttribute = view.findViewById(R.id.edit_gear_model_year);
        yearAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.gear_year_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView weightAttribute = view.findViewById(R.id.edit_gear_weight);
        weightAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.gear_weight_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView storageAttribute = view.findViewById(R.id.edit_gear_storage_location);
        storageAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.create_gear_storage_location_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView qZtyitemAttribute = view.findViewById(R.id.edit_gear_quantity_item_title);
        qZtyitemAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.create_gear_quantity_item_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView typeAttribute = view.findViewById(R.id.edit_gear_type);
        typeAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.create_gear_type_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView colorAttribute = view.findViewById(R.id.edit_gear_color);
        colorAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.create_gear_color_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView brandAttribute = view.findViewById(R.id.edit_gear_brand);
        brandAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.create_gear_brand_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView tagsAttribute = view.findViewById(R.id.edit_gear_tags);
        tagsAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.create_gear_tags_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });

        TextView customTagAttribute = view.findViewById(R.id.edit_gear_custom_tag);
        customTagAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.custom_tag_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
    }

    /**
     * Wires the add button of the free-text field. The known tag set handed to the helper joins
     * the standard tag names, the user's custom tags with a hash tag added, and localCustomTags.
     * The HashSet drops duplicates, so a name present in two sources appears once.
     */
    private void setTagButtonListener(ListView tagListView) {
        Button addTagButton = getActivity().findViewById(R.id.buttonEditGearAddCustomTag);
        EditText customTagEditText = getActivity().findViewById(R.id.editTextEditCustomTags);
        Set<String> userCustomTags = datasupplier.getServiceModeManager().getUser().getCustomTags();
        List<String> result = new ArrayList<>();
        result.addAll(BraneniaTag.getAllPresentationNames());
        result.addAll(AndroidGuiUtil.addHashTag(userCustomTags));
        Set<String> finalResult = new HashSet<>(result);
        finalResult.addAll(localCustomTags);
        AndroidGuiUtil.setCustomTagListener(tagListView, addTagButton, customTagEditText, getActivity(), listViewMargin, finalResult);
    }

    /**
     * Wires the add button that takes its tag from the tag spinner, and returns the tag list so
     * the free-text button can add to the same list.
     */
    private ListView setCustomTagButtonListener() {
        ListView tagListView = getActivity().findViewById(R.id.listViewEditTags);
        Button addTagButton = getActivity().findViewById(R.id.buttonEditGearAddTag);
        MaterialSpinner customTagSpinner = getActivity().findViewById(R.id.spinnerEditTags);
        AndroidGuiUtil.setTagListener(tagListView, addTagButton, customTagSpinner, getActivity(), listViewMargin);
        return tagListView;
    }

    private void scrollViewToTop(View v) {
        AndroidGuiUtil.scrollTheViewToTop((ScrollView)v.findViewById(R.id.edit_gear_scrollView));
    }

    private void setSharedSwitchVisibleOrNot() {
        // getView() is already set here because onViewCreated runs after onCreateView has returned
        // the view.
        Switch shared = Objects.requireNonNull(getView()).findViewById(R.id.switchEditPublicItem);
        // In LOCAL service mode the shared switch is disabled but stays visible; in any other mode
        // it can be toggled.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.LOCAL)) {
            shared.setEnabled(false);
        } else {
            shared.setEnabled(true);
        }
    }

    private void saveUpdatedGear() {
        // Reached from the FAB through performFabAction. A Gear that fails GearUtil.validateGear
        // is not sent, and a fill-out-all-fields message is shown instead.
        Gear gear = gatherAndSetGearData();
        if (GearUtil.validateGear(gear)) {
            // A tag that the tag spinner does not offer and the gear did not have was added with
            // the custom tag button, so it joins the user's custom tags after the update.
            List<String> offeredTags = ((MaterialSpinner) getActivity().findViewById(R.id.spinnerEditTags)).getItems();
            // Cleared before each rebuild, so a repeated save carries only the tags of the latest
            // form state.
            localCustomTags.clear();
            for (String tag : gear.getTags()) {
                // For example, a new free-text tag that the spinner does not list and the loaded
                // gear lacked is collected. A tag picked from the spinner, or one the gear already
                // had, is not.
                if (!offeredTags.contains(tag) && !currentGear.getTags().contains(tag)) {
                    localCustomTags.add(AndroidGuiUtil.removeHashTag(tag));
                }
            }
            // The Gear already holds the picked image at this point, so clearing the URI does not
            // drop it from this update.
            selectedFile = null;
            datasupplier.updateGear(this,gear);
            // Clears Glide's in-memory image cache, so images shown afterwards are loaded again
            // instead of being taken from memory.
            Glide.get(getActivity()).clearMemory();
        } else {
            AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.fill_out_all_fields_message));
        }
    }

    /**
     * Builds a fresh Gear from the current widget values instead of editing currentGear, which
     * leaves the loaded tags intact for the comparison in saveUpdatedGear.
     */
    private Gear gatherAndSetGearData() {
        Gear gear = new Gear();
        gear.setGearId(currentGear.getGearId());
        EditText nameEditText = getActivity().findViewById(R.id.editTextEditGearName);
        EditText weightEditText = getActivity().findViewById(R.id.editTextEditGearWeight);
        EditText descriptionEditText = getActivity().findViewById(R.id.editTextEditGearDescription);
        EditText yearEditText = getActivity().findViewById(R.id.editTextEditGearYear);
        MaterialSpinner storageSpinner = getActivity().findViewById(R.id.spinnerStorage);
        MaterialSpinner typeSpinner = getActivity().findViewById(R.id.spinnerEditGearType);
        MaterialSpinner colorSpinner = getActivity().findViewById(R.id.spinnerEditGearColor);
        MaterialSpinner brandSpinner = getActivity().findViewById(R.id.spinnerEditGearBrand);
        ListView tagListView = getActivity().findViewById(R.id.listViewEditTags);
        Switch sharedSwitch = getActivity().findViewById(R.id.switchEditPublicItem);
        Switch qztySwitch = getActivity().findViewById(R.id.edit_gear_quantity_item);


        // Weight and year are set only when their fields have content; an empty field leaves them
        // unset on the new Gear. The trimmed text is parsed, so " 2.5 " gives 2.5f, and text that
        // is not a number throws NumberFormatException.
        if (ValidationUtil.hasValidContent(weightEditText.getText().toString())) {
            gear.setWeight(Float.valueOf(weightEditText.getText().toString().trim()));
        }
        gear.setName(nameEditText.getText().toString().trim());
        // Type, color and brand are taken as the spinners' displayed text, not as enum values.
        gear.setType(typeSpinner.getText().toString().trim());
        gear.setColor(colorSpinner.getText().toString().trim());
        gear.setBrand(brandSpinner.getText().toString().trim());
        gear.setShared(sharedSwitch.isChecked());

        if (ValidationUtil.hasValidContent(yearEditText.getText().toString())) {
            gear.setReleaseYear(Integer.valueOf(yearEditText.getText().toString().trim()));
        }

        gear.setDescription(descriptionEditText.getText().toString().trim());
        gear.setQuantityItem(qztySwitch.isChecked());

        // Storage location is likewise set only when the spinner shows some text.
        if (ValidationUtil.hasValidContent(storageSpinner.getText().toString())) {
            gear.setStorageLocation(storageSpinner.getText().toString().trim());
        }

        // A picked image is attached through ImageUtil.addImageToGear; without one, the loaded
        // gear's image path is carried over unchanged.
        if (selectedFile != null) {
            ImageUtil.addImageToGear(gear, selectedFile, getActivity());
        } else {
            gear.setImage(currentGear.getImage());
        }
        // Tags are read from what the tag list currently shows, including additions and deletions
        // made in this session; the HashSet drops repeats.
        gear.setListTags(new HashSet<String>(AndroidGuiUtil.getAllStringValuesFromListView(tagListView)));
        // The id is finally taken from the id field, overriding the one copied from currentGear at
        // the start.
        gear.setGearId(id);
        return gear;
    }

    private void setAddImageButtonListener(View view) {
        ImageButton imageButton = view.findViewById(R.id.edit_image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result arrives in onActivityResult, which does not check the request code.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_message)), 123);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result is treated as an image pick. A cancelled pick leaves the previous
        // selection and preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            // The URI of the selected file
            selectedFile = data.getData();
            ImageButton imageButton = getActivity().findViewById(R.id.edit_image_button);
            try {
                // Only a resized, rotated preview is made for the button here; the image stored
                // with the gear is produced at save time from selectedFile.
                Bitmap bitmap = ImageUtil.resizeAndRotateImageForImageView(getActivity().getContentResolver(), selectedFile);
                if (bitmap != null) {
                    imageButton.setImageBitmap(bitmap);
                } else {
                    AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.failed_to_load_image_message));
                    // An image that can't be decoded, here or with an exception below, is
                    // dropped, so saving falls back to the current image.
                    selectedFile = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.failed_to_load_image_message));
                selectedFile = null;
            }
        }
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // GETGEAR result: the first element of the returned list is the gear to edit. The form is
        // filled before enableUserTouch shows it, so it becomes visible already populated.
        if (NavigationController.handleTaskResult(result, DataOperations.GETGEAR, navigationName)) {
            currentGear = (Gear) ((ArrayList) result.getResult()).get(0);
            populateGearData();
            populateGearSpinnersAndSelectItem();
            enableUserTouch();
        } else if (NavigationController.handleTaskResult(result, DataOperations.UPDATEGEAR, navigationName)) {
            updateUsersGlobalCustomTags();
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.gear_successfully_updated_message), Toast.LENGTH_LONG);
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.bundle_id_text), result.getResult().toString());
            NavigateToGear navigable = new NavigateToGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWGEAR, navigable, bundle);
        } else {
            // Results of any other operation are only logged.
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }
    }

    private void populateGearSpinnersAndSelectItem() {
        //Populate spinners
        populateSpinners();
        //Set selections for spinners
        setInitialSelectionOnSpinners(currentGear);
    }

    /**
     * Fills the text fields, switches, image and tag list from currentGear. A weight or year of 0
     * counts as absent and leaves its field empty; for example, weight 0.0 shows nothing while 2.5
     * shows "2.5".
     */
    private void populateGearData() {
        EditText etName = Objects.requireNonNull(getView()).findViewById(R.id.editTextEditGearName);
        EditText etWeight = getView().findViewById(R.id.editTextEditGearWeight);
        EditText etYear = getView().findViewById(R.id.editTextEditGearYear);
        EditText etDesc = getView().findViewById(R.id.editTextEditGearDescription);
        MaterialSpinner etStorageSpinn = getView().findViewById(R.id.spinnerStorage);
        Switch swPublicItem = getView().findViewById(R.id.switchEditPublicItem);
        swPublicItem.setChecked(currentGear.isShared());
        ImageButton imageButton = getView().findViewById(R.id.edit_image_button);
        final Switch swQztyItem = getActivity().findViewById(R.id.edit_gear_quantity_item);

        swQztyItem.setChecked(currentGear.isQuantityItem());

        etName.setText(currentGear.getName());

        //Load image
        final Uri imageUri = Uri.fromFile(new File(currentGear.getImage()));
        ImageUtil.loadImageFromFileSystemWithGlide(getActivity().getApplicationContext(), imageUri, imageButton);

        if (currentGear.getWeight() != 0) {
            etWeight.setText(String.valueOf(currentGear.getWeight()));
        }
        etDesc.setText(currentGear.getDescription());
        if(currentGear.getReleaseYear() != 0) {
            etYear.setText(String.valueOf(currentGear.getReleaseYear()));
        }

        ListView listViewTags = getActivity().findViewById(R.id.listViewEditTags);
        populateExistingTags(currentGear, listViewTags);
        // Height is computed from the list's children, so this call must follow
        // populateExistingTags.
        AndroidGuiUtil.setListViewHeightBasedOnChildren(listViewTags, listViewMargin);

    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        // In SERVER mode the user sees a generic unreachable-server message; in any other mode the
        // exception's own message is shown.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), e.getMessage());
        }
    }

    /**
     * Creates the adapter if the list has none yet, then appends the gear's tags in sorted order.
     * Entries already in the adapter are kept, so calling it twice lists each tag twice. For
     * example, tags {"b","a"} are appended as "a", "b".
     */
    private void populateExistingTags(Gear g, ListView listView) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.simple_list_item_branenia));
        }
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
        final List<String> tags = new ArrayList<>(g.getTags());
        Collections.sort(tags);
        adapter.addAll(tags);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects each spinner's item matching the gear's stored type, color, brand and storage
     * location, against lists already filled by populateSpinners.
     */
    private void setInitialSelectionOnSpinners(Gear g) {
        MaterialSpinner typeSpinner = getActivity().findViewById(R.id.spinnerEditGearType);
        MaterialSpinner colorSpinner =getActivity().findViewById(R.id.spinnerEditGearColor);
        MaterialSpinner brandSpinner =getActivity().findViewById(R.id.spinnerEditGearBrand);
        MaterialSpinner selectedStorageSpinner =getActivity().findViewById(R.id.spinnerStorage);

        AndroidGuiUtil.setSelectedSpinnerItem(typeSpinner, g.getType());
        AndroidGuiUtil.setSelectedSpinnerItem(colorSpinner, g.getColor());
        AndroidGuiUtil.setSelectedSpinnerItem(brandSpinner, g.getBrand());
        AndroidGuiUtil.setSelectedSpinnerItem(selectedStorageSpinner, g.getStorageLocation());
    }

    /**
     * Each spinner lists the standard presentation names followed by the user's custom values.
     * Only the tag spinner adds a hash tag to the user's values. That matches the known tags built
     * in setTagButtonListener, and saveUpdatedGear reads these items back through getItems.
     */
    private void populateSpinners() {
        MaterialSpinner typeSpinner = Objects.requireNonNull(getView()).findViewById(R.id.spinnerEditGearType);
        final Set<String> userCustomTypes = datasupplier.getServiceModeManager().getUser().getCustomTypes();
        List<String> typeResult = new ArrayList<>();
        typeResult.addAll(GearType.getAllPresentationNames());
        typeResult.addAll(userCustomTypes);
        AndroidGuiUtil.populateSpinner(typeSpinner, getActivity().getApplicationContext(), typeResult);

        MaterialSpinner colorSpinner = getView().findViewById(R.id.spinnerEditGearColor);
        final Set<String> userCustomColors = datasupplier.getServiceModeManager().getUser().getCustomColors();
        List<String> colorResult = new ArrayList<>();
        colorResult.addAll(GearColor.getAllPresentationNames());
        colorResult.addAll(userCustomColors);
        AndroidGuiUtil.populateSpinner(colorSpinner, getActivity().getApplicationContext(), colorResult);

        MaterialSpinner brandSpinner = getView().findViewById(R.id.spinnerEditGearBrand);
        Set<String> userCustomBrands = datasupplier.getServiceModeManager().getUser().getCustomBrands();
        List<String> brandResult = new ArrayList<>();
        brandResult.addAll(GearBrand.getAllPresentationNames());
        brandResult.addAll(userCustomBrands);
        AndroidGuiUtil.populateSpinner(brandSpinner, getActivity().getApplicationContext(), brandResult);

        MaterialSpinner customTagSpinner = getView().findViewById(R.id.spinnerEditTags);
        Set<String> userCustomTags = datasupplier.getServiceModeManager().getUser().getCustomTags();
        List<String> result = new ArrayList<>();
        result.addAll(BraneniaTag.getAllPresentationNames());
        result.addAll(AndroidGuiUtil.addHashTag(userCustomTags));
        AndroidGuiUtil.populateSpinner(customTagSpinner, getActivity().getApplicationContext(), result);

        MaterialSpinner storageSpinner = getView().findViewById(R.id.spinnerStorage);
        Set<String> userCustomLocations = datasupplier.getServiceModeManager().getUser().getCustomStorageLocations();
        List<String> locationResult = new ArrayList<>();
        locationResult.addAll(StorageLocation.getAllPresentationNames());
        locationResult.addAll(userCustomLocations);
        AndroidGuiUtil.populateSpinner(storageSpinner, getActivity().getApplicationContext(), locationResult);
    }

    private void updateUsersGlobalCustomTags(){
        // Adds localCustomTags to a new User built from the current one and sends that as the
        // update.
        User currentUser = datasupplier.getServiceModeManager().getUser();
        User modifiedUser = new User(currentUser);
        modifiedUser.addCustomTags(localCustomTags);
        datasupplier.updateUser(this,modifiedUser);
    }

    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.datasupplier = dataSupplier;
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AndroidGuiUtil.createBraneniaStandardContextMenu(menu,v);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu item is matched by its title text, and any other item returns false so other
        // handlers can take it.
        if (item.getTitle().equals(getString(R.string.delete_title))) {
            // Delete the selected tag from the tag list
            int index = menuInfo.position;
            ListView listView = getActivity().findViewById(R.id.listViewEditTags);
            String selectedTag = (String) listView.getItemAtPosition(index);
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
            // ArrayAdapter.remove drops the first entry equal to the long-pressed tag, and the
            // change reaches the saved Gear through the list's contents.
            adapter.remove(selectedTag);
            adapter.notifyDataSetChanged();
            AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), selectedTag, getString(R.string.deleted_action_complete_message));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void disableUserTouch() {
        // Paired with enableUserTouch, it hides the whole form and the FAB, so no save can start
        // while the form is hidden.
        navigationController.disableFab();
        LinearLayout ll = getActivity().findViewById(R.id.edit_gear_fragment_root);
        ll.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        navigationController.enableFab();
        LinearLayout ll = getActivity().findViewById(R.id.edit_gear_fragment_root);
        ll.setVisibility(View.VISIBLE);
    }

    @Override
    public void performFabAction() {
        saveUpdatedGear();
    }

    @Override
    public void onDrawerStateChanged(DrawerState drawerState) {
        // Restores this fragment's title after the drawer closes, but only while the fragment is
        // visible.
        if (drawerState.equals(DrawerState.CLOSED) && isVisible()) {
            AndroidGuiUtil.setActionbarTitle(getString(R.string.edit_gear_fragment_heading), getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        // Returns false, reporting to the navigation that going back is not allowed from this
        // screen.
        return false;
    }

}
