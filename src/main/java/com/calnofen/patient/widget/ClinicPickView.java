/*
 * Lists ClinicCardModel items in a two-column vertical grid through a ClinicCardPickAdapter, and
 * forwards the adapter's add-button tap and item taps to one Callback. Every constructor builds
 * the adapter and layout manager, so setList can be called right after construction.
 */
package com.calnofen.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnofen.patient.adpater.ClinicCardPickAdapter;
import com.calnofen.patient.model.ClinicCardModel;
import com.calnofen.patient.util.picture.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ClinicPickView extends RecyclerView {

    private Callback mCallback;
    private ClinicCardPickAdapter adapter;
    /**
     * Owned list handed to the adapter; setList refills it in place, so the adapter keeps the same
     * list object.
     */
    private List<ClinicCardModel> list = new ArrayList<>();

    public void setList(List<ClinicCardModel> list) {
        this.list.clear();
        // Copies the caller's items, so later changes to the passed list don't reach the grid; a
        // null argument throws here.
        this.list.addAll(list);
        adapter.setList(this.list);
    }

    public ClinicPickView(Context context) {
        super(context);
        init();
    }

    public ClinicPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClinicPickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        setLayoutManager(manager);
        adapter = new ClinicCardPickAdapter(getContext(), new ClinicCardPickAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // mCallback is read without a null check, so setCallback must run before the user
                // can tap the grid.
                mCallback.onAddClick();
            }
        });
        adapter.setOnItemClickListener(new ClinicCardPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                mCallback.onItemPick(position);
            }
        });
        setAdapter(adapter);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onAddClick();

        void onItemPick(int p);
    }
}
