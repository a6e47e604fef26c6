/*
 * Holds the summary of one list (name, id, description, activity, creation date, season and
 * whether it is a pack list) behind plain getters and setters, and orders containers by list name
 * without regard to case, so sorting a collection of them lists them alphabetically. Until a
 * setter runs, only Java's defaults apply: the strings, the date and the season are null and the
 * pack-list flag is false.
 */
package se.branenia.common.service.impl;

import java.util.Date;

import se.branenia.common.business.enumerations.BraneniaSeason;

/**
 * Summary of a list. Fields are package-private, like in BraneniaGearMetaContainer.
 */
public class BraneniaListMetaContainer implements Comparable<BraneniaListMetaContainer> {
    String listName;
    String listId;
    String listDescription;
    String activity;
    Date creationDate;
    BraneniaSeason season;
    boolean packList;

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getListDescription() {
        return listDescription;
    }

    public void setListDescription(String listDescription) {
        this.listDescription = listDescription;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public BraneniaSeason getSeason() {
        return season;
    }

    public void setSeason(BraneniaSeason season) {
        this.season = season;
    }

    public boolean isPackList() {
        return packList;
    }

    public void setPackList(boolean packList) {
        this.packList = packList;
    }

    // Compares containers on list name to sort lists alphabetically.
    public int compareTo(BraneniaListMetaContainer otherContainer) {
        // Both names are lower-cased with the default locale before comparing, so "alpine" sorts
        // before "Beach", where a plain compareTo would put "Beach" first because uppercase
        // letters sort before lowercase ones; names that differ only in case compare as 0.
        String otherName = otherContainer.getListName();
        // A null name on either side throws.
        return this.listName.toLowerCase().compareTo(otherName.toLowerCase());
    }
}
