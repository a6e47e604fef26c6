/*
 * Stand-in for com.jjoe64.graphview.series.DataPoint of GraphView (com.jjoe64:graphview, 4.x API), which
 * is not served from Maven Central. Written from its callers, PackingFragment and ShowListFragment
 * (new DataPoint(x, y), one per bar).
 */
package com.jjoe64.graphview.series;

/**
 * One x/y value of a series.
 */
public class DataPoint {

    private final double x;
    private final double y;

    public DataPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
