/*
 * Extends the pull-to-refresh layout so a horizontal swipe inside it reaches its child views
 * instead of being read as a refresh pull. onInterceptTouchEvent records where each gesture starts
 * and marks it horizontal once it passes the touch slop sideways. Otherwise it defers to the
 * parent class.
 */
package com.cf.games.channel.xw.widgets.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class XWSwipeRefreshLayout extends SwipeRefreshLayout {
    public final int touchSlop;
    public float downX;
    public float downY;
    public boolean isDragging;
    public XWSwipeRefreshLayout(Context context, AttributeSet attr) {
        super(context, attr);
        // Distance in pixels a finger must move before it counts as a drag, scaled for the device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, each later move in it goes to the children
                // without asking the parent class, until the next down, up or cancel resets the
                // flag.
                if (isDragging) {
                    return false;
                }
                float y = ev.getY();
                float x = ev.getX();
                // With a slop of 8, moving 20 sideways and 5 down marks the drag horizontal;
                // moving 6 sideways stays within the slop, and the parent class decides.
                float xDiff = Math.abs(x - downX);
                float yDiff = Math.abs(y - downY);
                // A mostly horizontal drag is left to the children
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
            default:
                // Do Nothing
        }
        return super.onInterceptTouchEvent(ev);
    }
}
