/*
 * A Glide bitmap transformation that rounds corners by a fixed pixel radius on the bitmap it
 * receives.
 */
package com.landetia.utils.glide.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds an image's corners by a radius in pixels.
 */
public class RadiusTransformation extends BitmapTransformation {
    private static final String ID = "com.landetia.utils.glide.transformation.RadiusTransformation";
    private final int radius;

    public RadiusTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        // The radius is part of equals, hashCode and the disk key, so images rounded by 8 and by
        // 12 are cached apart while two radius-8 instances share results.
        return o instanceof RadiusTransformation && ((RadiusTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Equal instances share both ID and radius, so they always hash alike, as Glide's cache
        // lookups require.
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
