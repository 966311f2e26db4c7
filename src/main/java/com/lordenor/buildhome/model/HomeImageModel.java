package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A picture card of the home picture list.
 */
public class HomeImageModel implements Serializable {

    public String sid;
    public String img;
    public String userImage;
    public String userName = "";
    public String desc;
    public int imgWidth;
    public int imgHeight;
    public int hasCollection;
    public int beCollectionNum;
}
