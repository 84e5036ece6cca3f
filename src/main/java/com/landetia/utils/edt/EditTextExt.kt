/*
 * Adds a touch hook to EditText that turns a finger lift over its right drawable into a click.
 */
package com.landetia.utils.edt

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.EditText
import com.landetia.views.OnMultiClickListener

/**
 * Calls [listener] when the image at the field's right end (its right compound drawable, such as a
 * search icon) is tapped.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.rightViewImgClick(listener: OnMultiClickListener) {
    setOnTouchListener { view, event ->
        val right = compoundDrawables[2]
        // The hit zone runs from the drawable's left edge to the view's right edge: with width
        // 600, paddingRight 20 and a 48 px icon, it reacts from x 532, and only that lift is
        // consumed.
        if (right != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - right.bounds.width()
        ) {
            listener.onClick(view)
            true
        } else {
            false
        }
    }
}
