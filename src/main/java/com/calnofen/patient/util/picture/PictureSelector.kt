/*
 * Launches the PictureSelector gallery to pick a single image, from either an activity or a
 * fragment. intentCamera forwards to singleImg, whose grid includes a camera tile.
 * showAlbum(fragment) uses the same settings with the camera tile off and sends its result to the
 * fragment. Both hide GIFs, return as soon as one image is tapped, and compress it at quality 80.
 * The result is delivered under PictureConfig.CHOOSE_REQUEST.
 */
package com.calnofen.patient.util.picture

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.calnofen.patient.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils

@SuppressLint("NeedOnRequestPermissionsResult")
fun intentCamera(activity: AppCompatActivity) {
    // Unlike multiPicture, no runtime permission request runs before the gallery opens.
    singleImg(activity)
}

/**
 * Single-selection gallery with a camera tile. isSingleDirectReturn(true) closes it on the first
 * tapped image instead of waiting for a confirm step.
 */
@SuppressLint("NeedOnRequestPermissionsResult")
private fun singleImg(activity: AppCompatActivity) {
    // Compression runs synchronously per synOrAsy(true). closeAndroidQChangeVideoWH receives the
    // negation of SdkVersionUtils.checkedAndroid_Q(): a true check passes false, and a false check
    // passes true.
    PictureSelector.create(activity)
        .openGallery(PictureMimeType.ofImage())
        .imageEngine(GlideEngine.createGlideEngine())
        .theme(R.style.picture_default_style)
        .isWeChatStyle(false)
        .isUseCustomCamera(false)
        .imageSpanCount(4)
        .isReturnEmpty(false)
        .closeAndroidQChangeWH(true)
        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .selectionMode(PictureConfig.SINGLE)
        .isSingleDirectReturn(true)
        .isPreviewImage(true) // 是否可预览图片 true or false
        .isCamera(true)
        .isZoomAnim(true) // 图片列表点击 缩放效果
        .isEnableCrop(false)
        .isCompress(true) // 是否压缩
        .compressQuality(80) // 图片压缩后输出质量 0~ 100
        .synOrAsy(true) //同步true或异步false 压缩
        .queryMaxFileSize(1f) // 只查多少M以内的图片、视频、音频  单位M
        .isGif(false) // 是否显示gif图片 true or false
        .freeStyleCropEnabled(false)//裁剪框是否可拖拽
        .circleDimmedLayer(false)// 是否圆形裁剪
        .showCropFrame(false)//是否显示裁剪矩形边框
        .showCropGrid(false)  // 是否显示裁剪矩形网格
        .isOpenClickSound(false) // 是否开启点击声音 true or false
        .minimumCompressSize(100)
        .forResult(PictureConfig.CHOOSE_REQUEST)
}

/**
 * Differs from singleImg only in isCamera(false), which removes the camera tile, and in launching
 * from the fragment, so the fragment's own result callback receives the pick.
 */
fun showAlbum(fragment: Fragment) {
    PictureSelector.create(fragment)
        .openGallery(PictureMimeType.ofImage())
        .imageEngine(GlideEngine.createGlideEngine())
        .theme(R.style.picture_default_style)
        .isWeChatStyle(false)
        .isUseCustomCamera(false)
        .imageSpanCount(4)
        .isReturnEmpty(false)
        .closeAndroidQChangeWH(true)
        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .selectionMode(PictureConfig.SINGLE)
        .isSingleDirectReturn(true)
        .isPreviewImage(true) // 是否可预览图片 true or false
        .isCamera(false)
        .isZoomAnim(true) // 图片列表点击 缩放效果
        .isEnableCrop(false)
        .isCompress(true) // 是否压缩
        .compressQuality(80) // 图片压缩后输出质量 0~ 100
        .synOrAsy(true) //同步true或异步false 压缩
        .queryMaxFileSize(1f) // 只查多少M以内的图片、视频、音频  单位M
        .isGif(false) // 是否显示gif图片 true or false
        .freeStyleCropEnabled(false)//裁剪框是否可拖拽
        .circleDimmedLayer(false)// 是否圆形裁剪
        .showCropFrame(false)//是否显示裁剪矩形边框
        .showCropGrid(false)  // 是否显示裁剪矩形网格
        .isOpenClickSound(false) // 是否开启点击声音 true or false
        .minimumCompressSize(100)
        .forResult(PictureConfig.CHOOSE_REQUEST)
}
