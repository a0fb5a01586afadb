/*
 * Stand-in for MPAndroidChart 2.x (not served): a labelled series of bars in one colour.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    boolean drawValues = true;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
