/*
 * Feeds an expandable list with search results: each group is a title from the given list, and its
 * children are the rows stored under that title in the map. Child lookups go by title first and by
 * index second, so a group shows rows only when its title is also a map key. Group rows show a
 * bold title. Child rows show name, brand and an image chosen from the result type and the stored
 * image path. Both collections are kept by reference, not copied, so changes the caller makes to
 * them show once the list is redrawn.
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
import com.melvitix.software.branenia.presentation.containers.ExpandableGlobalSearchResultContainer;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Expandable adapter of global search results: one group per kind of result, gears with their
 * images and lists with the list icon.
 */
public class GlobalSearchCustomExpandableListAdapter extends BaseExpandableListAdapter {

  /**
   * Used to inflate rows, to read the string that marks a list result and to start image loads.
   */
  private final Context context;
  /**
   * Group order and group count come from this list, and its entries are the keys looked up in the
   * map.
   */
  private final List<String> expandableListTitle;
  /**
   * Keyed by the titles in expandableListTitle. A title with no entry gives a null child and zero
   * children.
   */
  private final HashMap<String, List<ExpandableGlobalSearchResultContainer>> itemDataContainer;

  public GlobalSearchCustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                                 HashMap<String, List<ExpandableGlobalSearchResultContainer>> expandableListDetail) {
    this.context = context;
    this.expandableListTitle = expandableListTitle;
    this.itemDataContainer = expandableListDetail;
  }

  @Override
  public Object getChild(int listPosition, int expandedListPosition) {
    // Any failure, such as a position past the end of the titles or of the group's rows, or a
    // title with no map entry, is logged and turned into a null result.
    try {
      return this.itemDataContainer.get(this.expandableListTitle.get(listPosition))
              .get(expandedListPosition);
    } catch (Exception e) {
      Log.e("getChild", "Error occurred: " + e.getMessage());
      return null;
    }
  }

  @Override
  public long getChildId(int listPosition, int expandedListPosition) {
    // The id is only the position inside the group, so children of different groups share ids;
    // this fits hasStableIds returning false.
    return expandedListPosition;
  }

  @Override
  public View getChildView(int listPosition, final int expandedListPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    final ExpandableGlobalSearchResultContainer child =
            (ExpandableGlobalSearchResultContainer) getChild(listPosition, expandedListPosition);

    // A recycled row still shows its previous item, so setItemState rewrites every field.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.
              getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = Objects.requireNonNull(inflater).inflate(R.layout.global_search_listview_item, parent, false);
    }

    setItemState(convertView, child);
    return convertView;
  }

  private void setItemState(View convertView, ExpandableGlobalSearchResultContainer child) {
    TextView itemTextView = convertView.findViewById(R.id.listview_item_title);
    TextView itemSubtitle = convertView.findViewById(R.id.listview_item_brand);
    itemTextView.setText(child.getName());
    itemSubtitle.setText(child.getBrand());
    setImage(convertView, child);
  }

  private void setImage(View convertView, ExpandableGlobalSearchResultContainer child) {
    // The type test calls equals on the resource string, so a result with a null type goes on to
    // the image-path checks.
    ImageView resultImage = convertView.findViewById(R.id.listview_image);
    // A list has no image of its own; its bitmap only names the list icon.
    if (context.getString(R.string.container_list_name).equals(child.getTypeOfResult())) {
      // Stops a gear image load still running for the row's previous item.
      Glide.clear(resultImage);
      resultImage.setImageResource(R.drawable.baseline_list_white_24dp);
    } else if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, child.getBitmap())) {
      // Reached only when the stored path passes the allowed-format check; the path is turned into
      // a file URI for Glide.
      ImageUtil.loadImageFromFileSystemWithGlideNoSignature(context, Uri.fromFile(new File(child.getBitmap())), resultImage);
    } else {
      Log.w("setImage", "No allowed image format found");
      Glide.clear(resultImage);
      // A path that fails the format check gets the default gear image, so the row never keeps
      // another item's picture.
      resultImage.setImageResource(ImageUtil.defaultGearImage);
    }
  }

  @Override
  public int getChildrenCount(int listPosition) {
    try {
      // The count is the size of the row list stored under the group's title.
      return this.itemDataContainer.get(this.expandableListTitle.get(listPosition)).size();
    } catch (Exception e) {
      // A group whose title is missing from the map counts as empty.
      Log.i("getChildrenCount()", "Error when getting children count: " + e.getMessage());
      return 0;
    }
  }

  /**
   * Returns the group title; ShowGlobalSearchFragment compares it to tell gears from lists.
   */
  @Override
  public Object getGroup(int listPosition) {
    return this.expandableListTitle.get(listPosition);
  }

  @Override
  public int getGroupCount() {
    // Every title counts as a group, even one with no rows in the map; such a group opens with no
    // children.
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

    TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
    // Bold is set again on each bind, with the default type family.
    listTitleTextView.setTypeface(null, Typeface.BOLD);
    listTitleTextView.setText(listTitle);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int listPosition, int expandedListPosition) {
    // Every child row accepts clicks, so the list's child click listener fires for each result.
    return true;
  }
}
