package com.lordenor.buildhome.model;

import java.io.Serializable;

public class RecommendItemModel implements Serializable {
    public String sid;
    public String image;
    /**
     * Sizes are floats, so a height-to-width ratio needs no integer division.
     */
    public float imgHeight;
    public float imgWidth;
    public String title;
    public String desc;
    public String userImage;
    public String userName;
    public int beCollectionNum;
    public int type;//1专栏 2日记 3楼盘
    public String userSid;
    public int hasCollection;
}
