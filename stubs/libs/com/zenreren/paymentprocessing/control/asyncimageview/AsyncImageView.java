/*
 * Stand-in for GreenDroid's AsyncImageView, under the package the app names: an ImageView that
 * loads the image at a URL in the background and shows it when it arrives. Glide 3.7.0 does the
 * loading; the URL goes through the app's server setting like every other URL.
 */
package com.zenreren.paymentprocessing.control.asyncimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.ServerUrls;

import com.bumptech.glide.Glide;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts loading the image at {@code url}. */
    public void setUrl(String url) {
        Glide.with(getContext()).load(ServerUrls.resolve(url)).into(this);
    }
}
