package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for SuperTextView (com.allen.library, not served): one row with a left text (the label,
 * attribute sLeftTextString) and a right text (sRightTextString) with an optional icon after it
 * (sRightIconRes), on a horizontal LinearLayout with two TextViews. The attributes are the app's own
 * (res/values), found by name.
 */
public class SuperTextView extends LinearLayout {
    private final TextView leftView;
    private final TextView rightView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftView = new TextView(context);
        rightView = new TextView(context);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightView.setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Only these three attributes are read. SuperTextView's others, such as sCenterTextString
        // or sLeftIconRes, have no effect here.
        leftView.setText(attribute(attrs, "sLeftTextString"));
        rightView.setText(attribute(attrs, "sRightTextString"));
        int icon = 0;
        int id = getResources().getIdentifier("sRightIconRes", "attr", context.getPackageName());
        if (attrs != null && id != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            icon = a.getResourceId(0, 0);
            a.recycle();
        }
        if (icon != 0) setRightIcon(icon);
    }

    private String attribute(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (attrs == null || id == 0) return null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        String value = a.getString(0);
        a.recycle();
        return value;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public String getRightString() {
        return rightView.getText().toString();
    }

    public SuperTextView setRightIcon(Drawable icon) {
        if (icon != null) icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        rightView.setCompoundDrawables(null, null, icon, null);
        return this;
    }

    public SuperTextView setRightIcon(int resId) {
        return setRightIcon(ContextCompat.getDrawable(getContext(), resId));
    }
}
