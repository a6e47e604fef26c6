/*
 * Stand-in for com.jjoe64.graphview.DefaultLabelFormatter of GraphView (com.jjoe64:graphview, 4.x API),
 * which is not served from Maven Central. Written from its callers, PackingFragment and ShowListFragment,
 * which subclass it anonymously and override formatLabel(double, boolean), calling super.formatLabel.
 */
package com.jjoe64.graphview;

import java.text.NumberFormat;

/**
 * Formats a value as a number with at most two decimals, in the default locale.
 */
public class DefaultLabelFormatter implements LabelFormatter {

    @Override
    public String formatLabel(double value, boolean isValueX) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }
}
