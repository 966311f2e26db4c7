/*
 * Holds the fields of a designer application: token, identity, contact, images, selected
 * dictionary strings and two JSON service-term strings alongside their item lists.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A designer application; isCompany 0 company, 1 individual.
 */
public class DesignerCheckAddModel implements Serializable {

    public String token;
    public int isCompany;
    public String companyImages;
    public String realName;
    public int cityId;
    public String cityName;
    public String phone;
    public String wxNo;
    public int hasTeam;
    public String tongchengjson;
    public String yuanchengjson;
    public String directionstring;
    public String stylestring;
    public String scopestring;
    public String privatescopestring;
    public String images;
    public String tongchengAreaName;
    /**
     * These item lists are separate fields from the JSON strings above, so each one must be
     * updated on its own.
     */
    public List<IdsModel> tongchengUserFlowList;
    public List<IdsModel> yuanchengUserFlowList;
}
