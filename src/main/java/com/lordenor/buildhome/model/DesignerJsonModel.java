/*
 * Keeps a price range both as one "min-max" string and as its two ends; the two methods convert
 * between the forms in either direction.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * Service terms of a designer application; priceLevel is "min-max".
 */
public class DesignerJsonModel implements Serializable {

    public String priceLevel;
    public String priceLevelMin;
    public String priceLevelMax;
    public String serviceFlow;
    public String cityIds;
    public String desc;
    public String areaMin;

    /**
     * A null end is written as the text "null", for example "100-null".
     */
    public void setpriceLevel() {
        priceLevel = priceLevelMin + "-" + priceLevelMax;
    }

    /**
     * Splits at the first dash: "100-300" gives min 100 and max 300, while "500" sets only min and
     * leaves max unchanged.
     */
    public void setPriceMinandMax() {
        if (priceLevel == null) {
            return;
        }
        int i = priceLevel.indexOf('-');
        if (i < 0) {
            priceLevelMin = priceLevel;
            return;
        }
        priceLevelMin = priceLevel.substring(0, i);
        priceLevelMax = priceLevel.substring(i + 1);
    }
}
