/*
 * Each gesture is tracked in dispatchTouchEvent, which shares downX, downY, touchPosition and
 * swiping across its calls. A down records where the touch started and which row it hit. A move
 * far enough left turns the gesture into a swipe, cancels it for the ListView and swallows later
 * events. The up or cancel that follows calls showMenu, which has the creator fill a new SwipeMenu
 * and lays its items out as buttons in a PopupWindow over the row. Swipes are only watched once
 * setMenuCreator has been given a creator.
 */
package com.torsarel.dtlms.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A ListView whose rows show a menu when swiped to the left: the creator fills the menu, its
 * items show at the right end of the row, and tapping one tells the click listener the row's
 * position, the menu and the item's index. The menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /**
     * onSwipeStart runs once per gesture, on the move that first counts as a swipe; onSwipeEnd
     * runs on the following up or cancel, after showMenu returns.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        /**
         * Returning true keeps the popup open after the tap; false, or having no listener at all,
         * dismisses it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnSwipeListener swipeListener;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * How far, in pixels for this screen, the finger must travel left before a gesture counts as a
     * swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Adapter position under the last down, or INVALID_POSITION when that down missed every row;
     * such gestures never become swipes.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * True from the move that crosses the slop until the up or cancel; while it holds, events are
     * consumed here and never reach the ListView.
     */
    private boolean swiping;
    /**
     * The latest popup, kept so that opening a new menu can dismiss it and its buttons can close
     * it.
     */
    private PopupWindow menuWindow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no creator there is nothing to show, so every event is handled as in a plain
        // ListView.
        if (menuCreator == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchPosition = pointToPosition((int) downX, (int) downY);
                // Cleared on every down, so a swipe never carries over from an earlier gesture.
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A leftward move gives a negative dx. For example, with a slop of 16, moving 20
                // left and 5 down starts a swipe (20 > 16 and 20 > 5), while moving 30 left and 40
                // down stays a scroll because 30 is not more than 40.
                float dx = ev.getX() - downX;
                if (!swiping && touchPosition != INVALID_POSITION && -dx > touchSlop
                        && -dx > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchPosition);
                    }
                    // the row and the list stop handling this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // obtain makes a copy, so the incoming event keeps its own action; the copy is
                    // recycled because obtained events come from a shared pool.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a swipe opens the menu; a tap or scroll falls through to the ListView, so
                // row clicks still work.
                if (swiping) {
                    swiping = false;
                    showMenu(touchPosition);
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition);
                    }
                    // The ListView already got a cancel for this gesture, so the closing event is
                    // not passed on to it.
                    return true;
                }
                break;
        }
        // During a swipe every move is consumed and true is returned without the ListView seeing
        // it.
        return swiping || super.dispatchTouchEvent(ev);
    }

    private void showMenu(final int position) {
        // Converts the adapter position to a child index: position 12 with first visible position
        // 10 is child 2. The result is null when the row has scrolled out of view.
        View row = getChildAt(position - getFirstVisiblePosition());
        // A new menu is built on each swipe, so the creator runs every time and the click listener
        // receives this instance.
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        // With no row in view or an empty menu nothing is shown, and any popup already open stays
        // as it is.
        if (row == null || menu.items.isEmpty()) {
            return;
        }
        // At most one popup is open: the earlier one closes before the new one is shown.
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        LinearLayout bar = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setTextSize(item.titleSize);
            button.setTextColor(item.titleColor);
            button.setBackground(item.background);
            button.setGravity(Gravity.CENTER);
            // Each button is item.width pixels wide and as tall as the row; the total width sizes
            // the popup.
            bar.addView(button, new LinearLayout.LayoutParams(item.width, row.getHeight()));
            width += item.width;
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        // Dismisses whatever menuWindow refers to when the tap happens, which is
                        // the popup this button sits in.
                        menuWindow.dismiss();
                    }
                }
            });
        }
        // The popup is exactly as wide as the buttons and as tall as the row, and is created
        // focusable.
        menuWindow = new PopupWindow(bar, width, row.getHeight(), true);
        menuWindow.setOutsideTouchable(true);
        // showAsDropDown places the popup below the row's left edge; the offsets shift it right by
        // row width minus menu width and up by the row height. A row 1080 by 150 with two
        // 200-pixel items gives x 680 and y -150, so the menu covers the right end of the row.
        menuWindow.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
    }
}
