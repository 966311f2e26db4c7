/*
 * Holds the six dictionary item lists that the designer application offers for selection; each
 * IdsModel keeps its own isSel flag.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * Dictionary lists of the designer application.
 */
public class DesignerCheckModel implements Serializable {

    public List<IdsModel> directionClassList;
    public List<IdsModel> styleClassList;
    public List<IdsModel> priceClassList;
    public List<IdsModel> tongchengClassList;
    public List<IdsModel> yuanchengClassList;
    public List<IdsModel> scopeClassList;
}
