/*
 * Looks up a media item picked through the document framework in MediaStore and returns its id,
 * title, file path, duration and size, plus a thumbnail path when the thumbnails table has one.
 * getContentUri maps a document id's type prefix to the matching external MediaStore collection
 * and also serves as the guard in getVideoInfo. The _Key_ constants are the map keys that
 * getVideoInfo fills in.
 */
package com.lordenor.buildhome.webLib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频信息工具类
 */
public class VideoUtils {

    /** 视频标题 */
    public static final String _Key_title = "title";
    /** 视频size */
    public static final String _Key_size = "size";
    /** 视频时长 */
    public static final String _Key_duration = "duration";
    /** 视频ID */
    public static final String _Key_videoId = "videoId";
    /** 视频地址 */
    public static final String _Key_videoPath = "videoPath";
    /** 缩略图地址 */
    public static final String _Key_imagePath = "imagePath";

    /**
     * @param videoPath 视频地址
     */
    public static Map<String, Object> getVideoInfo(Context ctt, Uri videoPath) {
        // Document ids have the form type:id, so "video:123" gives type "video" and row id "123";
        // getDocumentId expects a document Uri.
        String docId = DocumentsContract.getDocumentId(videoPath);
        final String[] split = docId.split(":");
        // an id with no media type (the downloads provider's, say) or another type has no row here
        if (split.length < 2 || getContentUri(split[0]) == null) {
            return null;
        }
        final String id = split[1];

        Uri contentUri = getContentUri(split[0]);
        ContentResolver resolver = ctt.getContentResolver();
        String[] mediaColumns = {
                MediaStore.Video.Media._ID,//视频ID
                MediaStore.Video.Media.TITLE,//视频标题
                MediaStore.Video.Media.DATA,//视频路径
                MediaStore.Video.Media.DURATION,//视频时长
                MediaStore.Video.Media.SIZE,//视频大小
                MediaStore.Video.Media.DATA,//视频路径
                MediaStore.Video.Media._ID//视频ID
        };

        Cursor cursor = null;
        Map<String, Object> map = null;
        try {
            //查询符合条件的数据库内容
            cursor = resolver.query(contentUri, mediaColumns, MediaStore.Video.Media._ID + "=?",
                    new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The map is created only when a row matches; with no matching row the method
                // returns null.
                map = new HashMap<>();
                int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String dataPath =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // MediaStore reports duration in milliseconds and size in bytes; videoId and
                // duration go into the map as Integer, size as Long.
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                map.put(_Key_videoId, videoId);
                map.put(_Key_title, title);
                map.put(_Key_videoPath, dataPath);
                map.put(_Key_duration, duration);
                map.put(_Key_size, size);

                //查询视频的缩略图
                Cursor thumbnails =
                        ctt.getApplicationContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                null, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                // Closes the thumbnail cursor even if reading it throws; the outer finally does
                // the same for the main cursor.
                try {
                    // Only the first thumbnail row is used, and when there is none the imagePath
                    // key is simply absent from the map.
                    if (thumbnails != null && thumbnails.moveToFirst()) {
                        String imagePath =
                                thumbnails.getString(thumbnails.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        map.put(_Key_imagePath, imagePath);
                    }
                } finally {
                    if (thumbnails != null) {
                        thumbnails.close();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Returns null for any type other than image, video or audio.
     */
    public static Uri getContentUri(String type) {
        Uri uri = null;
        if ("image".equals(type)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }

    /**
     * Reads the DATA column of the first row the Uri resolves to; the Uri is expected to yield a
     * cursor with at least one row.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
