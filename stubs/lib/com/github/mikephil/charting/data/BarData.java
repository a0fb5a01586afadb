/*
 * Stand-in for MPAndroidChart 2.x (not served): the x labels and the bar series of a chart,
 * with how their values are written on the bars.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;
    float valueTextSize = 10f;
    int valueTextColor = Color.BLACK;
    ValueFormatter valueFormatter;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** Applies to every series. */
    public void setDrawValues(boolean enabled) {
        for (BarDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The text drawn over a bar of the series, or null when its values are not drawn. */
    public String valueText(BarDataSet set, float value) {
        if (!set.drawValues) {
            return null;
        }
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value);
    }
}
