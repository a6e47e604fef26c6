/*
 * Stand-in for com.jjoe64.graphview.series.BaseSeries of GraphView (com.jjoe64:graphview, 4.x API), which
 * is not served from Maven Central. Written from its callers, PackingFragment and ShowListFragment
 * (setTitle, setColor, getHighestValueY on a BarGraphSeries), and what GraphView needs to draw.
 */
package com.jjoe64.graphview.series;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a series' data points, title and colour.
 */
public abstract class BaseSeries<E extends DataPoint> implements Series<E> {

    protected final List<E> data;
    private String title;
    private int color = Color.rgb(0, 119, 204);

    public BaseSeries(E[] data) {
        this.data = new ArrayList<>(Arrays.asList(data));
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public double getLowestValueX() {
        double lowest = data.isEmpty() ? 0 : Double.MAX_VALUE;
        for (E point : data) {
            lowest = Math.min(lowest, point.getX());
        }
        return lowest;
    }

    @Override
    public double getHighestValueX() {
        double highest = data.isEmpty() ? 0 : -Double.MAX_VALUE;
        for (E point : data) {
            highest = Math.max(highest, point.getX());
        }
        return highest;
    }

    @Override
    public double getLowestValueY() {
        double lowest = data.isEmpty() ? 0 : Double.MAX_VALUE;
        for (E point : data) {
            lowest = Math.min(lowest, point.getY());
        }
        return lowest;
    }

    @Override
    public double getHighestValueY() {
        double highest = data.isEmpty() ? 0 : -Double.MAX_VALUE;
        for (E point : data) {
            highest = Math.max(highest, point.getY());
        }
        return highest;
    }
}
