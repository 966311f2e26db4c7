/*
 * Plain data holder with the id, cover picture and title of a topic.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A hot topic.
 */
public class HomeTalkSubJectModel implements Serializable {

    public String sid;
    public String coverPic;
    public String title;
}
