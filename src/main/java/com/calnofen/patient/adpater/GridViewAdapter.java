/*
 * Adapts one page of a paged grid of doctor teams. The shared team list is split into pages of
 * six, and mIndex chooses which page this adapter shows. A position within the page becomes a list
 * index by adding mIndex * mPageSize. Each cell loads the team's image and, on tap, opens the team
 * info screen with the team id.
 */
package com.calnofen.patient.adpater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landetia.utils.glide.GlideUtil;
import com.calnofen.patient.R;
import com.calnofen.patient.model.DoctorTeamModel;
import com.calnofen.patient.ui.find.TeamInfoActivity;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Zero-based page number; page 2, for example, starts at list index 12.
     */
    private int mIndex;
    private int mPageSize;
    private List<DoctorTeamModel.DataBean> mDatas;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private  int columnWidth;

    public GridViewAdapter(Context context, List<DoctorTeamModel.DataBean> mDatas, int columnWidth,
                           int mIndex) {
        this.context=context;
        this.mDatas = mDatas;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mIndex = mIndex;
        this.mPageSize = 6;
        this.columnWidth=columnWidth;
    }
    public GridViewAdapter(Context context, List<DoctorTeamModel.DataBean> mDatas,
                           int mIndex) {
        this.context=context;
        this.mDatas = mDatas;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mIndex = mIndex;
        this.mPageSize = 6;
    }

    @Override
    public int getCount() {
        int size = mDatas.size();
        // Full pages show six cells and the last page shows whatever remains. For 14 teams, pages
        // 0 and 1 give 6 each and page 2 gives 14 - 12 = 2.
        return size <= (mIndex + 1) * mPageSize ? (mDatas.size() - mIndex * mPageSize)
                : mPageSize;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_section_team, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.item_section_team_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Held as final so that the click lambda opens the team at this cell's list index, even
        // after the view is reused.
        final int realPosition=position+ mIndex * mPageSize;
        GlideUtil.glideImg(viewHolder.iv,mDatas.get(realPosition).getFimagesUrl());

        convertView.setOnClickListener(v -> {
            Bundle bundle=new Bundle();
            // The id travels under the key "key id", which the team info screen has to read with
            // the same key.
            bundle.putString("key id",mDatas.get(realPosition).getId().toString());
            Intent intent = new Intent(context, TeamInfoActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });

        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv;
    }
}
