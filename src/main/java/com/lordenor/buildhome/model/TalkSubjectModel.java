/*
 * Serializable record of a subject: id, title, cover picture, and follow and answer counts.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

public class TalkSubjectModel implements Serializable {
    public String sid;
    public String title;
    public String coverPic;
    public int beFollowNum;
    public int beAnswerNum;
}
