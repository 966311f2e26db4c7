package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A filter group of the designer list.
 */
public class DesignerRightModel implements Serializable {

    public String name;
    public List<IdsModel> item_names;
}
