package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A row of the case editor: type 1 header, 2 module.
 */
public class CaseNextModel implements Serializable {

    public int type;
    public CaseNextHeadModel headModel;
    public CaseNextItemModel itemModel;
}
