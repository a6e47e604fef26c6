package com.melvitix.software.branenia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.BuildConfig;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.BillingAgent;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.components.ListViewPosition;
import com.melvitix.software.branenia.presentation.components.SearchListViewPosition;
import com.melvitix.software.branenia.presentation.controllers.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.util.GearUtil;

/**
 * Shared GUI helpers for the fragments: messages, dialogs, popups, spinners, tag lists, list
 * positions and the progress overlay of the main activity.
 */
public class AndroidGuiUtil {
    //Prefix that tags are shown with; they are stored without it
    private static final String hashTag = "#";
    //Alpha of the black layer laid over the window while a popup is shown
    private static final int dimAlpha = 128;
    //Share of the screen a popup with lists takes
    private static final float popupWidthRatio = 0.8f;
    private static final float popupHeightRatio = 0.6f;
    //Range of the quantity a quantity item can be added with
    private static final int minQuantity = 1;
    private static final int maxQuantity = 10;
    //Pack type filter modes, the ordinals of PackingFragment.FilterMode
    private static final int packTypeWorn = 1;
    private static final int packTypeBag = 2;

    public static void displayMessage(Context context, String message) {
        displayMessage(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * @param length Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void displayMessage(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    /**
     * @param gravity A Gravity constant placing the message on the screen.
     */
    public static void displayMessage(Context context, String message, int length, int gravity) {
        Toast toast = Toast.makeText(context, message, length);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Shows "item action", e.g. "Tent added" or "Tent was successfully deleted!".
     */
    public static void displayContextMenuSelectionResult(Activity activity, String itemName, String action) {
        displayMessage(activity, itemName + " " + action.trim());
    }

    /**
     * A dialog with OK and Cancel; the listeners close the dialog themselves.
     */
    public static Dialog createConfirmationDialog(String title, String message, Activity activity, boolean cancelable,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .create();
    }

    /**
     * The dialog view holds the NumberPicker R.id.numberpicker; the caller adds the buttons and
     * reads the picker when the choice is confirmed.
     */
    public static AlertDialog.Builder createQuantityItemDialog(Activity activity, Gear gear) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_quantity_item, null);
        NumberPicker numberPicker = dialogView.findViewById(R.id.numberpicker);
        numberPicker.setMinValue(minQuantity);
        numberPicker.setMaxValue(maxQuantity);
        return new AlertDialog.Builder(activity)
                .setTitle(gear.getName())
                .setView(dialogView);
    }

    public static void setActionbarTitle(String title, Activity activity) {
        ((MainActivity) activity).getNavigationController().setActionbarTitle(title);
    }

    public static void collapseKeyboard(Activity activity) {
        ((MainActivity) activity).getNavigationController().hideKeyboard();
    }

    /**
     * Blocks the drawer and hides the action bar.
     */
    public static void disableNavigationDrawerAndActionBar(Activity activity, NavigationDrawerFragment drawerFragment,
                                                           ActionBar actionBar) {
        drawerFragment.disableUserTouch();
        actionBar.hide();
    }

    /**
     * Hides the fragment container and shows the progress overlay with the message, with the
     * drawer and the action bar blocked, until enableFragmentViewHideProgressBar is called.
     */
    public static void disableFragmentViewAndShowProgressBar(NavigationDrawerFragment drawerFragment, ActionBar actionBar,
                                                             Activity activity, String message) {
        disableNavigationDrawerAndActionBar(activity, drawerFragment, actionBar);
        setMainViewVisibility(false, View.INVISIBLE, activity);
        ((TextView) activity.findViewById(R.id.progress_message)).setText(message);
        setProgressBarVisibility(View.VISIBLE, activity);
    }

    public static void enableFragmentViewHideProgressBar(NavigationDrawerFragment drawerFragment, ActionBar actionBar,
                                                         Activity activity) {
        setProgressBarVisibility(View.GONE, activity);
        setMainViewVisibility(true, View.VISIBLE, activity);
        drawerFragment.enableUserTouch();
        actionBar.show();
    }

    public static void setProgressBarVisibility(int visibility, Activity activity) {
        activity.findViewById(R.id.progress_overlay).setVisibility(visibility);
    }

    /**
     * Sets the fragment container of the main activity.
     */
    public static void setMainViewVisibility(boolean enabled, int visibility, Activity activity) {
        View mainView = activity.findViewById(R.id.container);
        mainView.setEnabled(enabled);
        mainView.setVisibility(visibility);
    }

    public static void setLoginFragmentVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.root_login_layout).setVisibility(visibility);
    }

    /**
     * Sets the top margin of the view with the given id, in dp.
     */
    public static void handleTopMargin(SharedPreferences preferences, Activity activity, int viewId, int margin) {
        View view = activity.findViewById(viewId);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = dpToPx(activity, margin);
        view.setLayoutParams(params);
    }

    public static void scrollTheViewToTop(ScrollView scrollView) {
        scrollView.scrollTo(0, 0);
    }

    public static boolean hasPaidVersionSetInLocalPreferences(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPrefs.getBoolean(BillingAgent.getBraneniaPremiumProductId(), false);
    }

    public static void setVersionNumber(TextView textView, Activity activity) {
        textView.setText("Version " + BuildConfig.VERSION_NAME);
    }

    public static void setVersionNumber(Preference preference, Activity activity) {
        preference.setSummary(BuildConfig.VERSION_NAME);
    }

    public static void setTabTitleColor(FragmentTabHost tabHost, Activity activity) {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView title = tabWidget.getChildAt(i).findViewById(android.R.id.title);
            title.setTextColor(Color.BLACK);
        }
    }

    public static void populateSpinner(MaterialSpinner spinner, Context context, java.util.List<String> items) {
        spinner.setItems(items);
    }

    public static void populateSpinner(Spinner spinner, Context context, java.util.List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the entry with the given text; a text that is not in the spinner changes nothing.
     */
    public static void setSelectedSpinnerItem(MaterialSpinner spinner, String item) {
        int index = spinner.getItems().indexOf(item);
        if (index >= 0) {
            spinner.setSelectedIndex(index);
        }
    }

    public static void registerViewForDefaultContextMenu(Fragment fragment, View rootView, int listViewId) {
        fragment.registerForContextMenu(rootView.findViewById(listViewId));
    }

    /**
     * The standard menu holds one item, titled with R.string.delete_title.
     */
    public static void createBraneniaStandardContextMenu(ContextMenu menu, View view) {
        createCustomContextMenu(menu, view, new String[]{view.getContext().getString(R.string.delete_title)});
    }

    public static void createCustomContextMenu(ContextMenu menu, View view, String[] titles) {
        menu.setHeaderTitle(view.getContext().getString(R.string.actions_title));
        for (String title : titles) {
            menu.add(0, view.getId(), 0, title);
        }
    }

    public static String createHashTag(String tag) {
        return hashTag + tag;
    }

    public static String removeHashTag(String tag) {
        return tag.startsWith(hashTag) ? tag.substring(hashTag.length()) : tag;
    }

    public static java.util.List<String> addHashTag(Set<String> tags) {
        java.util.List<String> hashTags = new ArrayList<>();
        for (String tag : tags) {
            hashTags.add(createHashTag(tag));
        }
        return hashTags;
    }

    /**
     * Adds the tag selected in the spinner to the list view unless it is empty or already listed.
     */
    public static void setTagListener(final ListView listView, Button addButton, final MaterialSpinner spinner,
                                      Activity activity, final int margin) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = spinner.getText().toString().trim();
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
                if (ValidationUtil.validStringInput(tag) && ValidationUtil.hasNoDuplicateTagEntries(adapter, tag)) {
                    adapter.add(tag);
                    adapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(listView, margin);
                }
            }
        });
    }

    /**
     * Adds the typed tag, with a hash tag, to the list view if it has at least two characters and
     * is neither listed nor one of the known tags.
     */
    public static void setCustomTagListener(final ListView listView, Button addButton, final EditText editText,
                                            final Activity activity, final int margin, final Set<String> knownTags) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = editText.getText().toString().trim();
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
                if (ValidationUtil.validCustomType(tag, adapter) && ValidationUtil.hasNoDuplicateTagEntries(knownTags, tag)) {
                    adapter.add(createHashTag(tag));
                    adapter.notifyDataSetChanged();
                    editText.getText().clear();
                    setListViewHeightBasedOnChildren(listView, margin);
                } else {
                    displayMessage(activity, activity.getString(R.string.custom_tag_not_added_message));
                }
            }
        });
    }

    /**
     * Makes the list view as high as all its rows plus the margin (dp), so it needs no scrolling
     * of its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int margin) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + dpToPx(listView.getContext(), margin);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static java.util.List<String> getAllStringValuesFromListView(ListView listView) {
        java.util.List<String> values = new ArrayList<>();
        Adapter adapter = listView.getAdapter();
        // A list view nothing was added to has no adapter yet
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                values.add(adapter.getItem(i).toString());
            }
        }
        return values;
    }

    public static void scrollToLastSelectionItem(ListView listView, int index, int topOffset) {
        listView.setSelectionFromTop(index, topOffset);
    }

    /**
     * Stores the first visible row and its offset in the given position, keeping its group state.
     */
    public static ListViewPosition saveCurrentListViewPosition(ListView listView, ListViewPosition position) {
        position.setCurrentSelectionIndex(listView.getFirstVisiblePosition());
        position.setTopOffset(getTopOffset(listView));
        return position;
    }

    public static ListViewPosition saveCurrentExpandableListViewPosition(ExpandableListView listView,
                                                                         ListViewPosition position) {
        return saveCurrentListViewPosition(listView, position);
    }

    public static SearchListViewPosition saveCurrentSearchListViewPosition(ExpandableListView listView,
                                                                           SearchListViewPosition position) {
        position.setCurrentSelectionIndex(listView.getFirstVisiblePosition());
        position.setTopOffset(getTopOffset(listView));
        return position;
    }

    /**
     * The pixel offset of the first visible row, 0 for an empty list.
     */
    private static int getTopOffset(ListView listView) {
        View firstChild = listView.getChildAt(0);
        return (firstChild == null) ? 0 : firstChild.getTop();
    }

    public static Map<String, ListGear> fromListGearSetToMap(Set<ListGear> listGears) {
        return GearUtil.fromListGearSetToMap(listGears);
    }

    /**
     * @param packTypeMode 0 all items, 1 items worn on the body, 2 items in the bag.
     */
    public static Set<ListGear> filterGearsByPackType(Set<ListGear> items, int packTypeMode) {
        Set<ListGear> filteredItems = new HashSet<>();
        for (ListGear item : items) {
            switch (packTypeMode) {
                case packTypeWorn:
                    if (item.getGear().isWearOnBody()) {
                        filteredItems.add(item);
                    }
                    break;
                case packTypeBag:
                    if (!item.getGear().isWearOnBody()) {
                        filteredItems.add(item);
                    }
                    break;
                default:
                    filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Gears whose name or brand contains the query, ignoring case; an empty query matches all.
     */
    /**
     * Case-insensitive substring match on name or brand. The set keeps a gear once when both
     * match, so callers sort the result. An empty query matches every gear.
     */
    public static ArrayList<Gear> filterSearchGears(String query, ArrayList<Gear> gears) {
        Set<Gear> filteredGears = new HashSet<>();
        for (Gear gear : gears) {
            if (matchesNameOrBrand(gear, query)) {
                filteredGears.add(gear);
            }
        }
        return new ArrayList<>(filteredGears);
    }

    public static Set<ListGear> filterSearchListGears(String query, Set<ListGear> items) {
        Set<ListGear> filteredItems = new HashSet<>();
        for (ListGear item : items) {
            if (matchesNameOrBrand(item.getGear(), query)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    private static boolean matchesNameOrBrand(Gear gear, String query) {
        return gear.getName().toLowerCase().contains(query.toLowerCase())
                || gear.getBrand().toLowerCase().contains(query.toLowerCase());
    }

    /**
     * Gear names first, then list names.
     */
    public static String[] convertListsAndGearsToStringArrayOfNames(ArrayList<Gear> gears, ArrayList<List> lists) {
        java.util.List<String> names = new ArrayList<>();
        for (Gear gear : gears) {
            names.add(gear.getName());
        }
        for (List list : lists) {
            names.add(list.getListName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * The content view holds the GraphView R.id.graph.
     */
    public static PopupWindow createPopupWindowWithChartView(LayoutInflater inflater) {
        View popupView = inflater.inflate(R.layout.popup_chart_view, null);
        return new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * The content view holds the ListView R.id.select_list_listview.
     */
    public static PopupWindow createPopupWindowWithLists(LayoutInflater inflater) {
        View popupView = inflater.inflate(R.layout.popup_select_list, null);
        return new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static void setPopupSize(PopupWindow popupWindow, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        popupWindow.setWidth((int) (metrics.widthPixels * popupWidthRatio));
        popupWindow.setHeight((int) (metrics.heightPixels * popupHeightRatio));
    }

    /**
     * Fills the popup with the list names and shows it over the dimmed window; the window is
     * undimmed however the popup is dismissed.
     */
    public static void showAddListPopupWindow(ArrayList<List> lists, PopupWindow popupWindow, Activity activity) {
        java.util.List<String> listNames = new ArrayList<>();
        for (List list : lists) {
            listNames.add(list.getListName());
        }
        ListView listView = popupWindow.getContentView().findViewById(R.id.select_list_listview);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, listNames));

        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                undimBackground(rootView);
            }
        });
        dimBackground(rootView);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public static void dimBackground(ViewGroup rootView) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        dim.setAlpha(dimAlpha);
        rootView.getOverlay().add(dim);
    }

    public static void undimBackground(ViewGroup rootView) {
        rootView.getOverlay().clear();
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
