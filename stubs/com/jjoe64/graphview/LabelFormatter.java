/*
 * Stand-in for com.jjoe64.graphview.LabelFormatter of GraphView (com.jjoe64:graphview, 4.x API), which is
 * not served from Maven Central. Reached through GridLabelRenderer.setLabelFormatter (PackingFragment,
 * ShowListFragment pass a DefaultLabelFormatter subclass).
 */
package com.jjoe64.graphview;

/**
 * Turns an axis value into the text of its label.
 */
public interface LabelFormatter {

    String formatLabel(double value, boolean isValueX);
}
