package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * One picture of a photo set.
 */
public class ImageHouseItemModel implements Serializable {

    public String img;
    public int imgWidth;
    public int imgHeight;
}
