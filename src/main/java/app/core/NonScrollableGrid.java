/*
 * A vertical LinearLayout that shows a BaseAdapter's views as rows of a fixed number of columns,
 * with no scrolling of its own. Setting an adapter registers an observer, and every change then
 * starts a RowBuilderTask that rebuilds all rows on the main thread. The tasks list holds the
 * running builders so that detaching can cancel them. Touches are intercepted only when the base
 * class would intercept and the gesture detector reports a mostly vertical scroll.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class NonScrollableGrid extends LinearLayout {
    DisplayMetrics metrics;
    BaseAdapter adapter;
    int columns;
    ArrayList<AsyncTask> tasks;
    private GestureDetector gestureDetector;
    private DataSetObserver observer;

    public NonScrollableGrid(Context context) {
        this(context, null);
    }

    public NonScrollableGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NonScrollableGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Overwritten by the styled attribute at once, whose own default is 1.
        this.columns = 3;
        this.tasks = new ArrayList();
        TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.NonScrollableGridView);
        this.columns = styled.getInt(R.styleable.NonScrollableGridView_columns, 1);
        styled.recycle();
        this.gestureDetector = new GestureDetector(getContext(), new VerticalScrollListener());
        setFadingEdgeLength(0);
        setOrientation(VERTICAL);
        this.metrics = new DisplayMetrics();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed before the base check so it sees every event, including the down
        // event that a scroll is measured from.
        boolean vertical = this.gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev) && vertical;
    }

    protected void onDetachedFromWindow() {
        // Unregisters the observer, so no new builders start after detach.
        setAdapter(null);
        Iterator<AsyncTask> it = this.tasks.iterator();
        while (it.hasNext()) {
            it.next().cancel(true);
        }
        this.tasks.clear();
        this.tasks.trimToSize();
        this.tasks = null;
        super.onDetachedFromWindow();
    }

    public void setAdapter(BaseAdapter adapter) {
        // The observer leaves the adapter it was registered with, so a detached grid gets no more
        // change callbacks.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            final NonScrollableGrid self = this;
            this.adapter.registerDataSetObserver(this.observer = new DataSetObserver() {
                public final void onChanged() {
                    super.onChanged();
                    // Each change queues a full rebuild; earlier builders still in flight are not
                    // cancelled here.
                    self.tasks.add(new RowBuilderTask(self).execute(new Void[0]));
                }

                public final void onInvalidated() {
                    super.onInvalidated();
                    self.tasks.add(new RowBuilderTask(self).execute(new Void[0]));
                }
            });
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics);
            this.tasks.add(new RowBuilderTask(this).execute(new Void[0]));
        }
    }

    final class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        private NonScrollableGrid grid;

        private VerticalScrollListener() {
            this.grid = NonScrollableGrid.this;
        }

        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A move of 3 px sideways and 10 px down counts as vertical, so this returns true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
