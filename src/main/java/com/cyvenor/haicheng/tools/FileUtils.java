/*
 * Decodes an image file, shrinks it to an 800-pixel long side via BitmapUtils and writes it as
 * JPEG quality 80 to the target path, overwriting it.
 */
package com.cyvenor.haicheng.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /** 把 from 的图片缩小并压缩后写到 to */
    public static File compressFile(String from, String to) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(from);
        // decodeFile returns null for missing or unreadable files; this turns that into an
        // IOException.
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + from);
        }
        bitmap = BitmapUtils.compressScale(bitmap);
        File file = new File(to);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return file;
    }
}
