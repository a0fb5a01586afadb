/*
 * Builds one bold, centred text tab per page of a ViewPager's adapter, inside a strip that scrolls
 * sideways. It keeps strip and pager in step both ways: a tapped tab sets the pager's page, and
 * the pager's scroll and selection events move the strip's indicator and the tabs' selected state.
 * setDistributeEvenly must be called before setViewPager, because each tab's layout is chosen when
 * the tabs are built.
 */
package com.torsarel.dtlms.app;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of tab titles above a ViewPager: one tab per page title, a tap selects its page, and
 * the strip's indicator follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the indicator colour of the tab at a position. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower, which
        // lets equal weights share that width.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setViewPager(ViewPager pager) {
        // Clears the tabs of any earlier pager, so a second call does not duplicate them; a null
        // pager leaves the strip empty.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page and the fraction scrolled toward the next one, for example 1 and
                // 0.5 halfway between pages 1 and 2.
                tabStrip.onViewPagerPageChanged(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                // Exactly one tab, the one at position, ends up selected.
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager needs its adapter before this call, because the tab count and titles come from
        // it.
        PagerAdapter adapter = pager.getAdapter();
        // This is 16dp in pixels, for example 32 at density 2, used as padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setSelected(i == pager.getCurrentItem());
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share, for example 300px each for 3
            // tabs across 900px. Otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
    }
}
