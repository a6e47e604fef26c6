/*
 * Keeps descendants of this scroll view from taking focus. It reports no focusable views, treats
 * focus requests for descendants as already handled, and ignores focus changes that land on a
 * ListView.
 */
package com.melvitix.software.branenia.presentation.components.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Used when scrolling listview as parent. Ensures that edittext and listviews does not have focus.
 */
public class NonFocusingScrollView extends ScrollView {

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context) {
        super(context);
    }


    @Override
    public ArrayList<View> getFocusables(int direction) {
        // A new empty list on every call means a directional focus search, such as keyboard or
        // D-pad navigation, finds no target inside this view.
        return new ArrayList<View>();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Dropping requests from a ListView means ScrollView never scrolls to bring it into view.
        // Any other focused view goes through the normal handling.
        if (focused instanceof ListView == false) {
            super.requestChildFocus(child, focused);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        // Returning true reports focus as placed without asking any child, so no descendant takes
        // focus when this view is focused.
        return true;
    }

}
