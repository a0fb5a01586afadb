/*
 * Draws a tab-selection indicator and a bottom border beneath a horizontal row of child tab views.
 * The pager side calls onViewPagerPageChanged with the current page and its scroll fraction, which
 * stores both and invalidates the view. onDraw then reads that state and uses the custom colorizer
 * if one is set, or else the built-in one. It slides the indicator, and blends its colour, between
 * the current tab and the next. The two colour setters only change which colorizer and colours
 * onDraw will use.
 */
package com.torsarel.dtlms.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout
{

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final int defaultBottomBorderColor;
    private final SimpleTabColorizer defaultTabColorizer;
    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabColorizer customTabColorizer;

    SlidingTabStrip(Context context)
    {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A LinearLayout, as a view group, skips onDraw by default; clearing this flag makes
        // onDraw run so the indicator and border get painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // Keeps the RGB of the theme's foreground colour and replaces its alpha with 0x26.
        defaultBottomBorderColor = setColorAlpha(outValue.data, (byte) 0x26);
        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(0xFF33b5e5);

        // 0.0f times density is 0, so the border rect drawn at the end of onDraw spans from height
        // to height and covers no pixels.
        bottomBorderThickness = (int) (0.0f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // Scaling by density makes the indicator 3 dp tall; at density 2.0 that is 6 px.
        selectedIndicatorThickness = (int) (3.0f * density);
        selectedIndicatorPaint = new Paint();
    }

    private static int setColorAlpha(int color, byte alpha)
    {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Weights color1 by ratio and color2 by the remainder, channel by channel, and truncates each
     * channel to int; with ratio 0.25, red 200 and red 0 give 50. Alpha is dropped, because
     * Color.rgb always builds a fully opaque colour.
     */
    private static int blendColors(int color1, int color2, float ratio)
    {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void onViewPagerPageChanged(int position, float positionOffset)
    {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer)
    {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors)
    {
        customTabColorizer = null;
        // Clearing the custom colorizer above makes onDraw fall back to this default one, which
        // now holds the given colours.
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer
                = customTabColorizer != null
                ? customTabColorizer : defaultTabColorizer;
        if (childCount > 0)
        {
            // selectedPosition must index an existing child, because getChildAt returns null for
            // an index out of range.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);
            // While scrolling, move the indicator and blend its color towards the next tab
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1))
            {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor)
                {
                    // nextColor is passed as color1, so an offset of 0.25 yields a colour 25% of
                    // the way from the current tab's colour to the next tab's.
                    color = blendColors(nextColor, color, positionOffset);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of both edges: with the current tab at 0..100, the next at
                // 100..250 and offset 0.5, this gives left 50 and right 175.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer
    {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position)
        {
            // Colours cycle: with three colours, position 4 uses index 1. An empty array makes the
            // modulo throw ArithmeticException.
            return colors[position % colors.length];
        }

        void setIndicatorColors(int... colors)
        {
            // Keeps the passed array reference as it is; no copy is made.
            this.colors = colors;
        }
    }

}
