package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A cell of the "mine" grid; icon is a drawable id.
 */
public class MineModel implements Serializable {

    public int icon;
    public String name;
    public boolean showDot;
}
