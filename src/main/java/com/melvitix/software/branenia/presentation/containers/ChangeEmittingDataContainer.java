/*
 * Holds one shared list and pushes it to registered listeners. Each setData call stores the list
 * and then calls onChange on every listener, in the order they were added, with that same list.
 * removeListeners drops all listeners at once. clearData nulls the list without notifying anyone.
 */
package com.melvitix.software.branenia.presentation.containers;

import com.melvitix.software.branenia.presentation.listeners.DataContainerChangeListener;

import java.util.ArrayList;

/**
 * Can be used to update data between views by listening to container where data is modified.
 */
public class ChangeEmittingDataContainer {

    /**
     * Held by reference, so getData and every listener see the very list passed to setData. It is
     * null until the first setData and again after clearData.
     */
    private ArrayList<?> data;
    private final ArrayList<DataContainerChangeListener> dataChangeListenerList = new ArrayList<>();

    public ChangeEmittingDataContainer() {
    }

    public void setData(ArrayList<?> data) {
        // Assigned before notifying, so a listener that calls getData inside onChange gets the new
        // list.
        this.data = data;
        notifyChangeListeners();
    }

    private void notifyChangeListeners() {
        for (DataContainerChangeListener changeListener : dataChangeListenerList) {
            changeListener.onChange(data);
        }
    }


    /* --------------------------------------------------------
    *                       Getters and setters
    * -------------------------------------------------------- */
    public ArrayList<?> getData() {
        return data;
    }

    public ArrayList<DataContainerChangeListener> getDataChangeListenerList() {
        return dataChangeListenerList;
    }

    public void setDataChangeListenerList(DataContainerChangeListener changeListener) {
        // Appends rather than replaces, and nothing checks for duplicates. A listener added twice
        // is notified twice on each setData.
        this.dataChangeListenerList.add(changeListener);
    }

    public void removeListeners() {
        this.dataChangeListenerList.clear();
    }

    public void clearData() {
        this.data = null;
    }
}
