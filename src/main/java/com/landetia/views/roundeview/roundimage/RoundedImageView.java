/*
 * Reads a corner radius and an oval flag once, when the view is built. On every draw it clips the
 * canvas to a rounded rectangle or an oval that spans the whole view, then lets the image view
 * draw inside that clip. The Path and RectF are fields reused on each draw.
 */
package com.landetia.views.roundeview.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.landetia.dutils.R;

/**
 * An image clipped to rounded corners (app:riv_corner_radius) or to an oval (app:riv_oval).
 */
public class RoundedImageView extends AppCompatImageView {
    private final float cornerRadius;
    private final boolean oval;
    /**
     * These are reused on every draw, so onDraw allocates nothing.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are taken from the current size on each draw, so the clip follows resizes.
        // The shape covers the whole view, padding included.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        if (oval) {
            clip.addOval(bounds, Path.Direction.CW);
        } else {
            // The default radius of 0 gives a plain rectangular clip.
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restore limit the clip to the image content drawn by super.onDraw. The
        // background, which View draws before onDraw, is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
