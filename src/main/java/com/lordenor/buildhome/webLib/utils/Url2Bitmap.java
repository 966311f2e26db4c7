/*
 * Downloads an image from a URL, decodes it into a Bitmap, writes it as a JPEG into the public
 * DCIM folder and asks the media scanner to index it, showing a success or failure toast.
 * saveImage stores the calling activity in a field and then runs the download synchronously, so it
 * must be called off the main thread. The toasts and broadcast are posted back with runOnUiThread.
 * The class is used as a lazily created singleton, so the toasts use the activity from the latest
 * saveImage call.
 */
package com.lordenor.buildhome.webLib.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Url2Bitmap {

    private Activity activity;
    private Url2Bitmap mContext;
    private static Url2Bitmap tool;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static Url2Bitmap getInstance() {
        if (tool == null) {
            tool = new Url2Bitmap();
        }
        return tool;
    }

    public void saveImage(Activity activity, String url) {
        this.activity = activity;
        url2bitmap(url);
    }

    public void url2bitmap(final String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            // The cast fails for non-HTTP URLs and is caught below as a save failure;
            // getContentLength returns -1 when the server sends no length.
            int len = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = len > 0 ? new BufferedInputStream(is, len) : new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode, and then nothing is saved and
            // no toast is shown.
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (bitmap != null) {
                // 保存到相册
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                // A 14-digit timestamp with one-second resolution names the file, so two saves
                // within the same second write to the same name.
                String date = simpleDateFormat.format(new Date());
                save2Album(bitmap, date + ".jpg");
            }
        } catch (Exception e) {
            // Any exception, from URL parsing through decoding and the cast above, ends here with
            // a failure toast on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /** 保存到相册 */
    private void save2Album(final Bitmap photo, String photoName) {
        // Writes into the shared DCIM directory, not an app-private one.
        final File file =
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        photoName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the maximum JPEG quality; the stream is closed in finally even if
                // compress or flush throws.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Reached only after the file is fully written and closed.
            onSaveSuccess(file);
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 保存成功后，广播更新相册
     */
    private void onSaveSuccess(final File file) {
        // The scanner broadcast lets gallery apps see the new file; it is sent together with the
        // success toast on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 插入相册
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
