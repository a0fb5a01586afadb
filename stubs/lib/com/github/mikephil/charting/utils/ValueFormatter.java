/*
 * Stand-in for MPAndroidChart 2.x (not served): its ValueFormatter, which turns a chart value
 * into the text drawn for it.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
