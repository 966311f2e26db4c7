package com.lordenor.buildhome.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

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

    /**
     * Flips back the collect state and count of the item with this type and sid, after the server
     * did not store the toggle.
     */
    public static void revertCollect(List<RecommendItemModel> items, int type, String sid) {
        for (RecommendItemModel m : items) {
            if (m.type == type && TextUtils.equals(m.sid, sid)) {
                if (m.hasCollection == 0) {
                    m.hasCollection = 1;
                    m.beCollectionNum++;
                } else {
                    m.hasCollection = 0;
                    m.beCollectionNum--;
                }
                return;
            }
        }
    }
}
