/*
 * Stand-in for MPAndroidChart 2.x (not served): what the x and y axes share. The stand-in chart
 * draws no axis lines, axis labels or grid, so these settings change nothing.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    public void setEnabled(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
