/*
 * Generic RecyclerView adapter that inflates one item layout for every row and hands each row's
 * data to the subclass's convert method. It keeps the caller's list itself, not a copy, and every
 * mutator edits that list in place and then redraws all rows with notifyDataSetChanged. Click and
 * long-click handlers find the row from the view at click time through the attached RecyclerView,
 * so they work only between onAttachedToRecyclerView and onDetachedFromRecyclerView. An optional
 * scroll listener tracks whether the list is moving and passes that to convert, and a single
 * selected position disables its row.
 */
package com.landetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landetia.views.OnMultiClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    private Context context;
    private List<T> list;
    private int itemLayoutId;
    private LayoutInflater inflater;
    private OnItemClickListener<T> listener;
    private OnItemLongClickListener longClickListener;
    /**
     * -1 means no row is selected; onBindViewHolder disables the itemView whose position equals
     * this value.
     */
    private int selectPosition = -1;
    private boolean isScrolling;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    public BaseRecyclerAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.context = context;
        this.list = datas;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(context);

    }
    public BaseRecyclerAdapter(Context context, List<T> datas, int itemLayoutId,boolean isListenerScroll) {
        this.context = context;
        this.list = datas;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(context);
        if (isListenerScroll) {
            // 绑定到 RecyclerView 后才注册滚动监听
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any non-idle state, dragging or settling, counts as scrolling; when
                    // scrolling stops, every row is rebound so convert runs again with isScrolling
                    // false.
                    isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                    if (!isScrolling) {
                        notifyDataSetChanged();
                    }
                }
            };
        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the click handlers, which need it to map a view back to its adapter position.
        this.recyclerView = recyclerView;
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = null;
    }

    /**
     * 初始化数据
     */
    public void initData(List<T> initlist) {
        // The list must be mutable; a null argument leaves it empty, and the selection is reset.
        list.clear();
        if (initlist != null) {
            list.addAll(initlist);
        }
        selectPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 更新数据
     */
    public void updateData(List<T> updatelist) {
        // Items equal to any incoming item are removed and the incoming ones appended, so updated
        // entries move to the end: [A,B,C] updated with [B,D] becomes [A,C,B,D].
        list.removeAll(updatelist);
        list.addAll(updatelist);
        notifyDataSetChanged();
    }

    /**
     * 增加一条
     */
    public void insert(T t, int index) {
        list.add(index, t);
        notifyDataSetChanged();
    }

    /**
     * 删除一条
     */
    public void delete(int index) {
        list.remove(index);
        notifyDataSetChanged();
    }

    /**
     * 删除多条
     */
    public void delete() {
        list.clear();
        selectPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 获取Adapter数据
     */
    public List<T> getData() {
        return list;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(itemLayoutId, parent, false);
        return BaseRecyclerHolder.getRecyclerHolder(context, itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (listener == null || v == null || recyclerView == null) {
                    return;
                }
                // The position is looked up at click time rather than captured at bind time, so
                // rows shifted by later inserts or deletes still report their current item;
                // NO_POSITION, as for a row being removed, is ignored.
                int pos = recyclerView.getChildAdapterPosition(v);
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemClick(recyclerView, v, list.get(pos), pos);

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null || v == null || recyclerView == null) {
                    return false;
                }
                int pos = recyclerView.getChildAdapterPosition(v);
                if (pos == RecyclerView.NO_POSITION) {
                    return false;
                }
                // The listener's return value is ignored; true is returned so the long press is
                // consumed.
                longClickListener.onItemLongClick(recyclerView, v, list.get(pos), pos);
                return true;
            }
        });
        convert(holder, list.get(position), position, isScrolling);
        // Both branches are needed because recycled holders keep the enabled state of the row they
        // showed before.
        if (selectPosition == position) {
            holder.itemView.setEnabled(false);
        }else {
            holder.itemView.setEnabled(true);
        }
    }

    /**
     * 需要实现的方法
     */
    public abstract void convert(BaseRecyclerHolder holder, T datam, int position, boolean isScrolling);

    @Override
    public int getItemCount() {
        // Null-safe here only; the mutators above assume a non-null list.
        return list == null ? 0 : list.size();
    }


    public OnItemClickListener<T> getOnItemClickListener() { return listener; }
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.longClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(RecyclerView parent, View view, T datas, int position);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(RecyclerView parent, View view, T datas, int position);
    }

    public void setSinglePosition(int position) {
        // Setting the same position again skips the redraw.
        if (selectPosition != position) {
            selectPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the same value as getSelectPosition.
     */
    public int getSinglePosition() { return selectPosition; }
    public int getSelectPosition() {
        return selectPosition;
    }
}
