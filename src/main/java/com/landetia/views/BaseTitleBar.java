/*
 * Inflates base_title_bar into itself, fills it from the layout attributes once in the
 * constructor, and offers setters that change the title and the two click actions afterwards.
 */
package com.landetia.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetia.dutils.R;

/**
 * The screens' title bar: a back button on the left (it closes the screen unless a listener is
 * set), the title in the middle and an optional text button on the right. Layouts give the title
 * as app:barTitle and the right button's text as app:barRightText (no text: no right button).
 */
public class BaseTitleBar extends RelativeLayout {
    private final TextView titleText;
    private final TextView rightText;

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_title_bar, this);
        titleText = findViewById(R.id.bar_title_txt);
        rightText = findViewById(R.id.bar_right_txt);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleBar);
        titleText.setText(typedArray.getString(R.styleable.BaseTitleBar_barTitle));
        String right = typedArray.getString(R.styleable.BaseTitleBar_barRightText);
        // The TypedArray is recycled as soon as both strings are read; the strings are plain
        // values and stay usable afterwards.
        typedArray.recycle();
        rightText.setText(right);
        // Only a missing attribute hides the right button; otherwise it stays visible, with no
        // action, until setRightOnClickListener is called.
        rightText.setVisibility(right == null ? GONE : VISIBLE);
        setLeftOnClickListener(v -> {
            // getContext is checked because the bar may sit in a context that is not an Activity,
            // such as a wrapper, and then the back button does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.bar_left_txt).setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
