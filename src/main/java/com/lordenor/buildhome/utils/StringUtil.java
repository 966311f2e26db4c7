/*
 * Builds storage paths for uploads; disHeadString names the avatar after the logged-in user's
 * token, so token "abc" gives "HeadImgs/abc.jpg".
 */
package com.lordenor.buildhome.utils;

import com.lordenor.buildhome.App;

public class StringUtil {
    private static StringUtil dateUtil;

    public static StringUtil getInstance() {
        if (dateUtil == null) {
            dateUtil = new StringUtil();
        }
        return dateUtil;
    }

    public String disHeadString() {
        String js = "HeadImgs/" + App.getInstance().getLoginUser().token + ".jpg";
        return js;
    }

    public String disFileString(String FileName) {
        return "";
    }

}
