/*
 * Collects the basic attributes of a new list (name, description, activity, season, start and end
 * dates, tags, shared flag) in a form tab and hands them to the parent fragment as a List object
 * when gatherDataTabInformation is called. On first creation it registers itself with the parent,
 * takes the data supplier and navigation controller from MainActivity, fills the spinners and
 * wires the tooltip, date picker and tag listeners. When its arguments carry an "id", it hides the
 * form and requests that template list; onTaskCompleted fills the form from the returned list,
 * passes its gear to the parent and shows the form again. The options menu opens the template
 * search and clears argumentsRead so a chosen template loads on return. Recreation from saved
 * state is not handled: both view callbacks only log in that case.
 */
package com.melvitix.software.branenia.presentation.controllers.tabs;

import android.os.Bundle;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DatePickerFragment;
import com.melvitix.software.branenia.presentation.controllers.CreateANewListFragment;
import com.melvitix.software.branenia.presentation.navigation.NavigateToSearchTemplate;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.GearActivity;
import se.branenia.common.business.enumerations.BraneniaSeason;
import se.branenia.common.business.enumerations.BraneniaTag;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.util.GearUtil;

/**
 * Acts as a tab inside CreateANewListFragment and as the callback target for the data supplier's
 * template request, and it can hide and show its own form through the touch controller methods.
 */
public class CreateListFragmentDataTab extends Fragment implements OnTaskCompleted, DataHandler, Navigable, SearchView.OnQueryTextListener, UserTouchController {

    /**
     * Fixed to CREATENEWLIST; returned by getNavigationName and also passed to handleTaskResult so
     * only template results meant for this screen are accepted.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.CREATENEWLIST;
    /**
     * Set by initializeTab or setDataSupplier; the spinners, tag listeners, shared switch and
     * template request all read it, so one of these must run before onViewCreated.
     */
    private DataSupplier datasupplier;
    /**
     * Stored only on fresh creation; populateTagsFromTemplate builds its adapter from this
     * inflater's context.
     */
    private LayoutInflater inflater;
    private NavigationController navigationController;

    /**
     * Set true once a template request is sent, so a later onViewCreated with the same arguments
     * fills defaults instead of loading again; onOptionsItemSelected sets it back to false.
     */
    private boolean argumentsRead = false;

    /**
     * Its entries are copied into the duplicate-check set when the custom tag listener is wired,
     * so only tags present at that moment take part in that check.
     */
    private final Set<String> localCustomTags = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View viewOfLayout = inflater.inflate(R.layout.create_new_list_fragment_data_tab, container, false);

        // On recreation initializeTab does not run, so the parent link, datasupplier and
        // navigationController are not set by this path.
        if (savedInstanceState == null) {
            this.inflater = inflater;
            initializeTab();
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }

        return viewOfLayout;
    }

    private void initializeTab() {
        // The cast requires the parent to be a CreateANewListFragment; setDataTab gives the parent
        // a reference to this tab.
        CreateANewListFragment parentFragment = (CreateANewListFragment) getParentFragment();
        parentFragment.setDataTab(this);

        // The host must be MainActivity, which supplies the shared data supplier and navigation
        // controller.
        MainActivity mainActivity = (MainActivity) getActivity();
        this.datasupplier = mainActivity.getDataSupplier();
        this.navigationController = mainActivity.getNavigationController();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() returns the inflated layout and datasupplier is
        // already set by initializeTab; setSharedSwitchVisibleOrNot and the listeners depend on
        // both.
        if (savedInstanceState == null) {
            setThisTabAsActive();
            // Long-pressing a tag opens the menu built in onCreateContextMenu, and
            // onContextItemSelected handles the delete choice.
            AndroidGuiUtil.registerViewForDefaultContextMenu(this, view, R.id.listview_createlist_tags);
            setListeners();
            setSharedSwitchVisibleOrNot();
            // When a template request was sent, the spinners are filled without defaults and the
            // tag list is left for the callback to fill.
            if (!loadTemplate(view, getArguments())) {
                populateSpinners(view, true); // populate with default values
                // Without a template the tag list shows the tags the parent already holds.
                populateTagListView();
            } // else populating is done in the getTemplateList() callback
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    private void setThisTabAsActive() {
        CreateANewListFragment parentFragment = (CreateANewListFragment) getParentFragment();
        // Index 0 marks this data tab as the parent's active tab.
        parentFragment.setActiveTab(0);
    }

    private void setListeners() {
        addAddCustomTagButtonListener();
        addAddTagButtonListener();
        createAttributeInfoListeners(getView());
        setStartDatePickerButtonListener(getView());
        setEndDatePickerButtonListener(getView());
    }

    /**
     * Example: arguments {"id": "abc"} with argumentsRead false hide the form, send the request,
     * fill the spinners without defaults and return true; the same arguments on a later call
     * return false, because argumentsRead is now true, and the caller fills defaults.
     */
    private boolean loadTemplate(@NonNull View view, Bundle bundle) {
        if (bundle != null && !argumentsRead) {
            String id = (String) bundle.get("id");
            if (id != null) {
                // On both of its branches, onTaskCompleted calls enableUserTouch again.
                // onTaskFailed shows a message, fills the tag list as without a template and
                // enables touch again.
                disableUserTouch(); // gets reenabled when results are populated
                argumentsRead = true; //workaround to avoid loading when we return here from other navigation
                // Passes this fragment as callback, so the result arrives in onTaskCompleted or
                // onTaskFailed.
                datasupplier.getTemplateList(this, id);
                // Only the choices are filled here; the template's activity and season are
                // selected later in the callback.
                populateSpinners(view, false);
                return true;
            } else {
                String back = bundle.getString(getString(R.string.bundle_back_text));
                if (back != null) {
                }
            }
        }
        // Returned when there are no arguments, when they were already read, or when they hold no
        // "id".
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The create-list menu is inflated only while the navigation drawer is closed, so the
        // template action is hidden while the drawer is open.
        boolean drawerOpen = mainActivity.getNavigationDrawerFragment().isDrawerOpen();
        if (!drawerOpen) {
            inflater.inflate(R.menu.createlistmenu, menu);
        }
    }

    /**
     * Each form label, when tapped, shows its own tooltip string as a long, centered toast; the
     * listeners hold no state.
     */
    private void createAttributeInfoListeners(View view) {
        TextView name_label = view.findViewById(R.id.create_list_name);
        name_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.list_name_tooltip),
                        Toast.LENGTH_LONG,
                        Gravity.CENTER);
            }
        });
        TextView description_label = view.findViewById(R.id.create_list_description);
        description_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.list_description_tooltip),
                        Toast.LENGTH_LONG,
                        Gravity.CENTER);
            }
        });
        TextView date_label = view.findViewById(R.id.date_title);
        date_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.list_date_tooltip),
                        Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView end_date_label = view.findViewById(R.id.end_date_title);
        end_date_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.end_date_tooltip),
                        Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        TextView activity_label = view.findViewById(R.id.create_list_activity);
        activity_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.list_activity_tooltip),
                        Toast.LENGTH_LONG,
                        Gravity.CENTER);
            }
        });
        TextView season_label = view.findViewById(R.id.create_list_season);
        season_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.list_season_tooltip),
                        Toast.LENGTH_LONG,
                        Gravity.CENTER);
            }
        });
        TextView tags_label = view.findViewById(R.id.create_list_tags);
        tags_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.list_tags_tooltip),
                        Toast.LENGTH_LONG,
                        Gravity.CENTER);
            }
        });

        TextView custom_tag_label = view.findViewById(R.id.create_list_custom_tag);
        custom_tag_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidGuiUtil.displayMessage(getContext(),
                        getString(R.string.custom_tag_tooltip),
                        Toast.LENGTH_LONG,
                        Gravity.CENTER);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search screen with type "list"; NavigateToSearchTemplate is given as the
        // return point, and clearing argumentsRead lets the chosen template's id load when this
        // tab is shown again.
        if (item.getItemId() == R.id.action_use_template_list) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "list");
            argumentsRead = false; // allow the selected template to be loaded when we return here
            NavigateToSearchTemplate returnPoint = new NavigateToSearchTemplate();
            this.navigationController.navigateTo(NavigationController.NavigationName.SHOWSEARCH, returnPoint, bundle);
        }
        // Returns true for any item, including ones not handled above.
        return true;
    }

    /**
     * Activity choices are the built-in GearActivity names followed by the user's custom
     * activities; tag choices are the built-in BraneniaTag names followed by the user's custom
     * tags after addHashTag; seasons are the BraneniaSeason names. The lists are ArrayLists, so a
     * name present in both sources appears twice.
     */
    private void populateSpinners(@NonNull View view, boolean setDefaults) {
        MaterialSpinner materialSpinnerActivity = view.findViewById(R.id.spinner_createlist_activity);

        // Read from the current user on each call, so the choices reflect the custom activities at
        // that moment.
        Set<String> allCustomActivities = this.datasupplier.getServiceModeManager().getUser().getCustomActivities();
        ArrayList<String> allActivities = new ArrayList<>();
        allActivities.addAll(GearActivity.getAllPresentationNames());
        allActivities.addAll(allCustomActivities);

        AndroidGuiUtil.populateSpinner(materialSpinnerActivity, getActivity().getApplicationContext(), allActivities);

        MaterialSpinner materialSpinnerTags = view.findViewById(R.id.spinner_createlist_tag);

        Set<String> allCustomTags = this.datasupplier.getServiceModeManager().getUser().getCustomTags();
        ArrayList<String> allTags = new ArrayList<>();
        allTags.addAll(BraneniaTag.getAllPresentationNames());
        allTags.addAll(AndroidGuiUtil.addHashTag(allCustomTags));

        AndroidGuiUtil.populateSpinner(materialSpinnerTags, getActivity().getApplicationContext(), allTags);

        MaterialSpinner materialSpinnerForSeasons = view.findViewById(R.id.spinner_createlist_season);
        AndroidGuiUtil.populateSpinner(materialSpinnerForSeasons, getActivity().getApplicationContext(), BraneniaSeason.getAllPresentationNames());

        // Only activity and season get a default selection; the tag spinner is left as populated.
        if (setDefaults) {
            AndroidGuiUtil.setSelectedSpinnerItem(materialSpinnerActivity, GearActivity.getDefaultValue().getPresentationName());
            AndroidGuiUtil.setSelectedSpinnerItem(materialSpinnerForSeasons, BraneniaSeason.getDefaultValue().getPresentationName());
        }
    }

    private void setStartDatePickerButtonListener(@NonNull View view) {
        ImageButton datepickerButton = view.findViewById(R.id.date_picker_createlist_date);
        datepickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is told which EditText receives the chosen date; both date buttons
                // use the same fragment tag "datePicker".
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setCallbackEditText(R.id.edittext_createlist_date);
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    private void setEndDatePickerButtonListener(@NonNull View view) {
        ImageButton datepickerButton = view.findViewById(R.id.date_picker_createlist_end_date);
        datepickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setCallbackEditText(R.id.edittext_createlist_end_date);
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Reads the current form into a new List and hands it to the parent through
     * addTemporaryListData.
     */
    public void gatherDataTabInformation() { // returns void but populates temporary data in parent
        List list = getUserListInput();
        CreateANewListFragment parentFragment = (CreateANewListFragment) getParentFragment();
        parentFragment.addTemporaryListData(list);
    }

    private void populateTagListView() {
        CreateANewListFragment parentFragment = (CreateANewListFragment) getParentFragment();
        // The cast requires the parent's getSelectedTags to return an ArrayList.
        ArrayList<String> selectedTags = (ArrayList<String>) parentFragment.getSelectedTags();
        ListView listviewForTags = Objects.requireNonNull(this.getView()).findViewById(R.id.listview_createlist_tags);
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) listviewForTags.getAdapter();
        // An existing adapter is reused, and addAll appends, so entries already in the list stay
        // and the parent's tags are added after them.
        if (adapter == null) {
            adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.simple_list_item_branenia);
            listviewForTags.setAdapter(adapter);
        }
        adapter.addAll(selectedTags);
        adapter.notifyDataSetChanged();
    }

    private void setSharedSwitchVisibleOrNot() {
        Switch aSwitch = Objects.requireNonNull(this.getView()).findViewById(R.id.switch_createlist_public);
        ServiceMode serviceMode = datasupplier.getServiceModeManager().getServiceMode();
        // The shared switch is disabled in LOCAL mode and enabled in any other mode; its checked
        // state is not changed here.
        if (serviceMode.equals(ServiceMode.LOCAL)) {
            aSwitch.setEnabled(false);
        } else {
            aSwitch.setEnabled(true);
        }
    }

    /**
     * Tags are filled first and replace the list adapter, then the other fields follow; a toast
     * with the template's name confirms the load.
     */
    private void populateTemplateValues(List list) {
        populateTagsFromTemplate(list);
        populateActivityFromTemplate(list);
        populateNameFromTemplate(list);
        populateSharedSwitchFromTemplate(list);
        populateDescriptionFromTemplate(list);
        populateYearFromTemplate(list);
        pupulateSeasonFromTemplate(list);

        AndroidGuiUtil.displayMessage(this.getContext(), list.getListName() + " " + getString(R.string.successful_add_template), Toast.LENGTH_LONG);
    }

    private void pupulateSeasonFromTemplate(List list) {
        // Selects by presentation name, so getSeason() must return a value for the template.
        AndroidGuiUtil.setSelectedSpinnerItem((MaterialSpinner) Objects.requireNonNull(this.getView()).findViewById(R.id.spinner_createlist_season), list.getSeason().getPresentationName());

    }

    private void populateDescriptionFromTemplate(List list) {
        EditText editTextForDescription = Objects.requireNonNull(this.getView()).findViewById(R.id.edittext_createlist_description);
        editTextForDescription.setText(list.getDescription());
    }

    private void populateYearFromTemplate(List list) {
        Date startDate = list.getStartDate();
        // Each date field is written only when the template has that date; otherwise it keeps its
        // current text.
        if (startDate != null) {
            EditText editTextForStartDate = Objects.requireNonNull(this.getView()).findViewById(R.id.edittext_createlist_date);
            editTextForStartDate.setText(DateUtil.getStringFromDate(startDate));
        }
        Date endDate = list.getEndDate();
        if (endDate != null) {
            EditText editTextForEndDate = Objects.requireNonNull(this.getView()).findViewById(R.id.edittext_createlist_end_date);
            editTextForEndDate.setText(DateUtil.getStringFromDate(endDate));
        }
    }

    private void populateSharedSwitchFromTemplate(List list) {
        Switch aSwitch = Objects.requireNonNull(this.getView()).findViewById(R.id.switch_createlist_public);
        aSwitch.setChecked(list.isShared());
    }

    private void populateNameFromTemplate(List list) {
        EditText editText = Objects.requireNonNull(this.getView()).findViewById(R.id.edittext_createlist_name);
        // Example: a template named "Hike" gives the name field "Template from Hike".
        editText.setText("Template from " + list.getListName());
    }

    private void populateActivityFromTemplate(List list) {
        MaterialSpinner materialSpinnerActivity = Objects.requireNonNull(this.getView()).findViewById(R.id.spinner_createlist_activity);
        // Selects the spinner entry whose text matches the template's activity type string.
        AndroidGuiUtil.setSelectedSpinnerItem(materialSpinnerActivity, list.getActivityType());
    }

    private void populateTagsFromTemplate(List list) {
        ArrayList<String> tags = new ArrayList<>(list.getTags());
        // Example: tags {"winter", "alpine"} are shown as "alpine", "winter".
        Collections.sort(tags);
        ArrayList<String> content = new ArrayList<>();
        ListView listviewForTags = Objects.requireNonNull(this.getView()).findViewById(R.id.listview_createlist_tags);
        for (String tag : tags) {
            content.add(tag);
        }
        // A new adapter replaces any existing one, so tags shown before the template loaded are
        // dropped; it wraps an ArrayList, so the remove call in onContextItemSelected still works
        // on it.
        ArrayAdapter adapter = new ArrayAdapter<>(this.inflater.getContext(), android.R.layout.simple_list_item_1, content);
        listviewForTags.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void addAddTagButtonListener() {
        Button addTagButton = Objects.requireNonNull(this.getView()).findViewById(R.id.button_createlist_tag);
        // The tag spinner is found through the activity, while the button and list are found in
        // this fragment's view.
        MaterialSpinner materialSpinnerForTags = getActivity().findViewById(R.id.spinner_createlist_tag);
        ListView listviewForTags = getView().findViewById(R.id.listview_createlist_tags);

        // The spinner's chosen tag is added to the list view when the button is tapped; the
        // listener is given the activity and the value 35.
        AndroidGuiUtil.setTagListener(listviewForTags, addTagButton, materialSpinnerForTags, getActivity(), 35);
    }

    private void addAddCustomTagButtonListener() {
        // The button and text field are found through the activity, so they must already be
        // attached when this runs in onViewCreated.
        Button addCustomTagButton = getActivity().findViewById(R.id.button_createlist_customtag);
        EditText editTextForCustomTags = getActivity().findViewById(R.id.edittext_createlist_customtag);
        ListView listviewForTags = Objects.requireNonNull(this.getView()).findViewById(R.id.listview_createlist_tags);

        // The following code will check against all tags, including the custom tags from the user
        // in order to prevent duplicate tags
        Set<String> allCustomTags = this.datasupplier.getServiceModeManager().getUser().getCustomTags();
        ArrayList<String> allTags = new ArrayList<>();
        allTags.addAll(BraneniaTag.getAllPresentationNames());
        allTags.addAll(AndroidGuiUtil.addHashTag(allCustomTags));
        // The HashSet merges names that appear in both the built-in and custom sources, and
        // localCustomTags are added on top before the set is handed to the listener.
        Set<String> allPresentationTagsIncludingCustom = new HashSet<>(allTags);
        allPresentationTagsIncludingCustom.addAll(localCustomTags);

        AndroidGuiUtil.setCustomTagListener(listviewForTags, addCustomTagButton, editTextForCustomTags, getActivity(), 35, allPresentationTagsIncludingCustom);
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    //called when we return from a task, e.g. when reading a list from db
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // handleTaskResult decides whether the result is a successful GETTEMPLATELIST for this
        // screen; only then is the result cast to a set of lists.
        if (NavigationController.handleTaskResult(result, DataOperations.GETTEMPLATELIST, navigationName)) {
            Set<List> lists = (Set<List>) result.getResult();
            // Both this line and the next take the set's first element by iteration; an empty set
            // would throw NoSuchElementException here.
            populateTemplateValues(lists.iterator().next());
            List list = lists.iterator().next();
            // The template's gear items are turned into a map and handed to the parent as the
            // selected gears for the gear tab.
            HashMap<String, ListGear> addItemsAsList = GearUtil.fromListGearSetToMap(list.getItems());
            CreateANewListFragment parentFragment = (CreateANewListFragment) getParentFragment();
            parentFragment.addSelectedGears(addItemsAsList);
        } else {
            // Any other result shows a generic error; in both branches the form is shown again
            // below.
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.something_went_wrong_message));
        }
        enableUserTouch();
    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(this.getClass().toString(), "++++onTaskFailed()");
        Log.e(this.getClass().toString(), Log.getStackTraceString(e));
        // In SERVER mode the message points to the server; in any other mode it points to the
        // local database.
        ServiceMode serviceMode = datasupplier.getServiceModeManager().getServiceMode();
        if (serviceMode.equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reading_database_message));
        }
        populateTagListView();
        enableUserTouch();
    }

    /**
     * All views are found through the activity. Text values are trimmed, except the season text,
     * which is passed as read.
     */
    private List getUserListInput() {
        List list = new List();
        EditText editText = getActivity().findViewById(R.id.edittext_createlist_name);
        String listName = editText.getText().toString().trim();

        MaterialSpinner spinner = getActivity().findViewById(R.id.spinner_createlist_activity);

        String activityType = spinner.getText().toString().trim();

        EditText descriptionTex = getActivity().findViewById(R.id.edittext_createlist_description);
        String description = descriptionTex.getText().toString().trim();

        ListView listviewForTags = getActivity().findViewById(R.id.listview_createlist_tags);

        Switch aSwitch = getActivity().findViewById(R.id.switch_createlist_public);

        EditText startDateView = getActivity().findViewById(R.id.edittext_createlist_date);
        String startDateTextString = startDateView.getText().toString().trim();
        Date startDate = null;
        // An empty date field gives a null date; any other text is parsed by DateUtil.
        if (!startDateTextString.isEmpty()) {
            startDate = DateUtil.getDateFromString(startDateTextString);
        }
        EditText endDateView = getActivity().findViewById(R.id.edittext_createlist_end_date);
        String endDateTextString = endDateView.getText().toString().trim();
        Date endDate = null;
        if (!endDateTextString.isEmpty()) {
            endDate = DateUtil.getDateFromString(endDateTextString);
        }
        MaterialSpinner seasonSpinner = getActivity().findViewById(R.id.spinner_createlist_season);

        String seasonTypePresentation = seasonSpinner.getText().toString();

        populateListWithTabData(list, listName, activityType, description, listviewForTags, aSwitch, startDate, endDate, seasonTypePresentation);
        return list; // return list object with the information added to it
    }

    /**
     * Copies the form values into the List; tags go into a HashSet, so repeated entries in the
     * list view collapse to one.
     */
    private void populateListWithTabData(@NonNull List list, String listName, String activityType, String description, @NonNull ListView listviewForTags, @NonNull Switch aSwitch, Date startDate, Date endDate, String seasonTypePresentation) {
        list.setActivityType(activityType.toString().trim());
        list.setListName(listName);
        list.setTags(new HashSet<>(AndroidGuiUtil.getAllStringValuesFromListView(listviewForTags)));
        list.setShared(aSwitch.isChecked());
        list.setStartDate(startDate);
        list.setEndDate(endDate);
        // The season enum is looked up from the spinner's displayed presentation name.
        list.setSeason(BraneniaSeason.getEnumFromPresentationName(seasonTypePresentation));
        list.setDescription(description);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();

        // The delete entry is recognized by its title matching the delete_action string;
        // ArrayAdapter.remove deletes the first entry equal to the pressed tag, so with duplicates
        // only one copy goes.
        if (item.getTitle().equals(getString(R.string.delete_action))) { // deletion from listView
            int listPosition = info.position;
            ListView listView = getActivity().findViewById(R.id.listview_createlist_tags);
            String objectToDelete = (String) listView.getItemAtPosition(listPosition);
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
            adapter.remove(objectToDelete);
            adapter.notifyDataSetChanged();
            AndroidGuiUtil.displayContextMenuSelectionResult(this.getActivity(), objectToDelete, "deleted");
            return true;

        }
        // Returning false lets other context menu handlers process the item.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu entries come from the shared helper, which includes the delete title matched in
        // onContextItemSelected.
        AndroidGuiUtil.createBraneniaStandardContextMenu(menu, v);
    }

    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.datasupplier = dataSupplier;
    }

    @Override
    public void disableUserTouch() {
        // Disables the floating action button and hides the whole form until enableUserTouch makes
        // it visible again.
        this.navigationController.disableFab();
        LinearLayout linearLayout = getActivity().findViewById(R.id.create_new_list_fragment_data_tab_root);
        linearLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableUserTouch() {
        this.navigationController.enableFab();
        LinearLayout linearLayout = getActivity().findViewById(R.id.create_new_list_fragment_data_tab_root);
        linearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean backAllowed() {
        // Always false for this tab.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) { //mandatory
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }
    /**
     * Returns the live set rather than a copy, so changes made by callers change this tab's set.
     */
    public Set<String> getLocalCustomTags() {
        return localCustomTags;
    }

    @Override
    public void setActionbarTitle(String title) {

    }


}
