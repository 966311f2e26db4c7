/*
 * Hosts a cropping screen that takes a file path from the launching intent's URI extra, loads that
 * file into a CropImageView, and lets the user rotate, pick a crop ratio, reload or confirm.
 * Confirming chains three asynchronous steps. The image is cropped into mCropCallback, then saved
 * to a new MediaStore image entry made by createNewUri. Finally mSaveCallback turns that content
 * Uri back into a file path with getPhotoPathFromContentUri and returns it under URI with result
 * code 1. The loading dialog opened in cropImage is closed on save success or on a crop or save
 * error. The ratio rows share init(), which clears all six ratio highlights before one is set.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.utils.LoadDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key used in both directions: the caller passes the source file path under it,
     * and the result intent carries the saved file path under it.
     */
    public static final String URI = "URI";

    @ViewInject(R.id.cropImageView)
    private CropImageView mCropView;
    @ViewInject(R.id.buttonDone)
    private Button buttonDone;
    @ViewInject(R.id.buttonClean)
    private Button buttonClean;
    @ViewInject(R.id.ll_Rotate)
    private LinearLayout ll_Rotate;
    @ViewInject(R.id.ll_Free)
    private LinearLayout ll_Free;
    @ViewInject(R.id.ll_1_1)
    private LinearLayout ll_1_1;
    @ViewInject(R.id.ll_3_4)
    private LinearLayout ll_3_4;
    @ViewInject(R.id.ll_4_3)
    private LinearLayout ll_4_3;
    @ViewInject(R.id.ll_9_16)
    private LinearLayout ll_9_16;
    @ViewInject(R.id.ll_16_9)
    private LinearLayout ll_16_9;
    @ViewInject(R.id.ll_Refresh)
    private LinearLayout ll_Refresh;
    @ViewInject(R.id.image_Rotate)
    private ImageView image_Rotate;
    @ViewInject(R.id.image_Free)
    private ImageView image_Free;
    @ViewInject(R.id.image_1_1)
    private ImageView image_1_1;
    @ViewInject(R.id.image_3_4)
    private ImageView image_3_4;
    @ViewInject(R.id.image_4_3)
    private ImageView image_4_3;
    @ViewInject(R.id.image_9_16)
    private ImageView image_9_16;
    @ViewInject(R.id.image_16_9)
    private ImageView image_16_9;
    @ViewInject(R.id.image_Refresh)
    private ImageView image_Refresh;
    @ViewInject(R.id.text_Free)
    private TextView text_Free;
    @ViewInject(R.id.text_1_1)
    private TextView text_1_1;
    @ViewInject(R.id.text_3_4)
    private TextView text_3_4;
    @ViewInject(R.id.text_4_3)
    private TextView text_4_3;
    @ViewInject(R.id.text_9_16)
    private TextView text_9_16;
    @ViewInject(R.id.text_16_9)
    private TextView text_16_9;
    @ViewInject(R.id.text_Refresh)
    private TextView text_Refresh;
    @ViewInject(R.id.text_Rotate)
    private TextView text_Rotate;

    /**
     * File-scheme Uri built from the incoming path in InitData; reused by the Refresh row to
     * reload and by cropImage as the crop source.
     */
    private Uri mUri;
    private RectF mFrameRect = null;

    /**
     * Output format for the save step; getMimeType derives both the file extension and the MIME
     * subtype from it, so changing it here changes both together.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Passed to every load call; both branches are empty, so neither a finished nor a failed load
     * changes the screen.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override public void onSuccess() {
        }

        @Override public void onError(Throwable e) {
        }
    };

    /**
     * First stage after Done: the cropped bitmap goes straight to the save builder, which writes
     * it to a freshly created MediaStore Uri and reports to mSaveCallback.
     */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override public void onSuccess(Bitmap cropped) {
            mCropView.save(cropped)
                    .compressFormat(mCompressFormat)
                    .execute(createSaveUri(), mSaveCallback);
        }

        // A crop error ends the chain here, so this is where the dialog opened in cropImage has to
        // be closed.
        @Override public void onError(Throwable e) {
            LoadDialog.dismiss(mContext);
        }

    };

    /**
     * Final stage of the chain; a backed-out crop (buttonClean) finishes without setResult, so the
     * caller sees the default result code 0 instead of the 1 set here.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override public void onSuccess(Uri outputUri) {
            LoadDialog.dismiss(mContext);
            Intent intent = new Intent();
            // The saved file's path is read back through the MediaStore _data column; if it cannot
            // be resolved, an empty string or null is passed on unchanged.
            intent.putExtra(CropActivity.URI,getPhotoPathFromContentUri(mContext,outputUri));
            setResult(1, intent);
            finish();
        }

        @Override public void onError(Throwable e) {

            LoadDialog.dismiss(mContext);
        }
    };

    /**
     * Sends the six ratio rows, the Rotate and Refresh rows and both buttons to the single onClick
     * switch.
     */
    @Override
    public void InitView() {

        ll_Rotate.setOnClickListener(this);
        ll_Free.setOnClickListener(this);
        ll_1_1.setOnClickListener(this);
        ll_3_4.setOnClickListener(this);
        ll_4_3.setOnClickListener(this);
        ll_9_16.setOnClickListener(this);
        ll_16_9.setOnClickListener(this);
        ll_Refresh.setOnClickListener(this);
        buttonClean.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_crop;
    }

    /**
     * The launching intent must carry a path under URI; a missing extra makes new File(null) throw
     * NullPointerException.
     */
    @Override
    public void InitData() {
        setHeadVisibility(View.GONE);
        mCropView.setDebug(false);

        Log.e("TAG","URI="+getIntent().getStringExtra(URI));
        mUri = Uri.fromFile(new File(getIntent().getStringExtra(URI)));

        // Guide lines are drawn only while the user is touching the frame.
        mCropView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        // Loads at full resolution (thumbnail off) and starts in FREE crop mode.
        mCropView.load(mUri)
                .useThumbnail(false)
                .execute(mLoadCallback);

        mCropView.setCropMode(CropImageView.CropMode.FREE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonDone:
                cropImage();
                break;
            case R.id.buttonClean:
                finish();
                break;

            case R.id.ll_Rotate:
                // Each tap rotates by minus 90 degrees; the selected ratio and its highlight stay
                // as they are.
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;

            case R.id.ll_Free:
                // Pattern shared by every ratio row: clear all highlights, highlight this row's
                // icon and label in crop_color, then switch the crop view's mode.
                init();
                image_Free.setImageResource(R.drawable.ratio_free_blue);
                text_Free.setTextColor(getResources().getColor(R.color.crop_color));
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                break;

            case R.id.ll_1_1:
                init();
                image_1_1.setImageResource(R.drawable.ratio_1_1_blue);
                text_1_1.setTextColor(getResources().getColor(R.color.crop_color));
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.ll_3_4:
                init();
                image_3_4.setImageResource(R.drawable.ratio_3_4_blue);
                text_3_4.setTextColor(getResources().getColor(R.color.crop_color));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.ll_4_3:
                init();
                image_4_3.setImageResource(R.drawable.ratio_4_3_blue);
                text_4_3.setTextColor(getResources().getColor(R.color.crop_color));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.ll_9_16:
                init();
                image_9_16.setImageResource(R.drawable.ratio_9_16_blue);
                text_9_16.setTextColor(getResources().getColor(R.color.crop_color));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.ll_16_9:
                init();
                image_16_9.setImageResource(R.drawable.ratio_16_9_blue);
                text_16_9.setTextColor(getResources().getColor(R.color.crop_color));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

            case R.id.ll_Refresh:

                // Starts a fresh asynchronous load of the source file at mUri; the highlight is
                // reset to Free at once, while the mode change is posted 100 ms later on the main
                // thread.
                mCropView.load(mUri)
                        .useThumbnail(false)
                        .execute(mLoadCallback);
                init();
                image_Free.setImageResource(R.drawable.ratio_free_blue);
                text_Free.setTextColor(getResources().getColor(R.color.crop_color));
                // switch back to free mode once the reload has started
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCropView.setCropMode(CropImageView.CropMode.FREE);
                    }
                },100);
                break;
        }
    }

    /**
     * Resets the six ratio icons to their plain drawables and their labels to white, leaving the
     * Rotate and Refresh rows alone; callers set the new highlight after this call, since calling
     * it afterwards would erase it.
     */
    private void init(){
        image_Free.setImageResource(R.drawable.ratio_free);
        image_1_1.setImageResource(R.drawable.ratio_1_1);
        image_3_4.setImageResource(R.drawable.ratio_3_4);
        image_4_3.setImageResource(R.drawable.ratio_4_3);
        image_9_16.setImageResource(R.drawable.ratio_9_16);
        image_16_9.setImageResource(R.drawable.ratio_16_9);

        text_Free.setTextColor(getResources().getColor(R.color.white));
        text_1_1.setTextColor(getResources().getColor(R.color.white));
        text_3_4.setTextColor(getResources().getColor(R.color.white));
        text_4_3.setTextColor(getResources().getColor(R.color.white));
        text_9_16.setTextColor(getResources().getColor(R.color.white));
        text_16_9.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Crops the frame currently shown in mCropView from the source at mUri; the result flows on
     * through mCropCallback and then mSaveCallback.
     */
    public void cropImage() {
        // The dialog stays up until the save callback, or a crop error, dismisses it.
        LoadDialog.show(mContext);
        mCropView.crop(mUri)
                .execute(mCropCallback);
    }

    /**
     * Called from inside the crop callback, so each save gets a new MediaStore entry named from
     * the time at that moment.
     */
    public Uri createSaveUri() {
        return createNewUri(mContext, mCompressFormat);
    }

    /**
     * Builds a timestamped file name and registers it as a new image row in the external
     * MediaStore, returning the content Uri the saver writes into. With JPEG the name is scv, then
     * the yyyyMMdd_HHmmss stamp, then .jpeg. Two saves within the same second produce the same
     * name.
     */
    public static Uri createNewUri(Context context, Bitmap.CompressFormat format) {
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        String title = new SimpleDateFormat("yyyyMMdd_HHmmss").format(today);
        // When getDirPath returns an empty string, path becomes "/" followed by the file name.
        String dirPath = getDirPath();
        String fileName = "scv" + title + "." + getMimeType(format);
        String path = dirPath + "/" + fileName;
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getMimeType(format));
        // Records the absolute file path in the _data column; getPhotoPathFromContentUri later
        // reads this same column to turn the returned Uri back into a path.
        values.put(MediaStore.MediaColumns.DATA, path);
        // MediaStore date columns hold seconds, so milliseconds are divided by 1000:
        // 1,500,000,000,123 ms becomes 1,500,000,000 s.
        long dateSeconds = currentTimeMillis / 1000;
        values.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
        // SIZE is set only if a file already exists at that path; for a fresh name nothing exists
        // yet, so the column is left out.
        if (file.exists()) {
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Logger.i("SaveUri = " + uri);
        return uri;
    }

    /**
     * Returns the BuildHome folder under the external storage root, creating it if needed, or an
     * empty string when either the root or the folder cannot be written.
     */
    public static String getDirPath() {
        String dirPath = "";
        File imageDir = null;
        File extStorageDir = Environment.getExternalStorageDirectory();
        if (extStorageDir.canWrite()) {
            imageDir = new File(extStorageDir.getPath() + "/BuildHome");
        }
        if (imageDir != null) {
            if (!imageDir.exists()) {
                // The mkdirs result is not checked; the canWrite test below decides instead, and
                // canWrite is false for a folder that does not exist, so a failed creation yields
                // the empty string.
                imageDir.mkdirs();
            }
            if (imageDir.canWrite()) {
                dirPath = imageDir.getPath();
            }

        }
        return dirPath;
    }

    /**
     * Returns the subtype used both as file extension and after "image/": JPEG gives jpeg, while
     * PNG and every other format, such as WEBP, give png.
     */
    public static String getMimeType(Bitmap.CompressFormat format) {
        Logger.i("getMimeType CompressFormat = " + format);
        switch (format) {
            case JPEG:
                return "jpeg";
            case PNG:
            default:
                return "png";
        }
    }

    /**
     * 将Content Uri 转换成本地真实路径
     */
    public static String getPhotoPathFromContentUri(Context context, Uri contentUri) {
        // Starts as an empty string, which is also what comes back for null arguments and for
        // document Uris of an unrecognised authority; branches that go through getDataColumn can
        // return null instead.
        String photoPath = "";
        if (context == null || contentUri == null) {
            return photoPath;
        }
        // Document Uris carry an id of the form type:rest, decoded per provider authority below. A
        // plain MediaStore content Uri, like the one from createNewUri, is not a document Uri and
        // falls to the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, contentUri)) {
            String docId = DocumentsContract.getDocumentId(contentUri);
            if (isExternalStorageDocument(contentUri)) { // ExternalStorageProvider
                // Example: docId primary:DCIM/a.jpg splits into primary and DCIM/a.jpg, giving the
                // external storage root plus /DCIM/a.jpg; ids on other volumes leave the path
                // empty.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type) && split.length >= 2) {
                    photoPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(contentUri)) { // DownloadsProvider
                // The downloads docId is parsed as a number; a non-numeric id makes Long.valueOf
                // throw NumberFormatException, which is not caught here.
                photoPath = getDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId)), null, null);
            } else if (isMediaDocument(contentUri)) { // MediaProvider
                // Example: image:42 queries the Images table with _id=42.
                final String[] split = docId.split(":");
                if (split.length >= 2) {
                    final String type = split[0];
                    Uri contentUri1 = null;
                    if ("image".equals(type)) {
                        contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{split[1]};
                    photoPath = getDataColumn(context, contentUri1, selection, selectionArgs);
                }
            }
        } else {
            // For non-document Uris, the file scheme yields its path directly; any other scheme,
            // such as the MediaStore Uri from the save step, is looked up by its _data column.
            if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                photoPath = contentUri.getPath();
            } else {
                photoPath = getDataColumn(context, contentUri, null, null);
            }
        }
        return photoPath;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Queries only the _data column and returns its value from the first row, or null when the
     * cursor is null or empty. The finally block closes the cursor on every exit, including the
     * early return and exceptions. getColumnIndexOrThrow throws IllegalArgumentException if the
     * result has no _data column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

}
