/*
 * Builds one child view per adapter position, in order, so that child i always shows position i.
 * It keeps the selected positions in a set that each tag's click handler toggles. Listeners are
 * read at tap time, so they can be set before or after setAdapter.
 */
package com.landetia.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of the tags its adapter makes. Tapping a tag selects it or, when it was selected,
 * deselects it (the tag's view is marked selected, for state_selected styles), tells the select
 * listener the new selection and then the tag click listener.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    /**
     * This holds positions rather than views. LinkedHashSet keeps the order of selection, which
     * getSelectedList hands on.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter's tags, none of them selected.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // Old tags and the old selection go first, so that positions refer only to the new
        // adapter's items.
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> {
                // remove returns false when the position was not selected, which makes this a
                // toggle. For example, with {2} selected, tapping tag 2 leaves {} and tapping tag
                // 5 then gives {5}.
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                v.setSelected(selected.contains(position));
                if (onSelectListener != null) {
                    // The listener gets a copy, so it cannot change the internal set. Being a
                    // HashSet, the copy does not keep selection order.
                    onSelectListener.onSelected(new HashSet<>(selected));
                }
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, this);
                }
            });
            addView(tag);
        }
    }

    /**
     * The positions of the selected tags, in the order they were selected.
     */
    public Set<Integer> getSelectedList() {
        // The copy keeps the selection order and leaves the internal set out of the caller's
        // reach.
        return new LinkedHashSet<>(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
