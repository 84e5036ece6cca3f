/*
 * Reads four styled attributes and builds one GradientDrawable from them. The drawable becomes the
 * view's background, replacing any background set through the usual TextView attributes. Missing
 * attributes give zero radius, zero stroke and transparent colors, which leaves no visible
 * background.
 */
package com.landetia.views.roundeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.landetia.dutils.R;

/**
 * A text on a rounded background, drawn from its attributes: app:rtv_radius, app:rtv_backgroundColor,
 * app:rtv_strokeColor and app:rtv_strokeWidth.
 */
public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        GradientDrawable background = new GradientDrawable();
        // The radius keeps its fractional dimension value.
        background.setCornerRadius(a.getDimension(R.styleable.RoundTextView_rtv_radius, 0));
        background.setColor(a.getColor(R.styleable.RoundTextView_rtv_backgroundColor, Color.TRANSPARENT));
        // The stroke width is rounded to whole pixels. A width of 0 draws no stroke.
        background.setStroke(a.getDimensionPixelSize(R.styleable.RoundTextView_rtv_strokeWidth, 0),
                a.getColor(R.styleable.RoundTextView_rtv_strokeColor, Color.TRANSPARENT));
        // The TypedArray is returned to the pool only after every value has been read from it.
        a.recycle();
        setBackground(background);
    }
}
