package com.melvitix.software.branenia.presentation.listeners;

import java.util.ArrayList;

/**
 * Data change listener to let the calling class know when data is
 * updated.
 */
public interface DataContainerChangeListener {

    /**
     * A call back function that is invoked when there is new data.
     * 
     * @param results the resulting data
     */
    void onChange(ArrayList<?> results);
}
