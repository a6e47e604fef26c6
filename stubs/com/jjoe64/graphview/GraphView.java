/*
 * Stand-in for com.jjoe64.graphview.GraphView of GraphView (com.jjoe64:graphview, 4.x API), which is not
 * served from Maven Central. Written from its callers, PackingFragment and ShowListFragment (weight
 * chart: setTitle, addSeries, getSeries, getViewport, getGridLabelRenderer, getLegendRenderer) and the
 * popup layout that declares it (id graph). It keeps the series and draws them: title, grid with
 * labels from the label formatter, each series (bars) and the legend.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart view. An axis whose bounds are not set manually on the viewport is fitted to the series:
 * x from one unit before the lowest to one unit after the highest value, y from 0 (or the lowest
 * value, if negative) to the highest value.
 */
public class GraphView extends View {

    /**
     * Number of grid steps on each axis; there is one label per grid line.
     */
    private static final int GRID_STEPS = 4;

    private final List<Series<?>> series = new ArrayList<>();
    private final Viewport viewport = new Viewport();
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer();
    private final LegendRenderer legendRenderer = new LegendRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor;
    private String title;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textColor = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void addSeries(Series<?> s) {
        series.add(s);
        invalidate();
    }

    public List<Series<?>> getSeries() {
        return series;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public LegendRenderer getLegendRenderer() {
        return legendRenderer;
    }

    /**
     * Size of the title, label, legend and value texts: 14sp.
     */
    public float getTextSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = getTextSize();
        paint.setTextSize(textSize);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        if (title != null) {
            top += textSize * 1.5f;
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, (left + right) / 2, top - paint.descent(), paint);
        }

        double minX = viewport.getMinX();
        double maxX = viewport.getMaxX();
        double minY = viewport.getMinY();
        double maxY = viewport.getMaxY();
        if (!series.isEmpty() && !viewport.isXAxisBoundsManual()) {
            minX = Double.MAX_VALUE;
            maxX = -Double.MAX_VALUE;
            for (Series<?> s : series) {
                minX = Math.min(minX, s.getLowestValueX() - 1);
                maxX = Math.max(maxX, s.getHighestValueX() + 1);
            }
        }
        if (!series.isEmpty() && !viewport.isYAxisBoundsManual()) {
            minY = 0;
            maxY = -Double.MAX_VALUE;
            for (Series<?> s : series) {
                minY = Math.min(minY, s.getLowestValueY());
                maxY = Math.max(maxY, s.getHighestValueY());
            }
        }
        // An empty range (for example all values 0) still gets a scale of one unit.
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }

        LabelFormatter labelFormatter = gridLabelRenderer.getLabelFormatter();
        String[] yLabels = new String[GRID_STEPS + 1];
        float yLabelWidth = 0;
        for (int i = 0; i <= GRID_STEPS; i++) {
            yLabels[i] = labelFormatter.formatLabel(minY + (maxY - minY) * i / GRID_STEPS, false);
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        RectF plot = new RectF(left + yLabelWidth + textSize / 2, top + textSize / 2,
                right - textSize / 2, bottom - textSize * 1.5f);

        for (int i = 0; i <= GRID_STEPS; i++) {
            float y = plot.bottom - plot.height() * i / GRID_STEPS;
            float x = plot.left + plot.width() * i / GRID_STEPS;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(yLabels[i], plot.left - textSize / 4, y + textSize / 3, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(labelFormatter.formatLabel(minX + (maxX - minX) * i / GRID_STEPS, true),
                    x, plot.bottom + textSize * 1.2f, paint);
        }

        canvas.save();
        canvas.clipRect(plot);
        for (Series<?> s : series) {
            s.draw(this, canvas, plot, minX, maxX, minY, maxY);
        }
        canvas.restore();

        if (legendRenderer.isVisible() && !series.isEmpty()) {
            drawLegend(canvas, plot, textSize);
        }
    }

    /**
     * Draws one row per series, a square of its colour and its title, in a box at the top right of
     * the plot.
     */
    private void drawLegend(Canvas canvas, RectF plot, float textSize) {
        float gap = textSize / 2;
        float swatch = textSize * 0.8f;
        float lineHeight = textSize * 1.2f;
        float titleWidth = 0;
        for (Series<?> s : series) {
            titleWidth = Math.max(titleWidth, paint.measureText(titleOf(s)));
        }
        RectF box = new RectF(plot.right - titleWidth - swatch - 4 * gap, plot.top + gap, plot.right - gap,
                plot.top + 2 * gap + series.size() * lineHeight);
        paint.setColor(Color.argb(180, 100, 100, 100));
        canvas.drawRect(box, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        float y = box.top + gap / 2;
        for (Series<?> s : series) {
            paint.setColor(s.getColor());
            float swatchTop = y + (lineHeight - swatch) / 2;
            canvas.drawRect(box.left + gap, swatchTop, box.left + gap + swatch, swatchTop + swatch, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(titleOf(s), box.left + 2 * gap + swatch, y + textSize, paint);
            y += lineHeight;
        }
    }

    private static String titleOf(Series<?> s) {
        return s.getTitle() == null ? "" : s.getTitle();
    }
}
