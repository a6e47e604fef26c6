package com.melvitix.software.branenia.presentation.components;

import java.util.HashSet;
import java.util.Set;

/**
 * Storage for the last saved list view position for the search result list view
 *
 */
public class SearchListViewPosition {
    private int currentSelectionIndex = 0;
    private int topOffset = 0;
    private int groupPosition = -1;
    private Set<Integer> expandedGroups = new HashSet<>();
    /**
     * The add methods keep each group in at most one of expandedGroups and collapsedGroups.
     */
    private Set<Integer> collapsedGroups = new HashSet<>();

    public SearchListViewPosition(final int topOffset, final int index) {
        this.topOffset = topOffset;
        this.currentSelectionIndex = index;
    }

    /**
     * Private, so it is reachable only through the five-argument constructor.
     */
    private SearchListViewPosition(final int topOffset, final int index, final int groupPosition, final Set<Integer> expandedGroups) {
        this.clear();
        this.topOffset = topOffset;
        this.currentSelectionIndex = index;
        this.groupPosition = groupPosition;
        this.expandedGroups = expandedGroups;
    }

    /** Constructor that allows for collapsed groups to be saved */
    public SearchListViewPosition(final int topOffset, final int index, final int groupPosition,
                                  final Set<Integer> expandedGroups, final Set<Integer> collapsedGroups) {
        // The delegated clear() resets only the initial empty sets before the caller's sets
        // replace them.
        this(topOffset, index, groupPosition, expandedGroups);
        // Stored by reference, like expandedGroups. A null set makes clear() and the add methods
        // throw.
        this.collapsedGroups = collapsedGroups;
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
        collapsedGroups.clear();
    }

    /** Set the current group to the one with the given position */
    public void setCurrentGroupPosition(int groupIndex) {
        groupPosition = groupIndex;
    }

    /** Obtain the position of the current group */
    public int getCurrentGroupPosition() { return groupPosition; }

    /** Add the given expanded group to the set of expanded groups */
    public void addExpandedGroup(int groupIndex) {
        // Negative indices are ignored, so -1 never reaches either set.
        if (groupIndex >= 0) {
            expandedGroups.add(groupIndex);

            // Expanding group 3 after collapsing it moves it out of collapsedGroups, so it is
            // never in both sets.
            collapsedGroups.remove(groupIndex);
        }
    }

    /** Add the given collapsed group to the set of collapsed groups */
    public void addCollapsedGroup(int groupIndex) {
        if (groupIndex >= 0) {
            collapsedGroups.add(groupIndex);

            // Collapsing a group removes it from expandedGroups, the mirror of addExpandedGroup.
            expandedGroups.remove(groupIndex);
        }
    }

    /** Obtain the set of expanded groups saved for this list view */
    public Set<Integer> getExpandedGroups(){
        // Both getters return copies, so callers cannot change the saved sets through them.
        return new HashSet<>(expandedGroups);
    }

    /** Obtain the set of collapsed groups saved for this list view */
    public Set<Integer> getCollapsedGroups(){
        return new HashSet<>(collapsedGroups);
    }
}
