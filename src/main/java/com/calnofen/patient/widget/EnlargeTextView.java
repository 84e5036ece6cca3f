/*
 * A text view whose font grows from 12 to 13 scaled pixels while it is selected or pressed, with
 * those states rechecked on every draw.
 */
package com.calnofen.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EnlargeTextView extends AppCompatTextView {

    public EnlargeTextView(Context context) {
        super(context);
    }

    public EnlargeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnlargeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 选中或按下时放大字号
    private void initSize() {
        if (isSelected() || isPressed()) {
            setTextSize(13);
        } else {
            setTextSize(12);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after drawing, so a size change shows on the next frame; setTextSize only re-lays
        // out when the size differs.
        initSize();
    }
}
