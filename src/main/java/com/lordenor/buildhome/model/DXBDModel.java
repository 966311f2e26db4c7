/*
 * Holds one page of form records from a server reply. Each ListBean pairs display names with their
 * sid codes for city, style, house, area, price and permanent classes, next to contact fields, the
 * remark and the creation time.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of requirement or design forms; isRead 1 means read.
 */
public class DXBDModel implements Serializable {

    /**
     * Stays null unless the parser fills it, so callers check it before iterating.
     */
    public List<ListBean> list;

    public static class ListBean implements Serializable {
        public String sid;
        public String id;
        public String cityName;
        public String styleClassName;
        public String styleClassSid;
        public String houseClassName;
        public String houseClassSid;
        public String areaClassName;
        public String areaClassSid;
        public String priceClassName;
        public String priceClassSid;
        public String createTime;
        public String petClassName;
        public String phone;
        public String remark;
        public String houseStatusClassSid;
        public String realName;
        public String permanentClassName;
        public String permanentClassSid;
        public int isRead;
        public int cityId;
    }
}
