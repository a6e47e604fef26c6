/*
 * Stand-in for com.jjoe64.graphview.LegendRenderer (and LegendRenderer.LegendAlign) of GraphView
 * (com.jjoe64:graphview, 4.x API), which is not served from Maven Central. Reached through
 * GraphView.getLegendRenderer (PackingFragment, ShowListFragment: setVisible(true), setAlign(TOP)).
 * GraphView draws the legend when it is visible.
 */
package com.jjoe64.graphview;

/**
 * Whether and where the legend (one colour and title per series) is drawn.
 */
public class LegendRenderer {

    public enum LegendAlign {
        TOP
    }

    private boolean visible;
    /**
     * TOP, the only alignment: GraphView draws the legend at the top right of the plot.
     */
    private LegendAlign align = LegendAlign.TOP;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlign(LegendAlign align) {
        this.align = align;
    }
}
