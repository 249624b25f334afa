/*
 * Decodes a local image scaled down so its longer side is at most 400 pixels.
 */
package com.lanbedor.logistics.truck.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 描述：图片工具类
 */
public class ImageUtils {

    /** 解码后图片的最大边长 */
    private static final int MAX_SIZE = 400;

    /**
     * 按路径读取本地图片(按比例缩小)
     */
    public static Bitmap getBitmapByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits; for example, a 1600 by 1200 image
        // tries 1600, 800, then 400, stops at 4 and decodes to 400 by 300.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
