/*
 * Compresses a bitmap to JPEG bytes under a size cap.
 */
package com.landetia.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class BitmapUtil {

    /**
     * The bitmap as JPEG bytes, its quality lowered step by step until they fit in maxBytes (or the
     * lowest quality is reached).
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90, and so on down to 10, so there are at most ten compressions; at
        // 10 the bytes are returned even if they are still above maxBytes.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
