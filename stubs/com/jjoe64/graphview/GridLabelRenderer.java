/*
 * Stand-in for com.jjoe64.graphview.GridLabelRenderer of GraphView (com.jjoe64:graphview, 4.x API), which
 * is not served from Maven Central. Reached through GraphView.getGridLabelRenderer (PackingFragment,
 * ShowListFragment: setLabelFormatter). GraphView draws the labels with the formatter kept here.
 */
package com.jjoe64.graphview;

/**
 * Holds the formatter of the axis labels and of the values drawn on top of bars.
 */
public class GridLabelRenderer {

    private LabelFormatter labelFormatter = new DefaultLabelFormatter();

    public LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }
}
