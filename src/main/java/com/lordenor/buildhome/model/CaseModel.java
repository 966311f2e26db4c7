/*
 * Flat serializable record with public fields only; each dictionary choice travels as a pair of
 * sid and display name, such as houseClassSid with houseClassName.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A case, demand or article record as edited and sent to the server; isStatus 0 draft, 1 publish.
 */
public class CaseModel implements Serializable {

    public String sid;
    /**
     * The login token is carried inside the record itself, next to the content fields.
     */
    public String token;
    public String title;
    public String coverPic;
    public String contents;
    public String designerTalk;
    public String image1;
    public String image2;
    public String typeClassSid;
    public String name;
    public String phone;
    public String remark;
    public String cityName;
    public String houseClassSid;
    public String housingClassSid;
    public String houseClassName;
    public String areaClassSid;
    public String areaClassName;
    public String priceClassSid;
    public String priceClassName;
    public String styleClassSid;
    public String styleClassName;
    public String searchClassSid;
    public String searchClassName;
    public String houseStatusClassSid;
    public String houseStatusClassName;
    public String petClassSid;
    public String petClassName;
    public String permanentClassSid;
    public String permanentClassName;
    public String renkou;
    /**
     * An int field, so an unset city reads as 0 while cityName stays null.
     */
    public int cityId;
    public int isStatus;
    /**
     * Both flags default to false when not set.
     */
    public boolean isOriginal;
    public boolean isData;
}
