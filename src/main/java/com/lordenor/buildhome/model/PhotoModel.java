/*
 * Holds one image's id, local path, remote URL, size and delete flag; instances sort in ascending
 * order of id.
 */
package com.lordenor.buildhome.model;

import android.support.annotation.NonNull;

/**
 * 图片信息封装
 */

public class PhotoModel implements Comparable<PhotoModel>{

    public int id;

    public String path;

    public String imgUrl;

    public int height;

    public int width;

    /**
     * 标识当前图片是否为要删除的图片
     */
    public boolean isDel;

    @Override
    public int compareTo(@NonNull PhotoModel o) {
        // Example: id 3 against id 5 gives -2, so 3 sorts first.
        return id - o.id;
    }
}
