/*
 * RecyclerView that installs a vertical LinearLayoutManager when constructed. The one- and
 * two-argument constructors both chain to the three-argument one, passing null attributes and
 * default style 0 when none are given, so every construction path sets the manager.
 */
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
    
    public VerticalRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public VerticalRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // false keeps items in normal, unreversed order.
        this.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
    
    @Override
    public final void bind(final BindData data) {
    }
}
