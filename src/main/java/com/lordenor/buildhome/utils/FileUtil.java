package com.lordenor.buildhome.utils;

import com.lordenor.buildhome.App;

import java.io.File;

/**
 * Files the app leaves behind.
 */
public class FileUtil {

    /**
     * Deletes the picked/cropped pictures kept in cache/picture (see Constants.getImagePath()).
     */
    public static void DeleteImageFolder() {
        delete(new File(App.getInstance().getCacheDir(), "picture"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
