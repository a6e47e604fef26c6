package com.melvitix.software.branenia.presentation.components;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * A list view index map to map indexes from list view stored to the index of view elements inside of it.
 *
 */
public class ListViewIndexMap {
  private final SparseArray<String> indexMap = new SparseArray<>();
  private final ArrayList<String> listItems = new ArrayList<>();
  /**
   * The next position to fill. It always equals listItems.size(), which keeps names and ids
   * aligned by index.
   */
  private int listIndex = 0;

  /**
   * Obtain the list strings inside from this index map
   *
   * @return the list strings newly obtained
   */
  public ArrayList<String> getListStrings(){
    // This returns the live list, so a caller that adds or removes items breaks that alignment.
    return listItems;
  }

  /**
   * Add the given string to the list of objects contained within this index map
   *
   * @param listStringName the string that should be in the list
   * @param listStringGoId the branenia object id of the string that needs to be in the list
   */
  public void addListString(String listStringName, String listStringGoId)
  {
    listItems.add(listStringName);

    // Duplicate names are kept as separate rows, each with its own id.
    indexMap.put(listIndex, listStringGoId);

    listIndex++;
  }

  /**
   * Clear all of the items out of this Index Map
   */
  public void clear(){
    listIndex = 0;
    indexMap.clear();
    listItems.clear();
  }

  /**
   * Obtain the branenia Object ID from the given list index
   *
   * @param listIndex the list index to obtain the GO Id from
   * @return the string representation of the branenia Object ID
   */
  public String getIdFromIndex(Integer listIndex){
    // Returns null for an index never added or cleared since. A null Integer throws
    // NullPointerException when it is unboxed.
    return indexMap.get(listIndex);
  }
}
