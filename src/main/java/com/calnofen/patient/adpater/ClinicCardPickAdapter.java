/*
 * Shows a list of clinic cards followed by an add tile, lets one card be picked, and reports taps
 * on cards and on the add tile to two separate listeners. setList copies the cards in and clears
 * the pick. getItemCount reserves one extra slot for the add tile while the list is shorter than
 * selectMax, and isShowAddItem marks the slot at index list.size() as that tile. The picked
 * position lives in selectPosition and is shown by disabling that row's views.
 */
package com.calnofen.patient.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calnofen.patient.R;
import com.calnofen.patient.model.ClinicCardModel;

import java.util.ArrayList;
import java.util.List;

public class ClinicCardPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int TYPE_ADD = 1; //添加按钮
    public static final int TYPE_ITEM = 2; //普通item
    private Context context;
    private onAddPicClickListener mOnClickListener;
    private List<ClinicCardModel> list = new ArrayList<>();
    /**
     * Size at which the add tile disappears: 999 cards give 1000 items including the tile, while
     * 1000 cards give 1000 items with no tile.
     */
    private int selectMax = 1000;
    /**
     * Index of the picked card, or -1 when none. It is reset by setList and otherwise changed only
     * through setSinglePosition.
     */
    private int selectPosition = -1;
    private LayoutInflater mInflater;

    public ClinicCardPickAdapter(Context context, onAddPicClickListener onClickListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mOnClickListener = onClickListener;
    }

    /**
     * Copies the cards into the adapter's own list instead of keeping the caller's reference. A
     * null argument just empties the list.
     */
    public void setList(List<ClinicCardModel> list) {
        this.list.clear();
        if (list!=null){
            this.list.addAll(list);
        }
        selectPosition=-1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 3 cards give 4 items: positions 0 to 2 are cards and position 3 is the add
        // tile.
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_ADD;
        } else {
            return TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_clinic_card, parent, false);
            return new ViewHolderItem(view);
        }
        View view = mInflater.inflate(R.layout.item_clinic_add, parent, false);
        return new ViewHolderAdd(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem mHolder = (ViewHolderItem) holder;

                // Position is always below list.size() here, because the add tile takes the slot
                // at list.size().
                mHolder.mName.setText(list.get(position).getName());
                // A sex value of 1 gets the male label and any other value the female label. The
                // age is then appended with a years suffix.
                String info = 1 == list.get(position).getSex() ? "男  |  " : "女  |  ";
                info = info + list.get(position).getAge() + "岁";
                mHolder.mInfo.setText(info);

            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The pick is only recorded when an item listener is set.
                        // setSinglePosition refreshes the list before the listener hears of the
                        // tap.
                        setSinglePosition(position);
                        mItemClickListener.onItemClick(position, v);
                    }
                }
            });
            // The picked row is drawn disabled so the layout's state styling can mark it. Every
            // other row is explicitly re-enabled, because recycled holders keep their previous
            // enabled state.
            if (selectPosition == position) {
                mHolder.itemView.setEnabled(false);
                mHolder.mName.setEnabled(false);
                mHolder.mInfo.setEnabled(false);
            }else {
                mHolder.itemView.setEnabled(true);
                mHolder.mName.setEnabled(true);
                mHolder.mInfo.setEnabled(true);

            }

        } else {
            ViewHolderAdd viewHolderAdd = (ViewHolderAdd) holder;
            viewHolderAdd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onAddPicClick();
                    }
                }
            });
        }
    }

    /**
     * True only for the slot just past the last card. Once the list reaches selectMax,
     * getItemCount stops at list.size(), so no add tile is ever bound.
     */
    private boolean isShowAddItem(int position) {
        return position == list.size();
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView mName,mInfo;
        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_item_clinic_name);
            mInfo = itemView.findViewById(R.id.tv_item_clinic_info);
        }
    }
    static class ViewHolderAdd extends RecyclerView.ViewHolder {

        public ViewHolderAdd(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }
    private OnItemClickListener mItemClickListener;
    public interface OnItemClickListener { //点击事件接口
        void onItemClick(int position, View view);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }


    /**
     * A repeat pick of the same position is ignored, skipping a full refresh.
     */
    public void setSinglePosition(int position){
        if(selectPosition!=position){
            selectPosition=position;
            notifyDataSetChanged();
        }
    }
}
