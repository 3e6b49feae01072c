/*
 * A centered loading spinner: on construction the layout adds one square ImageView, sized on both
 * sides by the loading_view_size dimension, and starts the loader frame animation in it. The
 * shorter constructors delegate to the three-argument one, so views created from XML and from code
 * get the same setup.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenreren.playstore.R;

public class LoadingView extends LinearLayout {
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.loading_view_size), (int) getResources().getDimension(R.dimen.loading_view_size)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The animation starts right at construction rather than waiting for the view to be
        // attached or shown.
        final AnimationDrawable loader = (AnimationDrawable) getResources().getDrawable(R.drawable.loader);
        imageView.setImageDrawable(loader);
        loader.start();
        addView(imageView);
    }
}
