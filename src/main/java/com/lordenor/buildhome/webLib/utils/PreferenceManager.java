/*
 * Persists app settings and login state in Android SharedPreferences, spread over several named
 * preference files. Most files are opened once into static fields when the class is initialized,
 * using CoreHandler.app, so that context must be set before any member of this class is first
 * touched. The login, group nickname and article files are instead looked up on each call. Objects
 * go through fastjson into JSON strings in the "kytribe" file, where an empty string stands for no
 * value. Writes use commit, which writes synchronously on the calling thread, except the chat
 * entries, which use apply.
 */
package com.lordenor.buildhome.webLib.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lordenor.buildhome.webLib.core.CoreHandler;

/**
 * Preference管理者
 * 
 */
public class PreferenceManager {

    /**
     * Holds the JSON objects written by setObject and also the key_file and app_type entries, so a
     * key passed to setObject must not reuse those two names or it overwrites them.
     */
    private static final String FILENAME = "kytribe";
    /**
     * A file name, not a key: token, password and user name all live in this file under the keys
     * that follow.
     */
    public static final String LOGIN_USER = "Login";
    public static final String LOGIN_USERAS = "useras";

    public static final String LOGIN_PASSOWOR = "password";
    public static final String LOGIN_USERNAME = "userName";
    public static final String LOGIN_TOKEN = "token";
    public static final String KEY_USER = "user_info";
    public static final String GROUPNICKNAME = "groupNickName";// 存储群昵称
    public static final String KEY_LOCAL_CITY = "city";
    public static final String KEY_UN_APPRISE_COUNT = "unApprise";
    public static final String KEY_UN_READ_ART = "unReadArticle";
    /**
     * Used both as the preference file name and as the single key inside it; KEY_PERMISSION
     * follows the same pattern.
     */
    private static final String KEY_HAS_OPEN = "hasOpen";
    private static final String KEY_PERMISSION = "permission";
    private static final String ADFILE = "adfile";
    private static final String KEY_CHAT_MESSAGE = "chat_message";
    /**
     * Each of these handles is created during class initialization, so a null CoreHandler.app at
     * that moment fails initialization of the whole class, not just one getter.
     */
    private static final SharedPreferences spHasOpen = CoreHandler.app.getSharedPreferences(KEY_HAS_OPEN, Activity.MODE_PRIVATE);
    private static final SharedPreferences spPermission = CoreHandler.app.getSharedPreferences(KEY_PERMISSION, Activity.MODE_PRIVATE);
    private static final SharedPreferences spfileName = CoreHandler.app.getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);
    private static final SharedPreferences adFileName = CoreHandler.app.getSharedPreferences(ADFILE, Activity.MODE_PRIVATE);
    private static final SharedPreferences spVersion = CoreHandler.app.getSharedPreferences("version", Activity.MODE_PRIVATE);
    private static final SharedPreferences spAccount = CoreHandler.app.getSharedPreferences("account", Activity.MODE_PRIVATE);
    private static final String KEY_LAST_ACCOUNT_PHONE = "last_account_phone";
    private static final String USERTYPE = "user_type";
    /**
     * The user_type file also stores the third-party id and third-party type written by setThirdId
     * and setThird.
     */
    private static final SharedPreferences userType = CoreHandler.app.getSharedPreferences(USERTYPE, Activity.MODE_PRIVATE);
    private static final String LOCALCITY = "local_city";
    private static final SharedPreferences localCity = CoreHandler.app.getSharedPreferences(LOCALCITY, Activity.MODE_PRIVATE);

    private static final String ACCOUNT = "account";
    /**
     * Returned by getToken for a missing or empty token and written by clearLogin, so a cleared
     * login and a never-set token read back the same.
     */
    private final static String _NoneID = "00000000000000000000000000000000";
    private static final String APP_TYPE = "app_type";
    private static final String SHOW_GUIDE = "showGuide";
    private static final SharedPreferences spShowGuide = CoreHandler.app.getSharedPreferences(SHOW_GUIDE, Activity.MODE_PRIVATE);

    private static final String CHAT_FILE = "chatFile";
    private static final SharedPreferences chatFile = CoreHandler.app.getSharedPreferences(CHAT_FILE, Activity.MODE_PRIVATE);

    private static SharedPreferences spMessage = null;

    /**
     * Reads false until setHasOpen has been called at least once.
     */
    public static boolean getHasOpen() {
        return spHasOpen.getBoolean(KEY_HAS_OPEN, false);
    }

    public static void setHasOpen(boolean has) {
        SharedPreferences.Editor editor = spHasOpen.edit();
        editor.putBoolean(KEY_HAS_OPEN, has);
        // commit returns whether the write reached disk; that result is ignored here and in the
        // other setters.
        editor.commit();
    }

    public static boolean getPermission() {
        return spPermission.getBoolean(KEY_PERMISSION, false);
    }

    public static void setPermission(boolean has) {
        SharedPreferences.Editor editor = spPermission.edit();
        editor.putBoolean(KEY_PERMISSION, has);
        editor.commit();
    }

    private static final String KEY_File = "key_file";

    public static void setFile(String json) {
        SharedPreferences.Editor editor = spfileName.edit();
        editor.putString(KEY_File, json);
        editor.commit();
    }

    public static String getFile() {
        return spfileName.getString(KEY_File, "");
    }

    /**
     * Writes an empty user entry and the placeholder token; the stored password, user name and
     * every other file are left as they are.
     */
    public static void clearLogin() {
        setObject(KEY_USER, null);
        setToken(_NoneID);
    }

    /**
     * Returns the raw JSON written by setUser, or an empty string before any user is saved or
     * after clearUser or clearLogin.
     */
    public static String getUserJson() {
        return spfileName.getString(KEY_USER, "");
    }

    public static void clearUser() {
        setObject(KEY_USER, null);
    }

    /**
     * Returns null when no user is stored; fastjson maps the stored JSON onto clazz, which need
     * not be the class that was passed to setUser.
     */
    public static <T> T getUser(Class<T> clazz) {
        return getObject(KEY_USER, clazz);
    }

    public static void setUser(Object user) {
        setObject(KEY_USER, user);
    }

    /**
     * A null value is stored as an empty string rather than removed, and getObject treats that as
     * absent. Example: setObject("k", null) writes "" and getObject("k", X.class) then returns
     * null.
     */
    public static void setObject(String key, Object value) {
        SharedPreferences.Editor editor = spfileName.edit();
        String json = value == null ? "" : JSON.toJSONString(value);
        editor.putString(key, json);
        editor.commit();
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String json = spfileName.getString(key, "");
        // Only an exactly empty string counts as missing; any other text goes to fastjson's
        // parser, and an exception it throws reaches the caller because nothing here catches it.
        T obj = !"".equals(json) ? JSON.parseObject(json, clazz) : null;
        return obj;
    }

    private static final String FILENAME_MESSAGE = "message";

    /**
     * Despite the parameter name, the value is the raw token string, stored under the token key in
     * the Login file.
     */
    public static void setToken(String json) {
        SharedPreferences.Editor editor =
                CoreHandler.app.getSharedPreferences(LOGIN_USER, Activity.MODE_PRIVATE).edit();
        editor.putString(LOGIN_TOKEN, json);
        editor.commit();
    }

    public static String getToken() {
        String token = CoreHandler.app.getSharedPreferences(LOGIN_USER, Activity.MODE_PRIVATE)
                .getString(LOGIN_TOKEN, _NoneID);
        // Covers a token explicitly saved as an empty string, which the getString default would
        // not replace.
        if (TextUtils.isEmpty(token)) {
            token = _NoneID;
        }
        return token;
    }

    /**
     * Stored as given, in the Login file next to the token and user name.
     */
    public static void savePassword(String password) {
        SharedPreferences.Editor editor =
                CoreHandler.app.getSharedPreferences(LOGIN_USER, Activity.MODE_PRIVATE).edit();
        editor.putString(LOGIN_PASSOWOR, password);
        editor.commit();
    }

    public static String getPassword() {
        return CoreHandler.app.getSharedPreferences(LOGIN_USER, Activity.MODE_PRIVATE)
                .getString(LOGIN_PASSOWOR, "");
    }

    public static void saveUserName(String userName) {
        SharedPreferences.Editor editor =
                CoreHandler.app.getSharedPreferences(LOGIN_USER, Activity.MODE_PRIVATE).edit();
        editor.putString(LOGIN_USERNAME, userName);
        editor.commit();
    }

    public static String getUserName() {
        return CoreHandler.app.getSharedPreferences(LOGIN_USER, Activity.MODE_PRIVATE)
                .getString(LOGIN_USERNAME, "");
    }

    /**
     * Each room number is its own key in the groupNickName file, so saving again for the same room
     * replaces the earlier nickname.
     */
    public static void setGroupNickName(String roomNumber, String groupNickName) {
        SharedPreferences.Editor editor =
                CoreHandler.app.getSharedPreferences(GROUPNICKNAME, Activity.MODE_PRIVATE)
                .edit();
        editor.putString(roomNumber, groupNickName);
        editor.commit();
    }

    private static final String VERSION = "version";

    /**
     * Only one version code is kept; a new call replaces the previously skipped one.
     */
    public static void setSkipVersion(int version) {
        SharedPreferences.Editor editor = spVersion.edit();
        editor.putInt("versionCode", version);
        editor.commit();
    }

    public static int getSkipVersion() {
        // 0 means no version has been skipped yet.
        return spVersion.getInt("versionCode", 0);
    }

    /**
     * Reads back as an empty string until a phone number has been saved.
     */
    public static void setLastAccountPhone(String account) {
        SharedPreferences.Editor editor = spAccount.edit();
        editor.putString(KEY_LAST_ACCOUNT_PHONE, account);
        editor.commit();
    }

    public static String getLastAccountPhone() {
        return spAccount.getString(KEY_LAST_ACCOUNT_PHONE, "");
    }

    public static void setLocalCity(String city) {
        SharedPreferences.Editor editor = localCity.edit();
        editor.putString(KEY_LOCAL_CITY, city);
        editor.commit();
    }

    public static String getLocalCity() {
        return localCity.getString(KEY_LOCAL_CITY, "");
    }

    private final static String KEY_USER_TYPE = "key_user_type";

    public static int getUserType() {
        // Returns 0 until setUserType has run.
        return userType.getInt(KEY_USER_TYPE, 0);
    }

    public static void setUserType(int type) {
        SharedPreferences.Editor editor = userType.edit();
        editor.putInt(KEY_USER_TYPE, type);
        editor.commit();
    }

    /**
     * The unread article count defaults to 0 and lives in its own article file, opened on each
     * call.
     */
    public static int getArtilceLabelCount() {
        return CoreHandler.app.getSharedPreferences(ARTICLE, Activity.MODE_PRIVATE)
                .getInt(KEY_UN_READ_ART, 0);
    }

    public static void setArtilceLabelCount(int unReadCount) {
        SharedPreferences.Editor editor =
                CoreHandler.app.getSharedPreferences(ARTICLE, Activity.MODE_PRIVATE).edit();
        editor.putInt(KEY_UN_READ_ART, unReadCount);
        editor.commit();
    }

    private static final String ARTICLE = "article";

    private static final String KEY_THIRD_ID = "key_third_id";

    public static void setThirdId(String id) {
        SharedPreferences.Editor editor = userType.edit();
        editor.putString(KEY_THIRD_ID, id);
        editor.commit();
    }

    public static String getThirdId() {
        return userType.getString(KEY_THIRD_ID, "");
    }

    private static final String KEY_THIRD_TYPE = "key_third_type";

    public static void setThird(String third) {
        SharedPreferences.Editor editor = userType.edit();
        editor.putString(KEY_THIRD_TYPE, third);
        editor.commit();
    }

    public static String getThird() {
        return userType.getString(KEY_THIRD_TYPE, "");
    }

    public static String getAppType() {
        return spfileName.getString(APP_TYPE, "");
    }

    public static void setAppType(String json) {
        SharedPreferences.Editor editor = spfileName.edit();
        editor.putString(APP_TYPE, json);
        editor.commit();
    }

    /**
     * Each guide is tracked under its own caller-supplied key; an unknown key reads as false.
     */
    public static boolean getShowGuide(String key) {
        return spShowGuide.getBoolean(key, false);
    }

    public static void setShowGuide(String key, boolean showGuide) {
        SharedPreferences.Editor editor = spShowGuide.edit();
        editor.putBoolean(key, showGuide);
        editor.commit();
    }

    /**
     * Keys get a suffix, so one chat key yields two entries: key "42" is stored as "42_showName"
     * here and as "42_facePhoto" by setChatFacePhoto. apply queues the disk write and returns at
     * once, unlike the commit used elsewhere.
     */
    public static void setChatShowName(String key, String name) {
        SharedPreferences.Editor editor = chatFile.edit();
        editor.putString(key + "_showName", name);
        editor.apply();
    }

    public static String getChatShowName(String key) {
        return chatFile.getString(key + "_showName", "");
    }

    public static void setChatFacePhoto(String key, String url) {
        SharedPreferences.Editor editor = chatFile.edit();
        editor.putString(key + "_facePhoto", url);
        editor.apply();
    }

    public static String getChatFacePhoto(String key) {
        return chatFile.getString(key + "_facePhoto", "");
    }
}
