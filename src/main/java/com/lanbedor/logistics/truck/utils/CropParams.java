/*
 * Crop settings, defaulting to a 1:1, 300 by 300 output; each new instance makes the image cache
 * directory and points uri at a time-stamped JPEG path there.
 */
package com.lanbedor.logistics.truck.utils;

import android.net.Uri;

import java.io.File;

/**
 * 描述：拍照/选图裁剪的参数, uri为裁剪结果的缓存文件
 */
public class CropParams {

    public Uri uri;

    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams() {
        File dir = new File(Constant.IMAGE_CACHE_DIR);
        dir.mkdirs();
        uri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
