/*
 * Carries the picker's already-selected pictures and its completion callback from the opening
 * screen to SelectImageActivity. Both are fixed at construction and returned just as they were
 * given.
 */
package com.calnofen.patient.util.picture;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * SelectImageActivity 的选项：已选的图片（打开相册时为选中状态），以及上传完成后的回调
 */
public class SelectOptions {
    /**
     * Stored as given; no copy is made here.
     */
    private final List<LocalMedia> selectedImages;
    private final Callback callback;

    public SelectOptions(List<LocalMedia> selectedImages, Callback callback) {
        this.selectedImages = selectedImages;
        this.callback = callback;
    }

    public List<LocalMedia> getSelectedImages() {
        return selectedImages;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        /**
         * @param selects 选中的图片；上传失败时为空
         * @param urls    上传后服务器上的地址
         */
        void doSelected(List<LocalMedia> selects, List<String> urls);
    }
}
