/*
 * Shows and edits a list's general fields (name, start and end dates, description, activity,
 * season, tags and shared flag) as a tab inside the parent EditListFragment. On a fresh creation,
 * onCreateView registers the tab with the parent and takes the data supplier and navigation
 * controller from MainActivity. onViewCreated then hides the tab, fills the spinners, and either
 * fetches the list by its "id" argument or reuses the parent's current list. A fetched list comes
 * back through onTaskCompleted, is stored on the parent, and populateTabWithListInformation fills
 * the widgets and shows the tab again. The parent reads the edits back through
 * gatherDataTabInformation, which rebuilds a List from the widgets and replaces the parent's
 * current list.
 */
package com.melvitix.software.branenia.presentation.controllers.tabs;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.NavigationalTransaction;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DatePickerFragment;
import com.melvitix.software.branenia.presentation.controllers.EditListFragment;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllLists;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.enumerations.GearActivity;
import se.branenia.common.business.enumerations.BraneniaSeason;
import se.branenia.common.business.enumerations.BraneniaTag;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class EditListFragmentDataTab
  extends Fragment
  implements OnTaskCompleted, DataHandler, Navigable, UserTouchController
{
  /**
   * Set from the activity in onCreateView and cleared in onDestroyView. It is used to load the
   * list and gears, read the user's custom activities and tags, and check the service mode.
   */
  private DataSupplier datasupplier;
  private NavigationController navigationController;
  private NavigationalTransaction navigateToShowCreateAccount;
  /**
   * Passed to NavigationController.handleTaskResult together with the expected operation, so each
   * branch of onTaskCompleted only acts on results for this screen.
   */
  private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.EDITLIST;
  
  /**
   * Becomes true once the loaded list's items have seeded the parent's selected gears. It stops a
   * second seeding, and onStop uses it to switch later view creations to the cached list.
   */
  private boolean localGearsLoaded = false;
  /**
   * When true, onViewCreated fills the fields from the parent's current list and skips fetching
   * again. It is only set in onStop after a successful load.
   */
  private boolean listEditedByUser = false;
  
  /**
   * Extra tags merged into the known-tag set used by the custom-tag listener. The shown code never
   * adds to it; callers reach the live set through getLocalCustomTags.
   */
  private final Set<String> localCustomTags = new HashSet<>();
  
  /**
   * Drops the references taken from the activity. The next fresh onCreateView assigns them again.
   */
  public void onDestroyView()
  {
    super.onDestroyView();
    this.datasupplier = null;
    this.navigationController = null;
  }
  
  /**
   * Must run before onViewCreated on a fresh creation, because onViewCreated uses the supplier and
   * controller assigned here.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.edit_list_fragment_data_tab, container, false);
    // On a restore from saved state, none of the parent link, supplier, controller or date-picker
    // listeners is set up.
    if (savedInstanceState != null)
    {
      Log.d("onViewCreated()", "-----Recreation not attempted");
    }
    else
    {
      ((EditListFragment)getParentFragment()).setDataTab(this);
      
      MainActivity activity = (MainActivity)getActivity();
      this.datasupplier = activity.getDataSupplier();
      this.navigationController = activity.getNavigationController();
      
      setDatePickerButtonListener(view);
      setEndDatePickerButtonListener(view);
    }
    return view;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      Log.d("onViewCreated()", "-----Recreation not attempted");
    }
    else
    {
      ((EditListFragment)getParentFragment()).setActiveTab(0);
      
      // Hides the tab and disables the floating button until populateTabWithListInformation calls
      // enableUserTouch at its end. This needs navigationController, so it must come after
      // onCreateView.
      disableUserTouch();
      populateSpinners(view);
      
      // The "id" argument names the list to fetch. It is read even when the cached list is used
      // instead.
      String listId = getArguments().getString("id");
      if (this.listEditedByUser)
        populateTabWithListInformation(((EditListFragment)getParentFragment()).getCurrentList());
      else
        this.datasupplier.getList(this, listId);
      ListView tagListView = view.findViewById(R.id.listViewWithAddedTagsInEditList);
      // A long press on a tag row opens the menu built in onCreateContextMenu, and the choice is
      // handled in onContextItemSelected.
      registerForContextMenu(tagListView);
      tagListView.setLongClickable(true);
      
      setSharedSwitchVisibleOrNot();
      createAttributeInfoListeners(view);
    }
  }
  
  /**
   * The order of each item list sets the display order. The activity spinner holds built-in names
   * followed by the user's custom activities. The tag spinner holds built-in tags followed by
   * custom tags passed through addHashTag. The season spinner holds only built-in seasons.
   */
  private void populateSpinners(View view)
  {
    MaterialSpinner spinner = view.findViewById(R.id.spinnerWithActivitiesInEditList);
    Set customValues = this.datasupplier.getServiceModeManager().getUser().getCustomActivities();
    ArrayList spinnerItems = new ArrayList();
    spinnerItems.addAll(GearActivity.getAllPresentationNames());
    spinnerItems.addAll(customValues);
    AndroidGuiUtil.populateSpinner(spinner, getActivity().getApplicationContext(), spinnerItems);
    
    spinner = view.findViewById(R.id.spinnerWithTagsInEditList);
    customValues = this.datasupplier.getServiceModeManager().getUser().getCustomTags();
    spinnerItems = new ArrayList();
    spinnerItems.addAll(BraneniaTag.getAllPresentationNames());
    spinnerItems.addAll(AndroidGuiUtil.addHashTag(customValues));
    AndroidGuiUtil.populateSpinner(spinner, getActivity().getApplicationContext(), spinnerItems);
    
    spinner = view.findViewById(R.id.spinnerWithSeasonInEditList);
    AndroidGuiUtil.populateSpinner(spinner, getActivity().getApplicationContext(), BraneniaSeason.getAllPresentationNames());
  }
  
  /**
   * Each field label shows its tooltip string as a long, centred toast when tapped.
   */
  private void createAttributeInfoListeners(View view)
  {
    ((TextView)view.findViewById(R.id.edit_list_name)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.list_name_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_description)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.list_description_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_date)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.list_date_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_end_date)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.end_date_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_activity)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.list_activity_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_season)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.list_season_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_tags)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.list_tags_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
    ((TextView)view.findViewById(R.id.edit_list_custom_tag)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        AndroidGuiUtil.displayMessage(EditListFragmentDataTab.this.getContext(), EditListFragmentDataTab.this.getString(R.string.custom_tag_tooltip), Toast.LENGTH_LONG, Gravity.CENTER);
      }
    });
  }
  
  /**
   * In LOCAL mode the switch is disabled, but populateTabWithListInformation still sets its
   * checked state and saveLocalEditedList still reads it.
   */
  private void setSharedSwitchVisibleOrNot()
  {
    Switch sharedSwitch = Objects.requireNonNull(getView()).findViewById(R.id.edit_list_make_list_public_switch);
    if (this.datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.LOCAL)) {
      sharedSwitch.setEnabled(false);
    } else {
      sharedSwitch.setEnabled(true);
    }
  }
  
  /**
   * After the first successful load, a later view creation repopulates from the parent's current
   * list. That list holds whatever saveLocalEditedList last stored, so edits survive tab switches.
   */
  public void onStop()
  {
    super.onStop();
    // Once the list has been loaded, later view creations reuse the parent's current list instead of refetching it
    if (this.localGearsLoaded) {
      this.listEditedByUser = true;
    }
  }
  
  /**
   * The picker writes the chosen date into the start-date field identified by its view id. The
   * end-date picker below uses the same fragment tag.
   */
  private void setDatePickerButtonListener(View view)
  {
    ImageButton datePickerButton = view.findViewById(R.id.date_picker_editlist_date);
    datePickerButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setCallbackEditText(R.id.textViewWithYearInEditList);
        datePicker.show(EditListFragmentDataTab.this.getFragmentManager(), "datePicker");
      }
    });
  }
  
  private void setEndDatePickerButtonListener(View view)
  {
    ImageButton datePickerButton = view.findViewById(R.id.date_picker_editlist_end_date);
    datePickerButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setCallbackEditText(R.id.textViewWithEndYearInEditList);
        datePicker.show(EditListFragmentDataTab.this.getFragmentManager(), "datePicker");
      }
    });
  }
  
  /**
   * Requests the gears with this tab as the callback, so the reply also arrives in
   * onTaskCompleted. That method acts only on GETLIST and CREATENEWLIST results.
   */
  private void populateGearSpinner()
  {
    this.datasupplier.getGears(this);
  }
  
  public NavigationController.NavigationName getNavigationName()
  {
    return this.navigationName;
  }
  
  /**
   * Dispatches on the operation that produced the result. A fetched list fills the tab, and a
   * newly created list leads to the all-lists screen.
   */
  public void onTaskCompleted(OnTaskCompletedResult result)
  {
    NavigateToShowAllLists navigateToShowAllLists;
    if (NavigationController.handleTaskResult(result, DataOperations.GETLIST, this.navigationName))
    {
      // The result is an ArrayList whose first element is the list, so an empty result throws at
      // get(0).
      ArrayList results = (ArrayList)result.getResult();
      
      List list = (List)results.get(0);
      ((EditListFragment)getParentFragment()).setCurrentList(list);
      
      populateTabWithListInformation(list);
    }
    else if (NavigationController.handleTaskResult(result, DataOperations.CREATENEWLIST, this.navigationName))
    {
      navigateToShowAllLists = new NavigateToShowAllLists();
      this.navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateToShowAllLists, null);
    }
  }
  
  /**
   * Both callers pass the parent's current list, so the argument and getCurrentList() are the same
   * object here. Only list.getItems() is read through the argument.
   */
  private void populateTabWithListInformation(List list)
  {
    populateGearSpinner();
    
    ((TextView)getActivity().findViewById(R.id.textViewWithNameInEditList)).setText(((EditListFragment)getParentFragment()).getCurrentList().getListName());
    ((TextView)getActivity().findViewById(R.id.textViewWithYearInEditList)).setText(DateUtil.getStringFromDate(((EditListFragment)getParentFragment()).getCurrentList().getStartDate()));
    ((TextView)getActivity().findViewById(R.id.textViewWithEndYearInEditList)).setText(DateUtil.getStringFromDate(((EditListFragment)getParentFragment()).getCurrentList().getEndDate()));
    ((TextView)getActivity().findViewById(R.id.textViewWithDescriptionInEditList)).setText(((EditListFragment)getParentFragment()).getCurrentList().getDescription());
    
    // The tag list view must be filled before the two tag listeners are attached, since both
    // listeners write into that same list view.
    addExistingTagsToListView();
    setAddCustomTagToListListener();
    setAddTagToListListener();
    ((Switch)getActivity().findViewById(R.id.edit_list_make_list_public_switch)).setChecked((((EditListFragment)getParentFragment()).getCurrentList()).isShared());
    
    MaterialSpinner spinner = Objects.requireNonNull(getView()).findViewById(R.id.spinnerWithActivitiesInEditList);
    AndroidGuiUtil.setSelectedSpinnerItem(spinner, (((EditListFragment)getParentFragment()).getCurrentList()).getActivityType());
    spinner.refreshDrawableState();
    spinner = getView().findViewById(R.id.spinnerWithSeasonInEditList);
    // The season is stored as an enum, so its presentation name is used to find the spinner entry.
    // The activity type is already a display string.
    AndroidGuiUtil.setSelectedSpinnerItem(spinner, (((EditListFragment)getParentFragment()).getCurrentList()).getSeason().getPresentationName());
    spinner.refreshDrawableState();
    
    // Seeds the parent's gear selection only once and only when it is empty. A gear selection the
    // user already changed is kept when the tab is rebuilt.
    if ((((EditListFragment)getParentFragment()).getSelectedGears().size() == 0) && (!this.localGearsLoaded))
    {
      ((EditListFragment)getParentFragment()).addSelectedGears(AndroidGuiUtil.fromListGearSetToMap(list.getItems()));
      this.localGearsLoaded = true;
    }
    // Reached only after a successful populate. Until then the tab stays invisible.
    enableUserTouch();
  }
  
  /**
   * Logs the failure and picks the message by service mode: one for SERVER, and one for database
   * retrieval in any other mode.
   */
  public void onTaskFailed(BraneniaBaseException exception)
  {
    Log.e(getClass().toString(), "++++onTaskFailed()");
    Log.e(getClass().toString(), Log.getStackTraceString(exception));
    if (this.datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
      AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "There was a problem reaching the server...");
    } else {
      AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "There was a problem retrieving your data from the database...");
    }
  }
  
  /**
   * Builds a fresh List from the widgets and replaces the parent's current list with it. Fields
   * not set here keep whatever defaults a new List has. Only the id is copied from the previous
   * list.
   */
  public void saveLocalEditedList()
  {
    List list = new List();
    
    EditText nameText = getActivity().findViewById(R.id.textViewWithNameInEditList);
    EditText startDateText = getActivity().findViewById(R.id.textViewWithYearInEditList);
    EditText endDateText = getActivity().findViewById(R.id.textViewWithEndYearInEditList);
    TextView descriptionText = getActivity().findViewById(R.id.textViewWithDescriptionInEditList);
    
    // A blank date field gives a null date instead of being parsed. For example, an end-date field
    // holding only spaces trims to "" and stores null.
    String dateString = null;
    Date startDate = null;
    Date endDate = null;
    
    dateString = startDateText.getText().toString().trim();
    if (!dateString.isEmpty()) {
      startDate = DateUtil.getDateFromString(dateString);
    }
    dateString = endDateText.getText().toString().trim();
    if (!dateString.isEmpty()) {
      endDate = DateUtil.getDateFromString(dateString);
    }
    list.setStartDate(startDate);
    list.setEndDate(endDate);
    
    list.setListName(nameText.getText().toString().trim());
    list.setDescription(descriptionText.getText().toString().trim());
    
    // The activity is saved as the spinner's displayed text. The season text is converted back to
    // its enum through its presentation name.
    list.setActivityType(((MaterialSpinner)getActivity().findViewById(R.id.spinnerWithActivitiesInEditList)).getText().toString());
    list.setSeason(BraneniaSeason.getEnumFromPresentationName(((MaterialSpinner)getActivity().findViewById(R.id.spinnerWithSeasonInEditList)).getText().toString()));
    
    ListView tagListView = getActivity().findViewById(R.id.listViewWithAddedTagsInEditList);
    // Tags come from the rows shown in the list view, so deletions and additions made in this tab
    // are included, and duplicate rows collapse in the set.
    list.setTags(new HashSet<>(AndroidGuiUtil.getAllStringValuesFromListView(tagListView)));
    list.setShared(((Switch)getActivity().findViewById(R.id.edit_list_make_list_public_switch)).isChecked());
    // The id comes from the list being replaced, so this must run before setCurrentList below
    // overwrites it.
    list.setListId(((EditListFragment)getParentFragment()).getCurrentList().getListId());
    ((EditListFragment)getParentFragment()).setCurrentList(list);
  }
  
  private void setAddTagToListListener()
  {
    Button addTagButton = getActivity().findViewById(R.id.buttonAddTag);
    MaterialSpinner tagSpinner = getActivity().findViewById(R.id.spinnerWithTagsInEditList);
    ListView tagListView = getActivity().findViewById(R.id.listViewWithAddedTagsInEditList);
    
    AndroidGuiUtil.setTagListener(tagListView, addTagButton, tagSpinner, getActivity(), 35);
  }
  
  private void addExistingTagsToListView()
  {
    ListView tagListView = getActivity().findViewById(R.id.listViewWithAddedTagsInEditList);
    
    // Sorts a copy of the list's tags. The adapter holds this copy, so deletions in
    // onContextItemSelected change the shown rows and not the list's own set.
    ArrayList tags = new ArrayList((((EditListFragment)getParentFragment()).getCurrentList()).getTags());
    Collections.sort(tags);
    
    ArrayAdapter adapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.simple_list_item_branenia, tags);
    
    tagListView.setAdapter(adapter);
  }
  
  /**
   * The known-tag set combines built-in tags, the user's custom tags with addHashTag applied, and
   * localCustomTags. It is passed to setCustomTagListener along with the list view and input
   * field.
   */
  private void setAddCustomTagToListListener()
  {
    Button addCustomTagButton = getActivity().findViewById(R.id.buttonAddCustomTag);
    EditText customTagText = getActivity().findViewById(R.id.textViewCustomTagsInEditList);
    ListView tagListView = getActivity().findViewById(R.id.listViewWithAddedTagsInEditList);
    
    Set customTags = this.datasupplier.getServiceModeManager().getUser().getCustomTags();
    ArrayList tagNames = new ArrayList();
    tagNames.addAll(BraneniaTag.getAllPresentationNames());
    tagNames.addAll(AndroidGuiUtil.addHashTag(customTags));
    
    // A new HashSet is built each time, so tags added to localCustomTags later only count after
    // this method runs again.
    HashSet knownTags = new HashSet(tagNames);
    knownTags.addAll(this.localCustomTags);
    
    AndroidGuiUtil.setCustomTagListener(tagListView, addCustomTagButton, customTagText, getActivity(), 35, knownTags);
  }
  
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle("Actions");
    
    // Adds a single "Delete" item whose item id is the id of the long-pressed view.
    menu.add(0, view.getId(), 0, "Delete");
  }
  
  public boolean onContextItemSelected(MenuItem item)
  {
    // Finds which list view was pressed from the parent of the pressed row. If that parent is
    // neither the gear list nor the tag list, listViewId stays 0.
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    TextView targetView = (TextView)menuInfo.targetView;
    View parentView = (View)targetView.getParent();
    int listViewId = 0;
    switch (parentView.getId())
    {
    case R.id.listViewWithAddedGearsInEditList: 
      listViewId = R.id.listViewWithAddedGearsInEditList;
      break;
    case R.id.listViewWithAddedTagsInEditList: 
      listViewId = R.id.listViewWithAddedTagsInEditList;
    }
    // The item's title is compared with the delete_action string resource. Any other title returns
    // false so the event can be handled elsewhere.
    if (item.getTitle().equals(getString(R.string.delete_action)))
    {
      int position = menuInfo.position;
      
      ListView listView = getActivity().findViewById(listViewId);
      // Looks up the row text by position. For example, a long press on the second row gives
      // position 1, and the string there is removed from the adapter's list.
      String selectedItem = (String)listView.getItemAtPosition(position);
      ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
      adapter.remove(selectedItem);
      adapter.notifyDataSetChanged();
      
      ((EditListFragment)getParentFragment()).removeSelectedTag(selectedItem);
      AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), (String)targetView.getText(), "deleted");
      
      return true;
    }
    return false;
  }
  
  public void setDataSupplier(DataSupplier datasupplier)
  {
    this.datasupplier = datasupplier;
  }
  
  public void setNavigationController(NavigationController navigationController)
  {
    this.navigationController = navigationController;
  }
  
  /**
   * INVISIBLE keeps the tab's layout space while it is hidden.
   */
  public void disableUserTouch()
  {
    // Disabling the floating button together with hiding the tab keeps it from acting before the
    // list is shown.
    this.navigationController.disableFab();
    ((LinearLayout)getActivity().findViewById(R.id.edit_list_fragment_data_tab_root)).setVisibility(View.INVISIBLE);
  }
  
  public void enableUserTouch()
  {
    this.navigationController.enableFab();
    ((LinearLayout)getActivity().findViewById(R.id.edit_list_fragment_data_tab_root)).setVisibility(View.VISIBLE);
  }
  
  /**
   * Always returns false for this tab.
   */
  public boolean backAllowed()
  {
    return false;
  }
  
  public void setActionbarTitle(String title) {}
  
  /**
   * Called through the parent to copy the widgets' current values into the parent's current list.
   */
  public void gatherDataTabInformation()
  {
    saveLocalEditedList();
  }
  
  /**
   * Returns the live set, so additions made by a caller are included the next time
   * setAddCustomTagToListListener builds its known-tag set.
   */
  public Set<String> getLocalCustomTags()
  {
    return this.localCustomTags;
  }
}
