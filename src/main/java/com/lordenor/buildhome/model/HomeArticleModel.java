package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * An article of the home list.
 */
public class HomeArticleModel implements Serializable {

    public String sid;
    public String coverPic;
    public String userName;
    public String title;
    public int scanNum;
}
