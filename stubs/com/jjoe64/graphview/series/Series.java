/*
 * Stand-in for com.jjoe64.graphview.series.Series of GraphView (com.jjoe64:graphview, 4.x API), which is
 * not served from Maven Central. Written from its callers: ShowListFragment iterates GraphView.getSeries()
 * as Series; GraphView uses the members below to fit its bounds, draw each series and its legend.
 */
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.jjoe64.graphview.GraphView;

/**
 * A set of data points that a GraphView draws.
 */
public interface Series<E extends DataPoint> {

    String getTitle();

    int getColor();

    double getLowestValueX();

    double getHighestValueX();

    double getLowestValueY();

    double getHighestValueY();

    /**
     * Draws the series into plot, where minX..maxX spans its width and minY..maxY its height.
     */
    void draw(GraphView graphView, Canvas canvas, RectF plot, double minX, double maxX, double minY, double maxY);
}
