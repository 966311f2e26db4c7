/*
 * Serializable holder of nine IdsModel lists, one for each dictionary kind; each list stays null
 * until it is assigned.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * Dictionary lists of the case, picture and demand screens.
 */
public class CaseDictionaryModel implements Serializable {

    public List<IdsModel> houseClassList;
    public List<IdsModel> styleClassList;
    public List<IdsModel> areaClassList;
    public List<IdsModel> priceClassList;
    public List<IdsModel> orderClassList;
    public List<IdsModel> searchClassList;
    public List<IdsModel> houseStatusClassList;
    public List<IdsModel> permanentClassList;
    public List<IdsModel> petClassList;
}
