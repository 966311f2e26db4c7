package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * A row of the collect/like list: type 1 item, else footer.
 */
public class CollectAndZanModel implements Serializable {

    public int type;
}
