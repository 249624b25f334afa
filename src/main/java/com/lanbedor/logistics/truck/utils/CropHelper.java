/*
 * Builds camera, gallery and crop intents and turns their results into CropHandler callbacks; a
 * CropParams names the file that holds the result. A camera shot goes through a second crop
 * request on params.uri, while a gallery pick is cropped in one step or copied into params.uri.
 * Either way, success means that file is non-empty, so the handler must return the same CropParams
 * for a request and its result.
 */
package com.lanbedor.logistics.truck.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述：拍照、相册选图和裁剪的工具类, 结果通过CropHandler回调
 */
public class CropHelper {

    /** 裁剪 */
    public static final int REQUEST_CROP = 127;
    /** 拍照 */
    public static final int REQUEST_CAMERA = 128;
    /** 相册 */
    public static final int REQUEST_GALLERY = 129;

    /**
     * 拍照, 照片保存到uri
     */
    public static Intent buildCaptureIntent(Uri uri) {
        // Camera results are cropped from params.uri, so pass that same uri here or the crop step
        // finds no photo.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /**
     * 从相册选图并裁剪, 结果保存到params.uri
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return putCropExtras(intent, params);
    }

    private static Intent buildCropFromUriIntent(CropParams params) {
        // The crop reads params.uri and also writes to it, so the photo is replaced in place by
        // its cropped version.
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*");
        return putCropExtras(intent, params);
    }

    private static Intent putCropExtras(Intent intent, CropParams params) {
        // Asks for output at params.uri with the ratio and size from params, for example 1:1 at
        // 300 by 300 with the defaults.
        return intent.putExtra("crop", "true")
                .putExtra("scale", true)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * 在onActivityResult中调用: 拍照后去裁剪, 选图或裁剪完成后回调onPhotoCropped
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // Codes outside 127 to 129 belong to other requests and are ignored; this range test
        // relies on the three codes being consecutive.
        if (handler == null || requestCode < REQUEST_CROP || requestCode > REQUEST_GALLERY) {
            return;
        }
        // Cancel is checked before the params, so it is reported even when the handler has no
        // params.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        if (resultCode != Activity.RESULT_OK || params == null) {
            handler.onCropFailed("获取图片失败");
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            try {
                // For a camera result, start the crop now; its result returns later through this
                // same method as REQUEST_CROP.
                handler.getContext().startActivityForResult(buildCropFromUriIntent(params), REQUEST_CROP);
            } catch (ActivityNotFoundException e) {
                handler.onCropFailed("没有可用的裁剪程序");
            }
            return;
        }
        // 相册没有裁剪时只返回所选图片的uri, 把它复制到params.uri
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null
                && !params.uri.equals(data.getData())) {
            // Copy only when the picker returned a different uri, meaning the image was not
            // already written into params.uri.
            copy(handler.getContext(), data.getData(), new File(params.uri.getPath()));
        }
        // The target file must hold at least one byte; a missing file has length 0 and is reported
        // as a failure.
        if (new File(params.uri.getPath()).length() > 0) {
            handler.onPhotoCropped(params.uri);
        } else {
            handler.onCropFailed("裁剪图片失败");
        }
    }

    /**
     * 把uri对应的图片保存到图片缓存目录
     *
     * @return 保存后的本地路径, 失败时为null
     */
    public static String saveImg2SD(Context context, Uri uri, String name) {
        File dir = new File(Constant.IMAGE_CACHE_DIR);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        return copy(context, uri, file) ? file.getAbsolutePath() : null;
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除裁剪的缓存文件
     */
    public static boolean clearCachedCropFile(Uri uri) {
        // A null uri, or a file that is missing or cannot be deleted, gives false.
        return uri != null && new File(uri.getPath()).delete();
    }

    /**
     * Streams the uri's content into the file 8 KB at a time, overwriting any existing file, and
     * returns false on an IOException.
     */
    private static boolean copy(Context context, Uri uri, File file) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
