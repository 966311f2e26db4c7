/*
 * Builds CursorLoader queries over the device's external image media, sorted by date taken with
 * the newest first. Callers go through newInstance because the constructor is private. A null
 * album, or one whose isAll is true, loads every image. Any other album narrows the query to its
 * bucket id. Both paths also apply a minimum file size filter.
 */
package com.elvovex.simagepicker.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvovex.simagepicker.model.Album;

/**
 * 图片加载器
 */

public class PhotoLoader extends CursorLoader {

    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";

    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
    };

    /**
     * Rows with a null size are kept whatever the minimum is, and the placeholder is bound to
     * minSize as a string.
     */
    private static final String SELECTION_SIZE = "_size > ? or _size is null";

    private PhotoLoader(Context context, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public static CursorLoader newInstance(Context context, Album album) {
        // A minimum of 0 keeps rows of positive or unknown size but drops rows whose size is
        // exactly 0.
        return newInstance(context, album, 0);
    }

    public static CursorLoader newInstance(Context context, Album album, long minSize) {
        String selection;
        String[] selectionArgs;
        //if not all then add bucket column to filter only one album's photos
        //如果不是全部类型，则添加分类过滤
        if (album != null && !album.isAll()) {
            // The parentheses keep the size clause's "or" from matching null-size rows in other
            // buckets.
            selection = MediaStore.Images.Media.BUCKET_ID + " = ? and (" + SELECTION_SIZE + ")";
            // The order of the arguments must match the placeholders: the bucket id first, then
            // the size.
            selectionArgs = new String[]{album.getId(), minSize + ""};
            return new PhotoLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, selection, selectionArgs, ORDER_BY);
        } else {
            selection = SELECTION_SIZE;
            selectionArgs = new String[]{minSize + ""};
            return new PhotoLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, selection, selectionArgs, ORDER_BY);
        }
    }
}
