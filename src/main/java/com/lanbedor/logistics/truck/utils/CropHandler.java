/*
 * Callback contract for photo cropping: the handler receives the cropped image Uri, a cancel or a
 * failure message, and supplies the crop parameters and the host Activity.
 */
package com.lanbedor.logistics.truck.utils;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
    public void onPhotoCropped(Uri uri);

    public void onCropCancel();

    public void onCropFailed(String message);

    public CropParams getCropParams();

    public Activity getContext();
}
