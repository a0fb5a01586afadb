/*
 * Stand-in for MPAndroidChart 2.x (not served): a y axis. The stand-in chart scales the bars from
 * the axis minimum up to the highest value plus the space on top; it draws no axis labels, grid
 * or limit lines, so the other settings change nothing.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private float spaceTop = 10f;
    private float axisMinValue = 0f;

    /** Space above the highest bar, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void removeAllLimitLines() {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
