/*
 * Feeds an ExpandableListView with selectable gear: group positions index the title list, and each
 * title keys a list of CheckboxGearContainer rows in the map. Each row shows a checked or empty
 * checkbox with a matching rounded background taken from the item's selected flag, the quantity
 * only for selected items, name, brand and, when thumbnails are on, an image from a file path
 * through Glide. getListChild finds an item by name across every group and returns the same
 * container object the rows are bound from. Views are recycled, so each bind resets every field.
 */
package com.melvitix.software.branenia.presentation.adapters.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.containers.CheckboxGearContainer;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Expandable gear list adapter with selectable items.
 */
public class GearSelectableExpandableListAdapter extends BaseExpandableListAdapter {

  private final Context context;
  private final List<String> expandableListTitle;
  /**
   * Keyed by the entries of expandableListTitle; the containers here are the objects rows are
   * drawn from and that getListChild returns.
   */
  private final HashMap<String, List<CheckboxGearContainer>> listViewModel;
  private final boolean hasThumbnails;

  public GearSelectableExpandableListAdapter(Context context,
                                             List<String> expandableListTitle,
                                             HashMap<String, List<CheckboxGearContainer>> expandableListDetail,
                                             boolean renderImages) {
    this.context = context;
    this.expandableListTitle = expandableListTitle;
    this.listViewModel = expandableListDetail;
    this.hasThumbnails = renderImages;
  }

  @Override
  public Object getChild(int listPosition, int expandedListPosition) {
    try {
      // An out-of-range position or a title without a list is caught, logged and turned into null.
      return this.listViewModel.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
    } catch (Exception e) {
      Log.e("getChild", "Error occurred: " + e.getMessage());
      return null;
    }
  }

  @Override
  public long getChildId(int listPosition, int expandedListPosition) {
    // The id is the position within the group, so children in different groups can share an id.
    return expandedListPosition;
  }

  @Override
  public View getChildView(int listPosition, final int expandedListPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    final CheckboxGearContainer child = (CheckboxGearContainer) getChild(listPosition, expandedListPosition);
    // The inflater is fetched on every call, though only a null convertView uses it to inflate a
    // new row.
    LayoutInflater inflater = (LayoutInflater) this.context.
              getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (convertView == null) {
      convertView = Objects.requireNonNull(inflater).inflate(R.layout.gear_selectable_listview_item, null);
    }

    ImageView image_checkbox = convertView.findViewById(R.id.listview_item_checkbox_image);
    TextView itemQuantity = convertView.findViewById(R.id.edit_tab_textview_item_quantity);

    setItemState(convertView, child, image_checkbox, itemQuantity);
    return convertView;
  }

  private void setItemState(View convertView, CheckboxGearContainer child,
                            ImageView image_checkbox, TextView itemQuantity) {
    // Selection decides both the checkbox icon and the row background; the quantity label is
    // filled only for a selected item above one, so selected with 2 shows "x2" while unselected
    // with 2 shows nothing.
    if (child.isSelected()) {
      setItemSelection(convertView, image_checkbox, R.drawable.ic_check_box_white_24dp, R.drawable.rounded_corners_selected);
      if (child.getQuantity() > 1) {
        itemQuantity.setText("x" + child.getQuantity());
      } else {
        itemQuantity.setText("");
      }
    } else {
      setItemSelection(convertView, image_checkbox, R.drawable.ic_check_box_outline_blank_white_24dp, R.drawable.rounded_corners_unselected);
      itemQuantity.setText("");
    }
    // populate data
    populateItemData(convertView, child);
  }

  private void populateItemData(View convertView, CheckboxGearContainer child) {
    TextView itemTextView = convertView.findViewById(R.id.listview_item_title);
    TextView itemSubtitle = convertView.findViewById(R.id.listview_item_brand);
    itemTextView.setText(child.getName());
    itemSubtitle.setText(child.getBrand());
    setImage(convertView, child);

  }

  private void setImage(View convertView, CheckboxGearContainer child) {
    if (hasThumbnails) {
      ImageView gearImage = convertView.findViewById(R.id.listview_image);
      // Only a path whose format is in the allowed list is loaded, using the loader variant
      // without a signature.
      if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, child.getBitmap())) {
        ImageUtil.loadImageFromFileSystemWithGlideNoSignature(context, Uri.fromFile(new File(child.getBitmap())), gearImage);
      } else {
        Log.w("setImage", "No allowed image format found");
        // Clears the recycled row's thumbnail, or its pending load.
        Glide.clear(gearImage);
      }

    }
  }

  /**
   * Sets the checkbox image and the background of the row's root layout, which is looked up inside
   * the given row view.
   */
  private void setItemSelection(View convertView, ImageView image_checkbox, int drawable, int backgroundResId) {
    image_checkbox.setImageResource(drawable);
    LinearLayout rootLayout = convertView.findViewById(R.id.exp_listview_with_checkbox_root);
    rootLayout.setBackgroundResource(backgroundResId);
  }

  public CheckboxGearContainer getListChild(String childName) {
    // Scans groups in the map's iteration order, which HashMap does not define, and each group's
    // list in order, returning the first container whose name equals childName, or null if none
    // does; a name repeated across groups resolves to whichever comes first in that order.
    Iterator<List<CheckboxGearContainer>> iterator = listViewModel.values().iterator();
    while (iterator.hasNext()) {
      for (CheckboxGearContainer child : iterator.next()) {
        if (child.getName().equals(childName)) {
          return child;
        }
      }
    }
    return null;
  }

  @Override
  public int getChildrenCount(int listPosition) {
    try {
      // Failures are logged and reported as an empty group.
      return this.listViewModel.get(this.expandableListTitle.get(listPosition)).size();
    } catch (Exception e) {
      Log.i("getChildrenCount()", "Error when getting children count: " + e.getMessage());
      return 0;
    }
  }

  @Override
  public Object getGroup(int listPosition) {
    try {
      return this.expandableListTitle.get(listPosition);
    } catch (Exception e) {
      Log.e("--getGroup()", "Error when getting group: " + e.getMessage());
      return 0;
    }
  }

  @Override
  public int getGroupCount() {
    // The group count comes from the title list alone, so titles without map entries still appear
    // as empty groups.
    return this.expandableListTitle.size();
  }

  @Override
  public long getGroupId(int listPosition) {
    return listPosition;
  }

  @Override
  public View getGroupView(int listPosition, boolean isExpanded,
                          View convertView, ViewGroup parent) {
    String listTitle = (String) getGroup(listPosition);
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.
              getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = Objects.requireNonNull(inflater).inflate(R.layout.global_search_list_group, null);
    }

    TextView listTitleTextView =  convertView.findViewById(R.id.listTitle);
    listTitleTextView.setTypeface(null, Typeface.BOLD);
    listTitleTextView.setText(listTitle);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int listPosition, int expandedListPosition) {
    return true;
  }

 
}
