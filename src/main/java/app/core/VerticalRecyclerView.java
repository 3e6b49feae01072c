package app.core;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class VerticalRecyclerView extends RecyclerView implements Bindable
{
    public VerticalRecyclerView(final Context context) {
        this(context, null);
    }
    
    public VerticalRecyclerView(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }
    
    public VerticalRecyclerView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps items in normal,
        // unreversed order.
        this.setLayoutManager(new LinearLayoutManager(context, 1, false));
    }
    
    @Override
    public final void bind(final BindData data) {
    }
}
