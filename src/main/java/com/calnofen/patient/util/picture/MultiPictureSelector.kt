/*
 * Opens the PictureSelector image gallery so the user can pick several images. multiPicture first
 * asks PermissionX for storage and camera access. It shows a rationale dialog or a go-to-settings
 * dialog for refusals. Only when every permission is granted does it call the private showAlbum
 * extension; otherwise it toasts the denied list. The public showAlbum builds the same gallery
 * with no permission check of its own.
 */
package com.calnofen.patient.util.picture

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.landetia.utils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.permissionx.guolindev.PermissionX

/**
 * selectList is passed to the gallery as already-selected media, so reopening the gallery shows
 * the earlier picks checked.
 */
fun multiPicture(activity: AppCompatActivity, maxSelectNum:Int, selectList:List<LocalMedia>){
    PermissionX.init(activity)
        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
        .onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(deniedList,"图片选择需要的权限","我已明白","取消")
        }
        .onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(deniedList,"您需要去应用程序设置当中手动开启权限","我已明白","取消")
        }.request { allGranted, _, deniedList ->
            if (allGranted) {
                // The picked images do not come back through this lambda; they reach the host
                // activity's result callback under PictureConfig.CHOOSE_REQUEST.
                activity.showAlbum(maxSelectNum,selectList)
            } else {
                ToastUtil.showShort("您拒绝了如下权限：$deniedList")
            }
        }
}

@SuppressLint("NeedOnRequestPermissionsResult")
private fun AppCompatActivity.showAlbum(maxSelectNum: Int, selectList: List<LocalMedia>) {
    // The user must select between 1 and maxSelectNum images. Grid thumbnails load through Glide
    // at 160x160, and the picked files are compressed. Crop and rotation are turned off.
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .loadImageEngine(GlideEngine.createGlideEngine())
        .maxSelectNum(maxSelectNum)
        .minSelectNum(1)
        .imageSpanCount(4)
        .selectionMode(PictureConfig.MULTIPLE)
        .previewImage(true)
        .isCamera(true)
        .isZoomAnim(true)
        .enableCrop(false)
        .compress(true)
        .glideOverride(160, 160)
        .withAspectRatio(1, 1)
        .selectionMedia(selectList)
        .rotateEnabled(false)   // 是否可旋转图片
        .forResult(PictureConfig.CHOOSE_REQUEST)
}

@SuppressLint("NeedOnRequestPermissionsResult")
fun showAlbum(activity: Activity, maxSelectNum: Int, selectList: List<LocalMedia>) {
    // Uses the same settings as the extension above but accepts a plain Activity, which then
    // receives the result under PictureConfig.CHOOSE_REQUEST.
    PictureSelector.create(activity)
        .openGallery(PictureMimeType.ofImage())
        .loadImageEngine(GlideEngine.createGlideEngine())
        .maxSelectNum(maxSelectNum)
        .minSelectNum(1)
        .imageSpanCount(4)
        .selectionMode(PictureConfig.MULTIPLE)
        .previewImage(true)
        .isCamera(true)
        .isZoomAnim(true)
        .enableCrop(false)
        .compress(true)
        .glideOverride(160, 160)
        .withAspectRatio(1, 1)
        .selectionMedia(selectList)
        .rotateEnabled(false)   // 是否可旋转图片
        .forResult(PictureConfig.CHOOSE_REQUEST)
}
