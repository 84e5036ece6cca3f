/*
 * Builds a square picture box in code, with a delete badge over its top-end corner, and keeps at
 * most one uploaded address in selects. selects drives everything. show() switches between the add
 * placeholder and the picture, a tap picks or previews depending on whether selects is empty, and
 * every change is reported through the callback. medias keeps the picker's items so that a new
 * pick opens with them selected.
 */
package com.calnofen.patient.util.picture;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnofen.patient.R;
import com.calnofen.patient.ui.picture.SelectImageActivity;
import com.landetia.utils.DisplayUtil;
import com.landetia.utils.glide.GlideUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 单张图片的选择框：空时点击选图（SelectImageActivity 选图并上传），有图时点击预览、点“删除”清空。
 * 选中或清空后把图片地址列表交给 Callback。
 */
public class SinglePictureView extends FrameLayout {
    private final ImageView image;
    private final TextView delete;
    private final List<String> selects = new ArrayList<>();
    private List<LocalMedia> medias = new ArrayList<>();
    private Callback callback;

    public SinglePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 96 dp square picture; the badge padding below is given in pixels.
        int size = DisplayUtil.dp2px(96);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(size, size));
        delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x99000000);
        delete.setPadding(8, 4, 8, 4);
        addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Starts in the empty state, with the placeholder shown and the badge hidden.
        show();

        image.setOnClickListener(v -> {
            // An empty box picks a picture; a filled one asks the callback to preview its single
            // address at position 0, and with no callback that tap does nothing.
            if (selects.isEmpty()) {
                pick();
            } else if (callback != null) {
                callback.onItemPreview(selects, 0);
            }
        });
        delete.setOnClickListener(v -> {
            // Clearing both lists means the next pick opens with nothing selected, and the
            // callback receives an empty list.
            selects.clear();
            medias = new ArrayList<>();
            show();
            if (callback != null) callback.onImgsChange(selects);
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void pick() {
        // The current medias go to the picker so the existing picture shows as selected.
        SelectImageActivity.show(getContext(), new SelectOptions(medias, (selectList, urls) -> {
            // a failed upload keeps what was there
            if (urls.isEmpty()) return;
            // Only the first uploaded address is kept, so picking several pictures still fills one
            // box; medias takes a copy of the whole selection.
            medias = new ArrayList<>(selectList);
            selects.clear();
            selects.add(urls.get(0));
            show();
            if (callback != null) callback.onImgsChange(selects);
        }));
    }

    private void show() {
        if (selects.isEmpty()) {
            image.setImageResource(R.drawable.bg_add_picture);
            delete.setVisibility(GONE);
        } else {
            GlideUtil.glideImg(image, selects.get(0));
            delete.setVisibility(VISIBLE);
        }
    }

    public interface Callback {
        void onImgsChange(List<String> selects);

        /** position: 点击的图片在 selects 中的位置 */
        void onItemPreview(List<String> selects, int position);
    }
}
