/*
 * Adds nothing to GridLayoutManager but a constructor, so all grid behaviour, including measuring
 * when its RecyclerView wraps content, comes from the library class.
 */
package com.calnofen.patient.util.picture;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of the picture and card lists that sit inside scrolling forms: with the RecyclerView's
 * height wrapping its content, GridLayoutManager measures every row, so the whole grid shows.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
