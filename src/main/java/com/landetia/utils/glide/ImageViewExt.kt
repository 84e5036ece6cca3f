package com.landetia.utils.glide

import android.widget.ImageView

/**
 * Loads the picture at [url] into this view, as [GlideUtil.glideImg] does.
 */
fun ImageView.glideImg(url: String?) = GlideUtil.glideImg(this, url)
