package com.lordenor.buildhome.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A city; sortLetters is its index letter in the city picker.
 */
public class CityModel implements Serializable {

    private int cityId;
    private String cityName;
    private String sortLetters;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Upper-case index letter; without one from the server it is the name's first letter, or "#".
     */
    public String getSortLetters() {
        String s = TextUtils.isEmpty(sortLetters) ? cityName : sortLetters;
        if (!TextUtils.isEmpty(s)) {
            char c = Character.toUpperCase(s.charAt(0));
            if ((c >= 'A' && c <= 'Z') || c == '#') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
