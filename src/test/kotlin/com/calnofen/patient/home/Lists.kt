/*
 * Helpers the list tests share: a row count taken from the adapter, a watch that turns true on the
 * adapter's next full change, and the pull-up gesture that asks a refresh layout for its next
 * page.
 */
package com.calnofen.patient.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Shadows.shadowOf

/** The number of rows [list] shows. */
fun rows(list: RecyclerView): Int = list.adapter!!.itemCount

/** A check that holds once [list]'s rows have been replaced or added to after this call: an answer was shown. */
fun changeOf(list: RecyclerView): () -> Boolean {
    // The observer and the returned lambda share this flag, so the check sees it flip. Only
    // onChanged sets it; item-range notifications leave it false.
    var changed = false
    list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            changed = true
        }
    })
    return { changed }
}

/** Scrolls the list in [refresh] to its end and pulls it up further: the gesture that loads more. */
fun pullUp(refresh: SmartRefreshLayout) {
    // The list pulled is the first RecyclerView child of the layout; a layout without one throws.
    val list = (0 until refresh.childCount).map { refresh.getChildAt(it) }.first { it is RecyclerView } as RecyclerView
    // Scrolling to the last row puts the list at its end first, so the drag reads as pulling past
    // it.
    list.scrollToPosition(rows(list) - 1)
    shadowOf(Looper.getMainLooper()).idle()
    val now = SystemClock.uptimeMillis()
    // A down at y 400, then an up at y 100 a tenth of a second later, makes one 300-pixel upward
    // drag.
    refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
    refresh.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100f, 100f, 0))
}
