/*
 * Stand-in for MPAndroidChart 2.x's BarChart (the library is not served): a view that keeps the
 * data it is given and draws it as plain grouped bars, one group per x label with one bar per
 * series in its colour, the value over each bar and the label under each group. It has no touch,
 * zoom, animation, legend, description, grid or axis drawing; those settings change nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Shows the data at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * MPAndroidChart draws a shadow behind each bar when this is on, but this stub ignores the
     * flag.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * In MPAndroidChart, false puts each value inside the top of its bar, but this stub always
     * writes values just above the bar.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    /**
     * MPAndroidChart stops drawing values once more entries than this count are visible, but this
     * stub ignores the count and draws them whenever the series allows.
     */
    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals().isEmpty() || data.getDataSets().isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = data.getValueTextSize() * density;
        float min = axisLeft.getAxisMinValue(), max = min;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        float top = max + Math.max(max - min, 1f) * axisLeft.getSpaceTop() / 100f;
        float baseline = getHeight() - getPaddingBottom() - textSize * 2;
        float scale = (baseline - getPaddingTop() - textSize) / (top - min);
        int groups = data.getXVals().size(), sets = data.getDataSets().size();
        float groupWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) groups;
        float barWidth = groupWidth * 0.8f / sets;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (BarEntry entry : set.getYVals()) {
                float left = getPaddingLeft() + entry.getXIndex() * groupWidth + groupWidth * 0.1f + s * barWidth;
                float height = (entry.getVal() - min) * scale;
                paint.setColor(set.getColor());
                canvas.drawRect(left, baseline - height, left + barWidth, baseline, paint);
                String value = data.valueText(set, entry.getVal());
                if (value != null) {
                    paint.setColor(data.getValueTextColor());
                    canvas.drawText(value, left + barWidth / 2, baseline - height - textSize / 3, paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        for (int x = 0; x < groups; x++) {
            canvas.drawText(data.getXVals().get(x), getPaddingLeft() + (x + 0.5f) * groupWidth,
                    baseline + textSize * 1.5f, paint);
        }
    }
}
