/*
 * Callback that hands over the SelectableGearListContainer whose image was clicked, through its
 * single onClickImage method.
 */
package com.melvitix.software.branenia.presentation.listeners;

import com.melvitix.software.branenia.presentation.containers.SelectableGearListContainer;

/**
 * An image click listener
 *
 */
public interface OnAdapterImageClickedListener {
    void onClickImage(SelectableGearListContainer container);
}
