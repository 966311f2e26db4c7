package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A designer card; images is comma-separated and cityName is "province city".
 */
public class DesignerModel implements Serializable {

    public String sid;
    public String images = "";
    public String headPic;
    public String nickName;
    public String cityName = "";
    public String score;
    public String priceLevel;
    public int beCollectionNum;
}
