package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A photo set; contents is the JSON array of its ImageHouseItemModel.
 */
public class ImageHouseModel implements Serializable {

    public String sid;
    public String desc;
    public String img;
    public String contents;
    public String areaName;
    public String styleName;
    public int imgWidth;
    public int imgHeight;
}
