/*
 * ScrollView that takes over a touch only for mostly vertical drags, leaving horizontal swipes to
 * its children.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new VerticalScrollGestureListener());

    public VerticalScrollView(Context context) {
        this(context, null);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No fading edges are drawn at the top or bottom.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean yScroll = gestureDetector.onTouchEvent(ev);
        // Both must agree, and super runs every time so ScrollView keeps tracking. A drag with
        // distanceX 10 and distanceY 4 is not intercepted, so the child keeps it.
        return super.onInterceptTouchEvent(ev) && yScroll;
    }

    final class VerticalScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        private VerticalScrollView owner = VerticalScrollView.this;

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
