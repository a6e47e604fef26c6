/*
 * Stand-in for com.jjoe64.graphview.Viewport of GraphView (com.jjoe64:graphview, 4.x API), which is not
 * served from Maven Central. Reached through GraphView.getViewport (PackingFragment, ShowListFragment:
 * setXAxisBoundsManual, setMinX, setMaxX, setYAxisBoundsManual, setMinY, setMaxY).
 */
package com.jjoe64.graphview;

/**
 * The visible range of the graph. An axis whose bounds are not manual is fitted to the series.
 */
public class Viewport {

    private boolean xAxisBoundsManual;
    private boolean yAxisBoundsManual;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    public boolean isXAxisBoundsManual() {
        return xAxisBoundsManual;
    }

    public void setXAxisBoundsManual(boolean xAxisBoundsManual) {
        this.xAxisBoundsManual = xAxisBoundsManual;
    }

    public boolean isYAxisBoundsManual() {
        return yAxisBoundsManual;
    }

    public void setYAxisBoundsManual(boolean yAxisBoundsManual) {
        this.yAxisBoundsManual = yAxisBoundsManual;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }
}
