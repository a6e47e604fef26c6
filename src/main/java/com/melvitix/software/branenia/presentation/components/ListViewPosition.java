package com.melvitix.software.branenia.presentation.components;

import java.util.HashSet;
import java.util.Set;

/**
 * Storage for the last saved list view position
 *
 */
public class ListViewPosition {
    private int currentSelectionIndex = 0;
    private int topOffset = 0;
    /**
     * -1 means no group is selected. clear() resets to this value.
     */
    private int groupPosition = -1;
    private Set<Integer> expandedGroups = new HashSet<>();

    /**
     * This constructor leaves groupPosition at -1 and the expanded set empty.
     */
    public ListViewPosition(final int topOffset, final int index) {
        this.topOffset = topOffset;
        this.currentSelectionIndex = index;
    }

    public ListViewPosition(final int topOffset, final int index, final int groupPosition, final Set<Integer> expandedGroups) {
        // clear() only empties the default set. The caller's set is then stored by reference and
        // changed by later add, remove and clear calls. A null set makes those calls throw.
        this.clear();
        this.topOffset = topOffset;
        this.currentSelectionIndex = index;
        this.groupPosition = groupPosition;
        this.expandedGroups = expandedGroups;
    }

    /** Obtain the current position in this list view */
    public int getCurrentSelectionIndex() {
        return currentSelectionIndex;
    }

    /** Set the current position in the list view */
    public void setCurrentSelectionIndex(final int index) {
        this.currentSelectionIndex = index;
    }

    /** Obtain the current offset from the top of the list view */
    public int getTopOffset() {
        return topOffset;
    }

    /** Set the current offset from the top of the list view */
    public void setTopOffset(final int topOffset) {
        this.topOffset = topOffset;
    }

    public void clear() {
        currentSelectionIndex = 0;
        topOffset = 0;
        groupPosition = -1;
        expandedGroups.clear();
    }

    public void setCurrentGroupPosition(int groupIndex) {
        groupPosition = groupIndex;
    }

    public int getCurrentGroupPosition() {
        return groupPosition;
    }

    public void addExpandedGroup(int groupIndex) {
        // Negative indices, including -1 for "no group", are never stored.
        if (groupIndex >= 0) {
            expandedGroups.add(groupIndex);
        }
    }

    public void removeExpandedGroup(int groupIndex) {
        if (groupIndex >= 0) {
            expandedGroups.remove(groupIndex);
        }
    }

    public Set<Integer> getExpandedGroups(){
        // Returns a copy, so callers cannot change the saved state through it.
        return new HashSet<>(expandedGroups);
    }
}
