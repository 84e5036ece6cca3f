/*
 * Lays out the picked pictures and then one add tile, all from the same item layout, switching its
 * image, delete and add views per position. The add tile is the position right after the last
 * picture. Picking new pictures and opening one are left to the two listeners, while deleting is
 * done here.
 */
package com.calnofen.patient.util.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calnofen.patient.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of picked pictures on the forms that upload them: one tile a picture (its compressed
 * copy when there is one), with a delete button that takes it out of the list, then an add tile
 * while fewer than selectMax are picked. The list is the caller's own instance, so a delete shows
 * in it too.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final LayoutInflater inflater;
    private final onAddPicClickListener addPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Upper bound on pictures; 9 unless setSelectMax changes it.
     */
    private int selectMax = 9;
    private OnItemClickListener itemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        // Neither setter notifies the RecyclerView; the grid shows the change once the caller
        // notifies or it lays out again.
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: three pictures give four items, the last being the add tile;
        // nine pictures give nine items and no add tile.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With fewer than selectMax pictures, position list.size() is the add tile; at the limit
        // no position reaches it.
        boolean addTile = position == list.size();
        holder.image.setVisibility(addTile ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(addTile ? View.GONE : View.VISIBLE);
        holder.add.setVisibility(addTile ? View.VISIBLE : View.GONE);
        if (addTile) {
            holder.add.setOnClickListener(v -> addPicClickListener.onAddPicClick());
            return;
        }
        LocalMedia media = list.get(position);
        // The compressed copy is shown when one exists, otherwise the original path.
        String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
        Glide.with(holder.image).load(path).centerCrop().into(holder.image);
        holder.delete.setOnClickListener(v -> {
            // The position is read at tap time because earlier deletions shift this tile after it
            // was bound. NO_POSITION, or an index past the list, means the tile no longer holds a
            // picture, and the tap is ignored.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION && index < list.size()) {
                list.remove(index);
                notifyItemRemoved(index);
                // Rebinds from the removed index onward, so later tiles' delete buttons and the
                // add tile follow their new positions.
                notifyItemRangeChanged(index, getItemCount());
            }
        });
        holder.image.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Passes the current adapter position, which may be NO_POSITION while the list is
                // changing.
                itemClickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;
        final View add;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.grid_img);
            delete = view.findViewById(R.id.grid_del);
            add = view.findViewById(R.id.grid_add_txt);
        }
    }
}
