package com.melvitix.software.branenia.presentation.containers;

import java.util.Date;

import se.branenia.common.business.enumerations.BraneniaSeason;

/**
 * Row model of a list in ListExpandableListAdapter.
 */
public class ExpandableListContainer {
    private String listName;
    private String listDescription;
    private BraneniaSeason season;
    private String activity;
    private boolean packList;
    private Date creationDate;

    /**
     * packList is true for the list that is the user's current pack list. The creation date is
     * shown only when it is not null.
     */
    public ExpandableListContainer(String listName, String listDescription, BraneniaSeason season, String activity,
                                   boolean packList, Date creationDate) {
        this.listName = listName;
        this.listDescription = listDescription;
        this.season = season;
        this.activity = activity;
        this.packList = packList;
        this.creationDate = creationDate;
    }

    public String getListName() {
        return listName;
    }

    public String getListDescription() {
        return listDescription;
    }

    public BraneniaSeason getSeason() {
        return season;
    }

    public String getActivity() {
        return activity;
    }

    public boolean isPackList() {
        return packList;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
