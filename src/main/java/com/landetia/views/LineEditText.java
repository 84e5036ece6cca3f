/*
 * Draws a gray line along the field's bottom after its normal drawing.
 */
package com.landetia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.landetia.dutils.R;

/**
 * An input field underlined by a thin line.
 */
public class LineEditText extends AppCompatEditText {
    private final Paint paint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorGray_4));
        // A stroke of one density unit is 1 dp, for example 3 px on a density-3 screen.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding the scroll offsets keeps the line at the visible bottom edge while the text
        // scrolls.
        float y = getHeight() - paint.getStrokeWidth() + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, paint);
    }
}
