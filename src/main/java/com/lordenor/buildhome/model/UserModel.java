/*
 * Holds a user's profile and session fields, with getters that derive display values; a static
 * city id stands in when an instance's own city id is 0.
 */
package com.lordenor.buildhome.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserModel implements Serializable {

    public String sid;
    public String phone;
    public String nickName;
    public String headPic;
    public String bannerPic;
    public String fansNum;
    public String score;
    public String concernNum;
    public int cityId;
    public int sex;
    public String token;
    public String cityName;
    public int requirementNum;
    public int isChecking;
    public String yunToken;

    public int userType;//1管家 0 普通用户

    public String version;

    public String getUserId() {
        return sid;
    }

    public String getUserName() {
        return nickName;
    }

    public String getYunAccount() {
        // Strips every "USER_" occurrence: "USER_42" becomes "42", and a null or empty sid gives
        // "".
        if (TextUtils.isEmpty(sid)){
            return "";
        }
        return sid.replace("USER_", "");
    }

    public String getCityName() {
        if (TextUtils.isEmpty(cityName)){
            return "";
        }
        // Splits on single spaces and keeps the second part, so "A B" gives "B"; with no space the
        // whole name is returned.
        String[] split = cityName.split(" ");
        if (split.length>1){
            return split[1];
        }
        return cityName;

    }

    /**
     * Shared by all instances; getCityId returns it whenever an instance's cityId is 0.
     */
    public static int globleCityIdNoLogin;

    public int getCityId() {
        if (cityId==0){
            return globleCityIdNoLogin;
        }
        return cityId;
    }

}
