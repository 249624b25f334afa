/*
 * Asks the user to update. On consent, a worker thread streams the package from the given address
 * to a fixed file in external storage, while a non-cancellable dialog shows percent progress. When
 * the download ends, UIUtils.post brings control back to dismiss the dialog and open the file with
 * the system package installer, or to show a failure toast. The progress dialog field is shared
 * between the UI thread and the worker.
 */
package com.lanbedor.logistics.truck.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：版本更新, 提示用户后下载新的安装包并交给系统安装
 */
public class UpdateManager {

    private Context mContext;
    private ProgressDialog mProgressDialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 提示更新
     *
     * @param apkUrl 安装包下载地址
     */
    public void checkUpdate(final String apkUrl) {
        new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage("发现新版本,是否立即更新?")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(apkUrl);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk(final String apkUrl) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("正在下载新版本");
        // Not cancellable, so the dialog stays up until the worker posts its dismiss.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The same name is reused, so each download overwrites the previous file.
                final File apkFile = new File(Environment.getExternalStorageDirectory(), "truck_update.apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // This is -1 when the server sends no length, in which case progress is never
                    // updated.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        count += len;
                        if (length > 0) {
                            // Multiplying as a long keeps count times 100 from overflowing an int;
                            // for example, 4096000 of 8192000 bytes gives 50.
                            mProgressDialog.setProgress((int) (count * 100L / length));
                        }
                    }
                    os.close();
                    is.close();
                    conn.disconnect();
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            installApk(apkFile);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including network and file errors, dismisses the dialog and
                    // shows a toast.
                    e.printStackTrace();
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            UIUtils.showToastSafe("下载新版本失败");
                        }
                    });
                }
            }
        }.start();
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the install screen start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
