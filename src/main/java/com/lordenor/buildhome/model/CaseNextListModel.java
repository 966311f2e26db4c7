package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * One image of a case module.
 */
public class CaseNextListModel implements Serializable {

    public String image;
    public String type;
}
