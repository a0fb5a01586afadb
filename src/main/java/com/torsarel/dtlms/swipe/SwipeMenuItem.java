package com.torsarel.dtlms.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its title, title size (sp) and colour, background and width (px).
 */
public class SwipeMenuItem {

    final Context context;
    String title;
    int titleSize = 14;
    int titleColor;
    Drawable background;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
