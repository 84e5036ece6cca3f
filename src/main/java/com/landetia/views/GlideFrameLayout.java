/*
 * Builds an ImageView and a ProgressBar in code, and exposes the image for loading and the bar's
 * visibility for the loader to switch.
 */
package com.landetia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image with a progress bar over its middle while it loads (see GlideUtil.glideTarget).
 */
public class GlideFrameLayout extends FrameLayout {
    private final ImageView imageView;
    private final ProgressBar progressBar;

    public GlideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // CENTER_CROP fills the whole frame and cuts off the picture's overflowing edges.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The bar is added after the image, so it draws on top; it starts visible until
        // setBarVisible hides it.
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * View.VISIBLE, INVISIBLE or GONE for the progress bar.
     */
    public void setBarVisible(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
