/*
 * Stand-in for MPAndroidChart 2.x (not served): the x axis. The stand-in chart always writes the
 * x labels under the bars, so these settings change nothing.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public void setPosition(XAxisPosition position) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }
}
