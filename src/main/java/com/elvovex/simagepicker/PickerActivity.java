/*
 * Loads image paths from a PhotoLoader cursor into photos once at creation and shows them through
 * PhotoAdapter. Click handling and the adapter's numbered badges both read the ordered selected
 * list. When the camera tile is shown it shifts every tile by one, so each lookup into photos
 * subtracts that offset. Confirming and a successful capture both end in finishWithResult, which
 * copies the selection and, in avatar mode, swaps it for the single cropped file before returning.
 * The selection and a pending camera Uri survive recreation through the saved state.
 */
package com.elvovex.simagepicker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvovex.simagepicker.loader.PhotoLoader;
import com.lordenor.buildhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid of the device's images (newest first, optional camera tile first). The user selects up to
 * maxCount and confirms; in MODE_AVATAR the single choice is centre-cropped into cropFilePath as
 * JPEG. The result carries the absolute paths under SImagePicker.EXTRA_RESULT_SELECTION.
 */
public class PickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Keys in the saved-state Bundle; the camera Uri is stored as its string form and parsed back
     * in onCreate.
     */
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_CAMERA = "camera";

    /**
     * Paths in cursor order, filled only by loadPhotos; with the camera tile shown, photo index p
     * sits at grid position p + 1.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Order matters: badge numbers are index + 1, and the result lists paths in the order they
     * were picked.
     */
    private ArrayList<String> selected;
    private int mode;
    private int maxCount;
    private int scaleType;
    private int pickText;
    private boolean showCamera;
    private String cropFilePath;
    /**
     * MediaStore row made for a capture in progress; it is kept across recreation so the reply can
     * still be handled, and cleared once handled.
     */
    private Uri cameraUri;
    private TextView confirm;
    private GridView grid;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        Intent in = getIntent();
        mode = in.getIntExtra(SImagePicker.EXTRA_PICK_MODE, SImagePicker.MODE_IMAGE);
        // Avatar mode always picks one; otherwise the extra is clamped to at least 1, so 0 or -3
        // becomes 1.
        maxCount = mode == SImagePicker.MODE_AVATAR ? 1 : Math.max(1, in.getIntExtra(SImagePicker.EXTRA_MAX_COUNT, 1));
        scaleType = in.getIntExtra(SImagePicker.EXTRA_SCALE_TYPE, 0);
        pickText = in.getIntExtra(SImagePicker.EXTRA_PICK_TEXT, 0);
        showCamera = in.getBooleanExtra(SImagePicker.EXTRA_SHOW_CAMERA, false);
        cropFilePath = in.getStringExtra(SImagePicker.EXTRA_CROP_FILE_PATH);
        // On recreation the saved selection replaces the caller's initial one, so choices made
        // before a rotation are kept.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getStringArrayList(STATE_SELECTED);
            String camera = savedInstanceState.getString(STATE_CAMERA);
            cameraUri = camera == null ? null : Uri.parse(camera);
        } else {
            selected = in.getStringArrayListExtra(SImagePicker.EXTRA_SELECTED);
        }
        // Either source may be absent; an empty list lets later size, contains and isEmpty calls
        // skip null checks.
        if (selected == null) {
            selected = new ArrayList<>();
        }
        // Must run before the adapter is set, because getCount reads photos.size() and the adapter
        // is not notified of later loading.
        loadPhotos();

        confirm = (TextView) findViewById(R.id.picker_confirm);
        confirm.setOnClickListener(this);
        findViewById(R.id.picker_back).setOnClickListener(this);
        grid = (GridView) findViewById(R.id.picker_grid);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Sets label and enabled state for a selection that may already be non-empty from extras
        // or saved state.
        updateConfirm();
    }

    /**
     * Reads the cursor on the calling thread; a null cursor leaves only the camera tile, if shown.
     */
    private void loadPhotos() {
        Cursor cursor = PhotoLoader.newInstance(this, null).loadInBackground();
        if (cursor == null) {
            return;
        }
        // The DATA column holds an absolute file path; rows with null or empty paths are skipped
        // so each entry can be loaded as a File.
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()) {
            String path = cursor.getString(column);
            if (!TextUtils.isEmpty(path)) {
                photos.add(path);
            }
        }
        cursor.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED, selected);
        if (cameraUri != null) {
            outState.putString(STATE_CAMERA, cameraUri.toString());
        }
    }

    private void updateConfirm() {
        // A pickText of 0 means no string resource was given, so the built-in label is used.
        String text = pickText != 0 ? getString(pickText) : "确定";
        // With 2 of 9 chosen the label gains "(2/9)"; with none the button is disabled.
        if (!selected.isEmpty()) {
            text += "(" + selected.size() + "/" + maxCount + ")";
        }
        confirm.setText(text);
        confirm.setEnabled(!selected.isEmpty());
    }

    @Override
    public void onClick(View v) {
        // Every other registered view (back) just finishes; no setResult call is made, so the
        // caller receives RESULT_CANCELED.
        if (v.getId() == R.id.picker_confirm) {
            finishWithResult();
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The camera tile takes position 0, so position 5 reads photos.get(4).
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        String path = photos.get(position - (showCamera ? 1 : 0));
        // Tapping a selected photo deselects it; single pick replaces the current choice;
        // multi-pick at the limit shows a toast and returns before any redraw.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (maxCount == 1) {
            selected.clear();
            selected.add(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // A full redraw is needed because removing one entry renumbers the badges of every later
        // one.
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void openCamera() {
        // Checked only for multi-pick; in single pick the capture replaces the current choice in
        // onActivityResult.
        if (maxCount > 1 && selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent, starting it would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creating the MediaStore row first gives the camera a Uri to write into whose DATA path
        // can be read back afterwards.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The camera app needs write access to the Uri to store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and any reply that arrives with no capture pending.
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        // A cancelled capture, an unknown path or an empty file means nothing usable was written,
        // so the placeholder row is deleted.
        String path = resultCode == RESULT_OK ? pathOf(cameraUri) : null;
        if (path == null || new File(path).length() == 0) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
            return;
        }
        // Cleared before finishing so no stale Uri is saved if the state is stored again.
        cameraUri = null;
        // Single pick replaces the choice; multi-pick appends, the limit having been checked in
        // openCamera.
        if (maxCount == 1) {
            selected.clear();
        }
        selected.add(path);
        // A successful capture finishes at once, and in avatar mode the new photo is the one
        // cropped.
        finishWithResult();
    }

    /**
     * Reads the DATA column of the Uri's row; returns null when the query gives no cursor or no
     * row.
     */
    private String pathOf(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    private void finishWithResult() {
        if (selected.isEmpty()) {
            return;
        }
        // Works on a copy, so a failed crop leaves selected unchanged and the screen open for
        // another try.
        ArrayList<String> result = new ArrayList<>(selected);
        if (mode == SImagePicker.MODE_AVATAR) {
            // Avatar mode holds maxCount at 1, so the copy has exactly one path.
            String cropped = crop(result.get(0));
            if (cropped == null) {
                Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                return;
            }
            result.clear();
            result.add(cropped);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    /**
     * Centre crop at 375:195 (scaleType 1, covers) or square, upright per EXIF, saved as JPEG.
     */
    private String crop(String path) {
        // A bounds-only decode reads the dimensions without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would still leave the longest side at 1080
        // or more; for 4000 px, 4000/2 = 2000 gives size 2, then 4000/4 = 1000 stops the loop,
        // decoding about 2000 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 1080) {
            options.inSampleSize *= 2;
        }
        Bitmap src = BitmapFactory.decodeFile(path, options);
        // An undecodable file yields null, which finishWithResult reports with a toast.
        if (src == null) {
            return null;
        }
        // A failed EXIF read keeps 0; values other than the three rotations leave the bitmap as
        // decoded.
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException ignored) {
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotation is applied before cropping, so the frame is measured on the upright image.
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        // Starts from full width and falls back to full height; cover on 1000x400 needs height
        // round(1000*0.52) = 520 > 400, so height 400 and width round(400/0.52) = 769, offset x
        // 115; square on 800x1200 gives 800x800 at y 200.
        float ratio = scaleType == 1 ? 195f / 375f : 1f;
        int width = src.getWidth();
        int height = Math.round(width * ratio);
        if (height > src.getHeight()) {
            height = src.getHeight();
            width = Math.round(height / ratio);
        }
        Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - width) / 2, (src.getHeight() - height) / 2, width, height);
        // Without cropFilePath a millisecond-named file goes in the cache's "picture" folder, and
        // mkdirs creates the folder if needed.
        File file = cropFilePath != null ? new File(cropFilePath)
                : new File(new File(getCacheDir(), "picture"), System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            // Failing to open the file is an IOException and returns null.
            os = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This absolute path becomes the only entry of the result.
        return file.getAbsolutePath();
    }

    /**
     * Items are looked up by position inside getView, with the same camera offset as onItemClick.
     */
    private class PhotoAdapter extends BaseAdapter {
        private final RequestOptions thumb = RequestOptions.centerCropTransform();

        @Override
        public int getCount() {
            // One extra tile when the camera is shown.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.picker_item, parent, false);
            }
            // Tiles are square, their height equal to the column width; before layout gives a
            // positive width, a quarter of the screen width is used.
            int size = grid.getColumnWidth() > 0 ? grid.getColumnWidth() : getResources().getDisplayMetrics().widthPixels / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = (ImageView) convertView.findViewById(R.id.picker_item_image);
            TextView camera = (TextView) convertView.findViewById(R.id.picker_item_camera);
            TextView check = (TextView) convertView.findViewById(R.id.picker_item_check);
            // Recycled views may have been either kind of tile, so all three visibilities are set
            // every time.
            boolean isCamera = showCamera && position == 0;
            camera.setVisibility(isCamera ? View.VISIBLE : View.GONE);
            image.setVisibility(isCamera ? View.GONE : View.VISIBLE);
            check.setVisibility(isCamera ? View.GONE : View.VISIBLE);
            if (!isCamera) {
                String path = photos.get(position - (showCamera ? 1 : 0));
                Glide.with(PickerActivity.this).load(new File(path)).apply(thumb).into(image);
                // The badge shows the 1-based pick order, so the third photo chosen shows "3";
                // unselected photos get empty text and the off drawable.
                int index = selected.indexOf(path);
                check.setText(index >= 0 ? String.valueOf(index + 1) : "");
                check.setBackgroundResource(index >= 0 ? R.drawable.picker_check_on : R.drawable.picker_check_off);
            }
            return convertView;
        }
    }
}
