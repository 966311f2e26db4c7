package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A room of a whole-house case; type 1 is a room the user added and may delete.
 */
public class CaseHouseModel implements Serializable {

    public String title;
    public int type;
    public List<CaseHouseItemModel> lists;

    public int getImageNumber() {
        int n = 0;
        if (lists != null) {
            for (CaseHouseItemModel item : lists) {
                if (item != null && item.images != null) {
                    n += item.images.size();
                }
            }
        }
        return n;
    }
}
