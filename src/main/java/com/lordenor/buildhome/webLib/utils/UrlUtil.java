/*
 * Splits URLs into a base and query parameters, resolves relative links against a parent page URL,
 * and converts JSON text into nested maps. getFullUrl builds on getPrevUrl and getRootUrl to turn
 * ../, ./, / and bare relative paths into absolute ones. Parameter parsing works on raw text:
 * values are not URL-decoded, and a repeated key keeps its last value.
 */
package com.lordenor.buildhome.webLib.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理url地址的方法
 */
public class UrlUtil {
    /**
     * 分割url地址成链接和参数
     */
    public static String analyseUrl(String url, Map<String, String> params) {
        int p = url.indexOf("?");
        // p > 0 leaves a URL that starts with '?' untouched. Example: "a/b?x=1&y=2=3&z" returns
        // "a/b" and adds x to "1" and y to "2=3"; z has no '=' and is dropped.
        if (p > 0) {
            // 解析参数
            String sPara = url.substring(p + 1);
            String[] aPair = sPara.split("&");
            for (String s : aPair) {
                String[] aParam = s.split("=", 2);
                if (aParam.length == 2) {
                    params.put(aParam[0], aParam[1]);
                }
            }
            // 提取地址
            url = url.substring(0, p);
        }
        return url;
    }

    /**
     * 获取url的根路径
     */
    public static String getRootUrl(String url) {
        String root;
        int start = url.indexOf("://");
        url = StringUtils.stripEnd(url, "/");
        int end = url.indexOf("/", start + 3);
        if (end > 0) {
            root = url.substring(0, end);
        } else {
            root = url;
        }
        root += "/";
        return root;
    }

    /**
     * 获取url的父路径
     */
    public static String getPrevUrl(String url) {
        String prev;
        url = StringUtils.stripEnd(url, "/");
        int start = url.indexOf("://");
        int end = url.lastIndexOf("/");
        if (end > start + 2) {
            prev = url.substring(0, end + 1);
        } else {
            prev = url + "/";
        }
        return prev;
    }

    /**
     * 获取完整的url地址
     */
    public static String getFullUrl(String parent, String url) {
        String full;
        // Also matches https; absolute URLs are returned unchanged.
        if (url.startsWith("http")) {
            return url;
        }
        else if (url.startsWith("../")) {
            String prev = parent.endsWith("/") ? parent : UrlUtil.getPrevUrl(parent);
            while (url.startsWith("../")) {
                prev = UrlUtil.getPrevUrl(prev);
                url = url.substring(3);
            }
            full = prev + url;
        }
        else if (url.startsWith("./")) {
            String prev = parent.endsWith("/") ? parent : UrlUtil.getPrevUrl(parent);
            // stripStart treats "./" as a set of characters, removing every leading '.' and '/'.
            full = prev + StringUtils.stripStart(url, "./");
        }
        else if (url.startsWith("/")) {
            String root = UrlUtil.getRootUrl(parent);
            // Root-relative paths are joined onto scheme and host only, with all leading slashes
            // removed.
            full = root + StringUtils.stripStart(url, "/");
        }
        else if (url.startsWith("app")) {
            // Values starting with "app" are returned as they are, without joining them to the
            // parent.
            return url;
        }
        else {
            String prev = parent.endsWith("/") ? parent : UrlUtil.getPrevUrl(parent);
            full = prev + url;
        }
        return full;
    }

    /*
     * java把json转化为map
     * */
    public static Map<String, Object> jsonToMap(String json) {
        // Returns an empty map when the text starts with neither '[' nor '{', and null when the
        // JSON parser rejects it. Arrays become maps keyed by index strings and scalars become
        // strings: "[1,{\"a\":2}]" gives {"0":"1","1":{"a":"2"}}.
        json = json.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            if (json.charAt(0) == '[') {
                JSONArray jArr = new JSONArray(json);
                int i;
                for (i = 0; i < jArr.length(); i++) {
                    Object val = jArr.get(i);
                    if (val instanceof JSONArray || val instanceof JSONObject) {
                        map.put(String.valueOf(i), jsonToMap(val.toString().trim()));
                    } else {
                        map.put(String.valueOf(i), jArr.getString(i));
                    }
                }
            } else if (json.charAt(0) == '{') {
                JSONObject jObj = new JSONObject(json);
                Iterator iterator = jObj.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object val = jObj.get(key);
                    if (val instanceof JSONArray || val instanceof JSONObject) {
                        map.put(key, jsonToMap(val.toString().trim()));
                    } else {
                        map.put(key, val.toString().trim());
                    }
                }
            } else {
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // The caller receives null instead of a partly filled map.
            map = null;
        }
        return map;
    }

    /**
     * 去除URL里的page信息
     */
    private static String TruncateUrlPage(String url) {
        String strAllParam = null;
        String[] arrSplit;
        url = url.trim();
        // Returns the text after the last '?', or null when there is none. Example: "a?b?c=1"
        // yields "c=1", and "a?" yields null because split drops the trailing empty piece.
        arrSplit = url.split("[?]");
        if (url.length() > 1) {
            if (arrSplit.length > 1) {
                for (int i = 1; i < arrSplit.length; i++) {
                    strAllParam = arrSplit[i];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 解析出url参数中的键值对
     */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> mapRequest = new HashMap<>();
        String[] arrSplit;
        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]", 2);
            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                // Unlike analyseUrl, a key without '=' is kept with an empty value; empty pieces,
                // such as those from "&&", are skipped.
                if (!arrSplitEqual[0].isEmpty()) {
                    //只有参数没有值
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }
}
