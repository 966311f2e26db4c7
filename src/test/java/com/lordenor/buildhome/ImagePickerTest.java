/*
 * Runs the publish flow under Robolectric from the main screen to the image picker and checks
 * which file paths come back. The image store is replaced by MediaStoreImages. The test writes
 * three JPEG files, inserts each path into the provider, then builds each screen from the previous
 * screen's next started intent: main, then the publish menu, then ImageHouseActivity, which starts
 * the picker. Two grid taps and the confirm button finish the picker. Its result is fed back into
 * ImageHouseActivity, which must start the crop review screen with the chosen paths in tap order.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.elvovex.simagepicker.PickerActivity;
import com.lordenor.buildhome.ui.activitys.CaseMainActivity;
import com.lordenor.buildhome.ui.activitys.CropShowListActivity;
import com.lordenor.buildhome.ui.activitys.ImageHouseActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image picker lists the device's images and hands the chosen ones back to the screen. */
public class ImagePickerTest extends AppTestCase {
    @Test
    public void photoSetGetsTheTwoImagesPickedFromTheMediaStore() throws Exception {
        loginAs(DESIGNER_PHONE);
        // The picker reads the image store, so the storage permission is granted before the picker
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the provider under the authority "media", the one MediaStore URIs use, so the
        // app's image queries reach MediaStoreImages.
        Robolectric.setupContentProvider(MediaStoreImages.class, "media");
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths 60, 61 and 62 make the three files differ. Each file is written and
                // closed before its path is inserted.
                Bitmap.createBitmap(60 + i, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            // images keeps the provider's order, so images.get(k) is row k, which is grid position
            // k + 1 after the picker's leading tile.
            images.add(file.getAbsolutePath());
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_publish).performClick();
        CaseMainActivity menu = Robolectric.buildActivity(CaseMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.fbtp_layout).performClick();
        ImageHouseActivity house = Robolectric.buildActivity(ImageHouseActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // ImageHouseActivity starts the picker when it is set up. The intent is kept because
        // receiveResult later needs the very intent the result answers.
        Intent toPicker = shadowOf(house).getNextStartedActivity();

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, toPicker).setup().get();
        GridView grid = picker.findViewById(R.id.picker_grid);
        // A GridView has no child views until it is measured and laid out. This 1080 by 1920 pass
        // makes getChildAt return the tiles clicked below.
        grid.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals("the camera tile and the three images", 4, grid.getAdapter().getCount());
        // Position 3 is gallery2 and position 1 is gallery0. Tapping 3 before 1 checks that the
        // result follows tap order, not grid order.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.picker_confirm).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data to ImageHouseActivity as if the picker had
        // returned to it.
        shadowOf(house).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent toReview = shadowOf(house).getNextStartedActivity();
        assertEquals(CropShowListActivity.class.getName(), toReview.getComponent().getClassName());
        // Expected: gallery2 then gallery0, the paths behind positions 3 and 1.
        assertEquals(Arrays.asList(images.get(2), images.get(0)), toReview.getStringArrayListExtra("DATA"));
    }

    /** The device's image store as the picker queries it: one row per inserted file path. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Paths in insertion order. Row ids are derived from positions in this list.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The returned URI ends in the new row count: the first insert gives .../1 and the
            // third .../3, matching the _ID that query reports for that row.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection. Selection, arguments and sort order are
            // ignored, so every inserted path comes back in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Only DATA (the file path) and _ID (position + 1, so 1 to 3 here) are filled.
                    // Any other requested column is null.
                    row[c] = MediaStore.Images.Media.DATA.equals(projection[c]) ? paths.get(i)
                            : MediaStore.Images.Media._ID.equals(projection[c]) ? i + 1 : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // These calls change nothing and report no type and no rows affected.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
