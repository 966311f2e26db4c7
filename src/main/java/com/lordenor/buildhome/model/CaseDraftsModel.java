package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A saved draft of my cases.
 */
public class CaseDraftsModel implements Serializable {

    public String sid;
    public String title;
    public String desc;
    public String userImage;
    public String coverPic;
    public String userName;
}
