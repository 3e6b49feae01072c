/*
 * Vertical column that mirrors a NotifyingArrayAdapter as child views. notifyDataSetChanged
 * rebuilds every child, and notifyItemInserted adds one view at a given position. The adapter
 * keeps its own list of ItemObserver objects. setAdapter only moves the view's observer and does
 * not notify, so an adapter that already holds items shows nothing until it next notifies.
 * CrashLogger.prepare runs after each change and each measure pass.
 */
package app.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VerticalAdapterView extends LinearLayout {
    private NotifyingArrayAdapter adapter;
    private ItemObserver observer = new ItemObserver() {
        @Override
        public final void onItemInserted(int position) {
            // Inserts only while the adapter holds more items than there are children. A rebuild
            // that already added the item therefore doesn't add it twice. The position must not
            // exceed the child count, or addView throws.
            if (adapter != null && adapter.getCount() > getChildCount()) {
                addView(adapter.getView(position, null, VerticalAdapterView.this), position);
                CrashLogger.prepare();
            }
        }

        @Override
        public final void onChanged() {
            super.onChanged();
            int count = (adapter == null) ? 0 : adapter.getCount();
            // Each change discards all children and builds new views with a null convertView. A
            // null adapter leaves the column empty.
            removeAllViewsInLayout();
            for (int i = 0; adapter != null && i < count; ++i) {
                addView(adapter.getView(i, null, VerticalAdapterView.this));
            }
            CrashLogger.prepare();
        }

        @Override
        public final void onInvalidated() {
            super.onInvalidated();
        }
    };

    public VerticalAdapterView(Context context) {
        this(context, null);
    }

    public VerticalAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }

    public void setAdapter(NotifyingArrayAdapter adapter) {
        // The observer leaves the adapter it was added to, so observers don't pile up.
        if (this.adapter != null) {
            this.adapter.observers.remove(observer);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            // No notify here, unlike HorizontalAdapterView: existing items appear only after the
            // adapter's next notify.
            this.adapter.observers.add(observer);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CrashLogger.prepare();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter and takes the observer out of its list.
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    public static abstract class ItemObserver extends DataSetObserver {
        public abstract void onItemInserted(int position);
    }

    public static abstract class NotifyingArrayAdapter<T> extends ArrayAdapter<T> {
        ArrayList<ItemObserver> observers = new ArrayList<>();

        public NotifyingArrayAdapter(Context context) {
            super(context, 0);
        }

        /**
         * @see ArrayAdapter#notifyDataSetChanged()
         */
        @Override
        public void notifyDataSetChanged() {
            // ArrayAdapter's registered observers are told first, then this separate list, which
            // ArrayAdapter does not know about.
            super.notifyDataSetChanged();
            for (ItemObserver observer : observers) {
                observer.onChanged();
            }
        }

        /**
         * Reaches only this list, not ArrayAdapter's observers. The item must already be added so
         * that getCount exceeds the child count.
         */
        public final void notifyItemInserted(int position) {
            for (ItemObserver observer : observers) {
                observer.onItemInserted(position);
            }
        }
    }
}
