/*
 * Feeds an expandable list with the user's lists: each group is a title from the given list, and
 * its children are the rows stored under that title in the map. Rows are found by title first and
 * by index second, so a group shows rows only when its title is also a map key. Each child row
 * shows name, description, a season-and-activity line, the creation date and an icon that marks
 * the pack list. Group rows show a bold title. The title list and the map are kept by reference,
 * so changes the caller makes show on the next redraw.
 */
package com.melvitix.software.branenia.presentation.adapters.list;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.containers.ExpandableListContainer;
import com.melvitix.software.branenia.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Expandable adapter of the user's lists, grouped by the given titles.
 */
public class ListExpandableListAdapter extends BaseExpandableListAdapter {

  /**
   * Used to inflate the group and child rows.
   */
  private final Context context;
  /**
   * Gives group order and count, and each entry is the key used to find that group's rows.
   */
  private final List<String> expandableListTitle;
  /**
   * Keyed by the titles in expandableListTitle. A title with no entry gives a null child and zero
   * children.
   */
  private final HashMap<String, List<ExpandableListContainer>> itemDataContainer;

  public ListExpandableListAdapter(Context context, List<String> expandableListTitle,
                                   HashMap<String, List<ExpandableListContainer>> expandableListDetail) {
    this.context = context;
    this.expandableListTitle = expandableListTitle;
    this.itemDataContainer = expandableListDetail;
  }

  @Override
  public Object getChild(int listPosition, int expandedListPosition) {
    try {
      return this.itemDataContainer.get(this.expandableListTitle.get(listPosition))
              .get(expandedListPosition);
    } catch (Exception e) {
      // A bad group or child position, or a title with no map entry, is logged and gives null.
      Log.e("getChild", "Error occurred: " + e.getMessage());
      return null;
    }
  }

  @Override
  public long getChildId(int listPosition, int expandedListPosition) {
    // The id is the position inside the group only, so it repeats across groups; hasStableIds
    // returns false to match.
    return expandedListPosition;
  }

  @Override
  public View getChildView(int listPosition, final int expandedListPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    // The cast holds because the map stores only ExpandableListContainer rows.
    final ExpandableListContainer child = (ExpandableListContainer) getChild(listPosition, expandedListPosition);

    // A recycled row still shows its previous item, so setItemState rewrites every field.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.
              getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = Objects.requireNonNull(inflater).inflate(R.layout.list_listview_item, parent, false);
    }

    setItemState(convertView, child);
    return convertView;
  }

  private void setItemState(View convertView, ExpandableListContainer child) {
    TextView itemTextView = convertView.findViewById(R.id.list_listview_item_name);
    TextView itemDescription = convertView.findViewById(R.id.list_listview_item_description);
    TextView itemSeasonActivity = convertView.findViewById(R.id.list_listview_item_season_activity);
    TextView itemDate = convertView.findViewById(R.id.list_listview_item_date);
    ImageView listImage = convertView.findViewById(R.id.list_listview_image);

    itemTextView.setText(child.getListName());
    itemDescription.setText(child.getListDescription());
    // The season and activity are joined into one line, so the layout needs only one field for
    // both.
    itemSeasonActivity.setText(getSeasonAndActivityText(child));
    // Only the by-date listing gives a date; the others show none.
    itemDate.setText(DateUtil.getStringFromDate(child.getCreationDate()));

    // The list that is being packed gets the bag icon instead of the list icon.
    if (child.isPackList()) {
      listImage.setImageResource(R.mipmap.ic_launcher_in_bag_trans_green);
    } else {
      // Both branches set the icon, so a recycled row never keeps the bag icon of the pack list it
      // showed before.
      listImage.setImageResource(R.drawable.baseline_list_white_24dp);
    }
  }

  /**
   * Gives e.g. "Summer, Hiking"; a missing season or activity is left out.
   */
  private String getSeasonAndActivityText(ExpandableListContainer child) {
    // With no season and the activity "Hiking" the result is just "Hiking", because the comma is
    // added only when text already holds a season.
    StringBuilder text = new StringBuilder();
    if (child.getSeason() != null) {
      text.append(child.getSeason().getPresentationName());
    }
    // An empty activity string counts as missing, so a season on its own gets no trailing comma.
    if (child.getActivity() != null && !child.getActivity().isEmpty()) {
      if (text.length() > 0) {
        text.append(", ");
      }
      text.append(child.getActivity());
    }
    // With neither a season nor an activity the line is the empty string.
    return text.toString();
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

  @Override
  public Object getGroup(int listPosition) {
    return this.expandableListTitle.get(listPosition);
  }

  @Override
  public int getGroupCount() {
    // Every title counts as a group, even one with no rows in the map.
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
      // The group rows use the same layout as the global search adapter.
      convertView = Objects.requireNonNull(inflater).inflate(R.layout.global_search_list_group, null);
    }

    TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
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
    // Every list row accepts clicks, so the child click listener fires for each one.
    return true;
  }
}
