/*
 * Rebuilds a NonScrollableGrid's rows in three steps. onPreExecute shows the loader and sets the
 * height: the full resource dimension when there is no adapter or more items than columns,
 * otherwise half of it. doInBackground does nothing. onPostExecute builds every view, clears the
 * grid, sizes the grid width, fills the rows, and finally removes this task from the grid's tasks
 * list. Must be executed from the main thread.
 */
package app.core;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a loader in the grid, then on the main thread creates every adapter view (views and
 * their image loads belong to the main thread) and replaces the grid's children with rows.
 */
final class RowBuilderTask extends AsyncTask {
    private LoadingView progressView;
    private NonScrollableGrid grid;

    RowBuilderTask(NonScrollableGrid grid) {
        this.grid = grid;
    }

    protected final Object doInBackground(Object[] params) {
        return null;
    }

    private List<View> buildViews() {
        // Stops early and returns null if the task was cancelled. A null convertView and parent
        // make the adapter create a fresh view for each index.
        int count = this.grid.adapter == null ? 0 : this.grid.adapter.getCount();
        List<View> list = new ArrayList<View>(count);
        int index = 0;
        while (index < count) {
            if (isCancelled()) {
                return null;
            }
            if (grid.adapter != null) {
                list.add(grid.adapter.getView(index, null, null));
            }
            index++;
        }
        return list;
    }

    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        List<View> list = buildViews();
        // Also removes the LoadingView added in onPreExecute.
        this.grid.removeAllViewsInLayout();
        this.progressView = null;
        int i = 0;
        // Rows are added to the grid as soon as they are made, so a count that is an exact
        // multiple of columns leaves one empty row at the end.
        LinearLayout newRow = newRow();
        int padding = 0;
        float dimension = this.grid.getResources().getDimension(2131165289);
        int widthPixels = this.grid.metrics.widthPixels;
        // When the screen is not wider than the cells, the padding stays 0 and the width is just
        // columns times the cell size.
        if (widthPixels > ((int) dimension) * this.grid.columns) {
            // Width 1080, 3 columns, cell 300: 1080 / 3 = 360, (360 - 300) / 3 = 20; the width
            // below becomes 20 * 2 * 3 + 900 = 1020.
            padding = (int) ((widthPixels / this.grid.columns - dimension) / 3.0f);
        }
        ViewGroup.LayoutParams layoutParams = this.grid.getLayoutParams();
        // Each cell carries the padding on both sides.
        layoutParams.width = (int) (padding * 2 * this.grid.columns + this.grid.columns * dimension);
        this.grid.setLayoutParams(layoutParams);
        for (View view : list) {
            view.setPadding(padding, 0, padding, 0);
            newRow.addView(view);
            i++;
            // i counts views in the current row; once it reaches columns, the next views go into a
            // fresh row.
            if (i >= this.grid.columns) {
                i = 0;
                newRow = newRow();
            }
        }
        this.grid.tasks.remove(this);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressView = new LoadingView(this.grid.getContext());
        this.progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.grid.addView(this.progressView);
        // Each row is half this dimension tall, so the full height fits two rows and the half
        // height fits one.
        if (this.grid.adapter == null || this.grid.adapter.getCount() > this.grid.columns) {
            ViewGroup.LayoutParams layoutParams = this.grid.getLayoutParams();
            layoutParams.height = (int) this.grid.getResources().getDimension(2131165287);
            this.grid.setLayoutParams(layoutParams);
            return;
        }
        ViewGroup.LayoutParams layoutParams = this.grid.getLayoutParams();
        layoutParams.height = ((int) this.grid.getResources().getDimension(2131165287)) / 2;
        this.grid.setLayoutParams(layoutParams);
    }

    private LinearLayout newRow() {
        LinearLayout linearLayout = new LinearLayout(this.grid.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.START);
        // The row height is half the grid dimension, which matches the half height set in
        // onPreExecute for a single row.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) this.grid.getResources().getDimension(2131165287)) / 2));
        this.grid.addView(linearLayout);
        return linearLayout;
    }
}
