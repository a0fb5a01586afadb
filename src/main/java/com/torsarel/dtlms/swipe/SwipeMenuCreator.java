package com.torsarel.dtlms.swipe;

/**
 * Fills the menu that a swipe on a row of a SwipeMenuListView shows.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
