package com.elvovex.simagepicker.model;

/**
 * A photo album (MediaStore bucket). The id "-1" stands for all photos.
 */
public class Album {
    public static final String ALBUM_ID_ALL = "-1";

    private final String id;

    public Album(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }
}
