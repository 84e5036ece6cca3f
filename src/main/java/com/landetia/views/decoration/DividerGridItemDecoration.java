/*
 * Draws 1 px gray lines between RecyclerView items: getItemOffsets reserves the space on each
 * item's sides, and onDraw paints the reserved bands. The Builder sets the two options before
 * build, and a layout manager that is not a GridLayoutManager is treated as one column.
 */
package com.landetia.views.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One-pixel lines between the cells of a grid (or the rows of a list); fistDivider adds them above
 * the first row and left of the first column, lastDivider below the last row and right of the last
 * column.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SIZE = 1;
    private final boolean first;
    private final boolean last;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    private DividerGridItemDecoration(Builder builder) {
        first = builder.first;
        last = builder.last;
        paint.setColor(Color.parseColor("#E5E5E5"));
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child being removed has no adapter position (-1) and gets no offsets.
        if (position < 0) return;
        int span = spanCount(parent);
        int count = state.getItemCount();
        int column = position % span;
        // The last item also counts as the last column, so a short last row gets no right line.
        // Example: span 3 and 7 items; item 4 is column 1 on row 1 and not last, so it gets right
        // and bottom lines of 1 px; item 6 sits alone on row 2 and gets none unless last is set.
        boolean lastColumn = column == span - 1 || position == count - 1;
        boolean lastRow = position / span == (count - 1) / span;
        // With first set, the left line goes only on column 0 and the top line only on positions
        // below span.
        outRect.set(column == 0 && first ? SIZE : 0, position < span && first ? SIZE : 0,
                !lastColumn || last ? SIZE : 0, !lastRow || last ? SIZE : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Fills the band that getItemOffsets left around each child.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // bounds covers the child plus its margins and offsets, and the four rects fill bounds
            // minus the child's translated box.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int left = child.getLeft() + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            int right = left + child.getWidth();
            int bottom = top + child.getHeight();
            c.drawRect(bounds.left, bounds.top, bounds.right, top, paint);
            c.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, paint);
            c.drawRect(bounds.left, top, left, bottom, paint);
            c.drawRect(right, top, bounds.right, bottom, paint);
        }
    }

    public static class Builder {
        private boolean first;
        private boolean last;

        public Builder fistDivider(boolean first) {
            this.first = first;
            return this;
        }

        public Builder lastDivider(boolean last) {
            this.last = last;
            return this;
        }

        public DividerGridItemDecoration build() {
            return new DividerGridItemDecoration(this);
        }
    }
}
