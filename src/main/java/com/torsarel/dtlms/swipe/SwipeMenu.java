package com.torsarel.dtlms.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swiped row shows, in order; an item's index is its place here.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
