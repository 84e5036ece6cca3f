/*
 * Wraps ViewPager's two touch entry points so an IllegalArgumentException thrown inside the pager
 * is swallowed there.
 */
package com.calnofen.patient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that drops the IllegalArgumentException ("pointerIndex out of range") a zoomable
 * child's multi-touch can raise while paging, instead of crashing.
 */
class ViewPagerFixed(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent): Boolean = try {
        super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        // Returning false reports the event as unhandled, so only this one step of the gesture is
        // lost.
        false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        // Returning false here means the pager does not take the gesture from its child.
        false
    }
}
