/*
 * Shows a list of picture addresses as fixed-height tiles. Each tile is an ImageView built in
 * code, not from a layout, and Glide loads the address into it. The list is only read: there are
 * no clicks or deletes.
 */
package com.calnofen.patient.util.picture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landetia.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of pictures a screen only shows (by their addresses), one square-cropped tile each.
 */
public class GridImageShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<String> list = new ArrayList<>();

    public GridImageShowAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<String> list) {
        // Keeps the caller's list and does not notify; the grid changes once the caller notifies
        // or it lays out again.
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // 4 dp of padding on every side spaces the tiles. Each tile is as wide as its column and
        // 100 dp high, and CENTER_CROP fills it.
        int padding = DisplayUtil.dp2px(4f);
        image.setPadding(padding, padding, padding, padding);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(100f)));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView;
        // binding reads it back as itemView.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Glide.with(context).load(list.get(position)).centerCrop().into((ImageView) holder.itemView);
    }
}
