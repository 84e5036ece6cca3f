/*
 * Only the bottom offset is set, so items get no side or top gap, and the last item also gets
 * space below it.
 */
package com.calnofen.patient.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [space] pixels below every item of a list or grid.
 */
class SpaceItemDec(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
