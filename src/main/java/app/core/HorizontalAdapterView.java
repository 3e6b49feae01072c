/*
 * Horizontal row that shows one child view per item of an ObservableArrayAdapter. The adapter
 * keeps its own list of DataObserver objects next to ArrayAdapter's observers. On every
 * notifyDataSetChanged the view's single observer throws away all children and rebuilds them from
 * getView. setAdapter moves that observer from the old adapter to the new one and triggers a
 * rebuild at once. Detaching from the window unhooks it.
 */
package app.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class HorizontalAdapterView extends LinearLayout {

    private ObservableArrayAdapter adapter;
    /**
     * One observer instance per view, so the identity-based remove in setAdapter finds exactly the
     * object that was added.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public final void onChanged() {
            super.onChanged();
            int count = (adapter == null) ? 0 : adapter.getCount();
            // Children are never reused: getView gets a null convertView, so each change builds
            // fresh views for all items. A null adapter leaves the row empty.
            removeAllViewsInLayout();
            for (int i = 0; adapter != null && i < count; ++i) {
                addView(adapter.getView(i, null, HorizontalAdapterView.this));
            }
        }

        @Override
        public final void onInvalidated() {
            super.onInvalidated();
        }
    };

    public HorizontalAdapterView(Context context) {
        this(context, null);
    }

    public HorizontalAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(ObservableArrayAdapter adapter) {
        // The observer leaves the adapter it was added to, so observers don't pile up.
        if (this.adapter != null) {
            this.adapter.observers.remove(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.observers.add(dataObserver);
            // The immediate notify fills the row now, but it also reaches every other observer on
            // this adapter and ArrayAdapter's own observers.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter and takes the observer out of its list, so the adapter no longer
        // holds this view.
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    public static abstract class DataObserver extends DataSetObserver {
    }

    public static abstract class ObservableArrayAdapter<T> extends ArrayAdapter<T> {

        /**
         * ArrayAdapter's mutators call notifyDataSetChanged while notify-on-change is on, so
         * through the override below they reach this list too.
         */
        ArrayList<DataObserver> observers = new ArrayList<>();

        public ObservableArrayAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (DataObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
