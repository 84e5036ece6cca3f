/*
 * Gives each grid cell its offsets from its adapter position alone, so that RecyclerView leaves
 * gaps of spacing pixels between columns and between rows, and also at the outer edges when
 * includeEdge is set.
 */
package com.landetia.views.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of spacing pixels between the cells of a grid of spanCount columns, and around it too
 * when includeEdge is set.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private final boolean includeEdge;

    public GridItemDecoration(int spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A negative position, such as RecyclerView.NO_POSITION for a view with no bound item,
        // gets no offsets set here.
        if (position < 0) return;
        // The column only matches the grid when every item takes one span. spanCount must be
        // positive, since zero makes % throw.
        int column = position % spanCount;
        // Each column gives up the same width in all, so the cells stay equally wide.
        if (includeEdge) {
            // With spacing 12 and spanCount 3, left/right come out as 12/4, 8/8 and 4/12 for
            // columns 0 to 2, so each inner gap is 4+8=12. The right of column c and the left of
            // c+1 share the term (c+1)*spacing/spanCount, so together they are exactly spacing
            // even when the division rounds down.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            // Without edges the same spacing 12 gives 0/8, 4/4 and 8/0. Every row but the first
            // takes a top offset, which makes the gaps between rows.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}
