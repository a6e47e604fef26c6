/*
 * Stand-in for com.jjoe64.graphview.series.BarGraphSeries of GraphView (com.jjoe64:graphview, 4.x API),
 * which is not served from Maven Central. Written from its callers, PackingFragment and ShowListFragment
 * (constructor with DataPoint[], setDrawValuesOnTop, setValuesOnTopColor; one bar per series).
 */
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jjoe64.graphview.GraphView;

/**
 * Draws each data point as a bar from 0 to its y value, centred on its x value and 0.8 x-units wide.
 */
public class BarGraphSeries<E extends DataPoint> extends BaseSeries<E> {

    private boolean drawValuesOnTop;
    private int valuesOnTopColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraphSeries(E[] data) {
        super(data);
    }

    public void setDrawValuesOnTop(boolean drawValuesOnTop) {
        this.drawValuesOnTop = drawValuesOnTop;
    }

    public void setValuesOnTopColor(int valuesOnTopColor) {
        this.valuesOnTopColor = valuesOnTopColor;
    }

    @Override
    public void draw(GraphView graphView, Canvas canvas, RectF plot, double minX, double maxX, double minY, double maxY) {
        float unit = (float) (plot.width() / (maxX - minX));
        float base = yToPixel(0, plot, minY, maxY);
        for (E point : data) {
            float centre = plot.left + (float) (point.getX() - minX) * unit;
            float top = yToPixel(point.getY(), plot, minY, maxY);
            paint.setColor(getColor());
            canvas.drawRect(centre - 0.4f * unit, Math.min(top, base), centre + 0.4f * unit, Math.max(top, base), paint);
            if (drawValuesOnTop) {
                paint.setColor(valuesOnTopColor);
                paint.setTextSize(graphView.getTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                String value = graphView.getGridLabelRenderer().getLabelFormatter().formatLabel(point.getY(), false);
                canvas.drawText(value, centre, Math.min(top, base) - paint.descent(), paint);
            }
        }
    }

    private static float yToPixel(double y, RectF plot, double minY, double maxY) {
        return plot.bottom - (float) ((y - minY) / (maxY - minY)) * plot.height();
    }
}
