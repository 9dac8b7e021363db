/*
 * Shrinks bitmaps and encodes them as JPEG base64.
 */
package com.cyvenor.haicheng.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final int MAX_SIZE = 800;

    /** 按比例缩小到长边不超过 800 像素 */
    public static Bitmap compressScale(Bitmap bitmap) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= MAX_SIZE) {
            // Returns the same object, not a copy, when no scaling is needed.
            return bitmap;
        }
        // Example: 1600x1200 has a long side of 1600 and a scale of 0.5, giving 800x600; the
        // aspect ratio is kept up to rounding.
        float scale = (float) MAX_SIZE / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** JPEG 的 base64, 不换行, 可以直接放进 javascript: 地址 */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
