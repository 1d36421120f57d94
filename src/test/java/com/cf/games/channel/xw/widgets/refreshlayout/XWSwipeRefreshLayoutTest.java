/*
 * Feeds synthetic touch events to the page's XWSwipeRefreshLayout and checks that a mostly
 * horizontal drag is left to the children, while a mostly vertical one is intercepted for
 * refreshing.
 */
package com.cf.games.channel.xw.widgets.refreshlayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XWSwipeRefreshLayoutTest {

    private static boolean intercepts(XWSwipeRefreshLayout layout, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is a new single-pointer MotionEvent at the current uptime with no meta state.
        return layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void horizontalDragsStayWithTheChildrenAndVerticalOnesRefresh() {
        XWSwipeRefreshLayout layout = TestHost.openXwPage().swipeRefreshLayout;
        // Four touch slops, so every move clears the slop.
        float far = layout.touchSlop * 4;
        intercepts(layout, MotionEvent.ACTION_DOWN, 100, 100);
        // dx far, dy far/2: horizontal wins and isDragging is set, so a later vertical move in the
        // same gesture is still not intercepted; UP resets it.
        assertFalse(intercepts(layout, MotionEvent.ACTION_MOVE, 100 + far, 100 + far / 2));
        assertTrue(layout.isDragging);
        assertFalse(intercepts(layout, MotionEvent.ACTION_MOVE, 100, 100 + far));
        intercepts(layout, MotionEvent.ACTION_UP, 100, 100 + far);
        assertFalse(layout.isDragging);

        intercepts(layout, MotionEvent.ACTION_DOWN, 100, 100);
        // dx far/2, dy far: the vertical move is intercepted and not marked as a horizontal drag.
        assertTrue(intercepts(layout, MotionEvent.ACTION_MOVE, 100 + far / 2, 100 + far));
        assertFalse(layout.isDragging);
    }
}
