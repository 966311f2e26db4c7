/*
 * Holds one case card with author, cover, text and counters; the has-fields are int flags kept
 * beside their matching counts.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A case card of the home lists.
 */
public class HomeCaseModel implements Serializable {

    public String sid;
    public String userImage;
    public String coverPic;
    public String userName;
    public String title;
    public String contents;
    public int isRecommend;
    public int hasCollection;
    public int beCollectionNum;
    public int hasLikes;
    public int hasComment;
    public int beCommentNum;
    public int beLikesNum;
}
