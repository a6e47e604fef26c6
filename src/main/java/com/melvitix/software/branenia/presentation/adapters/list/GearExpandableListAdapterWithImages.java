/*
 * Feeds an ExpandableListView with gear grouped under titles: group positions index the title
 * list, and each title keys its list of ExpandableGearContainer rows in the map. Each row shows
 * name, brand, a yyyy-MM-dd date, an xN quantity and, when thumbnails are on, an image loaded from
 * a file path through Glide. Rows and headers reuse the recycled view passed in, so every field is
 * set on each bind, blank values included, to clear what an earlier row left behind. Lookups that
 * fail give null or 0 instead of throwing.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.containers.ExpandableGearContainer;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Expandable gear list adapter with optional thumbnails.
 */
public class GearExpandableListAdapterWithImages extends BaseExpandableListAdapter {

  private final Context context;
  private final List<String> expandableListTitle;
  /**
   * Keyed by the entries of expandableListTitle; a title with no entry makes getChild return null
   * and getChildrenCount return 0.
   */
  private final HashMap<String, List<ExpandableGearContainer>> itemDataContainer;
  /**
   * Set once from renderImages; when false, setImage leaves the row's image view untouched.
   */
  private boolean hasThumbnails;

  public GearExpandableListAdapterWithImages(Context context, List<String> expandableListTitle,
                                             HashMap<String, List<ExpandableGearContainer>> expandableListDetail,
                                             boolean renderImages) {
    this.context = context;
    this.expandableListTitle = expandableListTitle;
    this.itemDataContainer = expandableListDetail;
    this.hasThumbnails = renderImages;
  }

  @Override
  public Object getChild(int listPosition, int expandedListPosition) {
    try {
      // Any failure, such as an out-of-range position or a title missing from the map, is caught
      // and yields null.
      return this.itemDataContainer.get(this.expandableListTitle.get(listPosition))
              .get(expandedListPosition);
    } catch (Exception e) {
      Log.i("","");
        return null;
    }
  }

  @Override
  public long getChildId(int listPosition, int expandedListPosition) {
    // The id is only the position within its group, so children of two different groups can share
    // an id.
    return expandedListPosition;
  }

  @Override
  public View getChildView(int listPosition, final int expandedListPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    final ExpandableGearContainer child = (ExpandableGearContainer) getChild(listPosition, expandedListPosition);

    // A recycled row is reused as it is; only a null convertView inflates a new item layout.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.
              getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = Objects.requireNonNull(inflater).inflate(R.layout.gear_listview_item, null);
    }

    setItemState(convertView, child);
    return convertView;
  }

  private void setItemState(View convertView, ExpandableGearContainer child) {
    TextView itemTextView = convertView.findViewById(R.id.listview_item_title);
    TextView itemSubtitle = convertView.findViewById(R.id.listview_item_brand);
    TextView itemDate = convertView.findViewById(R.id.tab_textview_item_date);

    itemTextView.setText(child.getName());
    itemSubtitle.setText(child.getBrand());

    try {
      // A null date clears the field so a recycled row does not keep the previous item's date.
      if (child.getDate() != null) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        itemDate.setText(format.format(child.getDate()));
      } else {
        itemDate.setText("");
      }
    } catch (Exception e) {
      Log.e("setItemState", "failed to parse date:" + e.getMessage());
      itemDate.setText("");
    }

    setQuantity(convertView, child);
    setImage(convertView, child);
  }

  private void setQuantity(View convertView, ExpandableGearContainer child) {
    // decide whether set quantity
    TextView itemQuantity = convertView.findViewById(R.id.tab_textview_item_quantity);
    // Quantity is shown only above one: 3 becomes "x3", while 1 or 0 leaves the field blank.
    if (child.getQuantity() > 1) {
      itemQuantity.setText("x" + child.getQuantity());
    } else {
      itemQuantity.setText("");
    }
  }

  private void setImage(View convertView, ExpandableGearContainer child) {

    if (hasThumbnails) {
      ImageView gearImage = convertView.findViewById(R.id.listview_image);
      // A thumbnail is loaded only for a path whose format is in the allowed list. Otherwise a
      // warning is logged and the recycled row's thumbnail, or its pending load, is cleared.
      if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, child.getBitmap())) {
        // The stored path is turned into a file Uri for ImageUtil's Glide loader.
        ImageUtil.loadImageFromFileSystemWithGlide(context, Uri.fromFile(new File(child.getBitmap())), gearImage);
      } else {
        Log.w("setImage", "No allowed image format found");
        Glide.clear(gearImage);
      }
    }
  }

  @Override
  public int getChildrenCount(int listPosition) {
    try {
      return this.itemDataContainer.get(this.expandableListTitle.get(listPosition)).size();
    } catch (Exception e) {
      Log.i("","");
      return 0;
    }
  }

  @Override
  public Object getGroup(int listPosition) {
    try {
      return this.expandableListTitle.get(listPosition);
    } catch (Exception e) {
      Log.i("","");
      return 0;
    }
  }

  @Override
  public int getGroupCount() {
    return this.expandableListTitle.size();
  }

  @Override
  public long getGroupId(int listPosition) {
    // Group ids are the group positions, so they follow the order of the title list.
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
    // A null typeface with BOLD uses the default family in bold.
    listTitleTextView.setTypeface(null, Typeface.BOLD);
    listTitleTextView.setText(listTitle);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    // false tells the list view that ids are not guaranteed to identify the same item after the
    // data changes.
    return false;
  }

  @Override
  public boolean isChildSelectable(int listPosition, int expandedListPosition) {
    return true;
  }


}
