package com.lordenor.buildhome.webLib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lordenor.buildhome.ui.activitys.BaseActivity;
import com.lordenor.buildhome.webLib.activity.AppletActivity;
import com.lordenor.buildhome.webLib.utils.NetUtils;
import com.lordenor.buildhome.webLib.utils.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.anko.ToastsKt;

public class AppletHandler {

    public static final String _KEY_HideAppBtn = "hideAppBtn";
    public static final String _KEY_HideTitleBar = "hideTitleBar";
    /**
     * Stack of applets, each a stack of activities in the order they were added; shared by every
     * static method here.
     */
    static List<ArrayList<Activity>> apps = new ArrayList<>();

    private static ArrayList<Activity> newApplet(){
        ArrayList<Activity> argmap = new ArrayList<>();
        apps.add(argmap);
        return argmap;
    }
    /**
     * Treats the last list as current and creates one only when apps is empty, so callers never
     * get null.
     */
    private static ArrayList<Activity> getCurApplet(){
        if(apps.size() > 0){
            return apps.get(apps.size() - 1);
        }
        return newApplet();
    }
    /**
     * Returns null when the current applet holds no activities yet.
     */
    public static Activity getCurActivity(){

        ArrayList<Activity> activities = getCurApplet();
        if(activities.size() > 0)
            return activities.get(activities.size() - 1);
        return null;
    }
    public static void addActivity(Activity activity){
        getCurApplet().add(activity);
    }
    public static void removeActivity(Activity activity){
        getCurApplet().remove(activity);
    }

    /**
     * Walking backwards finishes the newest activity first and stays valid if entries at or after
     * i are removed meanwhile.
     */
    public static void closeApplet(){

        ArrayList<Activity> applet = getCurApplet();
        for (int i = applet.size() - 1; i >= 0; i--) {
            ((BaseActivity) applet.get(i)).finish();
        }
    }

    /**
     * Only type 2 asks for a result, which doCloseActivity later supplies under the "data" extra
     * with RESULT_OK.
     */
    public static void navigateTo(Activity activity, String url, Integer type, boolean hideTitleBar, boolean hideAppBtn,String data) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("data", data);
            intent.putExtra("type", type);
            intent.putExtra(AppletHandler._KEY_HideTitleBar, hideTitleBar);
            intent.putExtra(AppletHandler._KEY_HideAppBtn, hideAppBtn);
            intent.setClass(activity, AppletActivity.class);
            // Request code 99 identifies this launch in the caller's onActivityResult.
            if(type == 2){
                activity.startActivityForResult(intent, 99);
            }
            else
                activity.startActivity(intent);
        }
    }

    /**
     * A plain Context cannot receive results, so every type starts a normal activity here.
     */
    public static void navigateTo(Context context, String url, Integer type, boolean hideTitleBar, boolean hideAppBtn,String data) {
        if (context != null) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("data", data);
            intent.putExtra("type", type);
            intent.putExtra(AppletHandler._KEY_HideTitleBar, hideTitleBar);
            intent.putExtra(AppletHandler._KEY_HideAppBtn, hideAppBtn);
            intent.setClass(context, AppletActivity.class);
            context.startActivity(intent);

        }
    }

    /**
     * Fills argMap from the URL's arguments and passes the returned path on as the url of the
     * three-argument overload.
     */
    static public void execute(Context context, String path) {
        Map<String, String> argMap = new HashMap<>();

        path = UrlUtil.analyseUrl(path, argMap);

        execute(context, path, argMap);
    }

    static public void execute(Context context, String url, Map<String, String> argMap) {
        Integer type = 1;
        boolean hideTitleBar = false;
        boolean hideAppBtn = false;
        // A null map is replaced so the parser and the loop below always have a map to use.
        if (argMap == null) {
            argMap = new HashMap<>();
        }
        // The returned path is only the key for the service lookup; the startsWith check and the
        // page Intent both use the unparsed url.
        String path = UrlUtil.analyseUrl(url, argMap);

        // "app://" urls are dispatched to a registered service, anything else opens an applet page
        if (url.startsWith("app://")) {

            IAppletService service = CoreHandler.services.get(path, IAppletService.class);
            if (service != null) {
                service.Execute(context, argMap);
            } else
                Log.d("czl", "service : null");

        } else {

            // Keys match case-insensitively. For example, ?Type=2&hideTitleBar=true gives type 2
            // and hides the title bar, while type=abc falls back to 1.
            for (Map.Entry<String, String> arg : argMap.entrySet()) {
                if ("type".equals(arg.getKey().toLowerCase())) {
                    try {
                        type = Integer.valueOf(arg.getValue());
                    } catch (NumberFormatException e) {
                        type = 1;
                    }
                }

                String key = _KEY_HideTitleBar;
                if (key.toLowerCase().equals(arg.getKey().toLowerCase())) {
                    // Only the exact values "1" or "true" switch the flag on, so "TRUE" or "yes"
                    // leave it false.
                    hideTitleBar = Objects.equals(arg.getValue(), "1") ||
                            Objects.equals(arg.getValue(), "true");
                }
                key = _KEY_HideAppBtn;
                if (key.toLowerCase().equals(arg.getKey().toLowerCase())) {
                    hideAppBtn = Objects.equals(arg.getValue(), "1") ||
                            Objects.equals(arg.getValue(), "true");
                }
            }
            // The page receives no data, so the "data" extra is null.
            navigateTo(context, url, type, hideTitleBar, hideAppBtn, null);
        }
    }
    /**
     * A null data gives a null "data" extra; any other object is sent as its toString text.
     */
    private static void doCloseActivity(Activity activity, Object data) {
        Intent intent = new Intent();
        intent.putExtra("data", data != null ?data.toString():null);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public static void doActivityFinish(Activity activity,String data) {

        // Without a network the page's script is not consulted, and the activity closes with no
        // data.
        if(!NetUtils.isNetwork(activity)) {
            doCloseActivity(activity,null);
            return;
        }

        // Activities that are not AppletActivity are left open, since no script can be asked.
        if (AppletActivity.class.isAssignableFrom(activity.getClass())) {
            ((AppletActivity) activity).getWebView()
                    .evaluateJavascript("window.hqevn.doConfirm('" + escapeJs(data) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                                // evaluateJavascript reports an empty or undefined script result
                                // as the text "null", which closes the activity with no data.
                                if(StringUtils.isEmpty(value) || Objects.equals("null", value)){
                                    doCloseActivity(activity,null);
                                }
                                else {
                                    try{
                                        // The script is expected to return an object such as
                                        // {"data":...,"cancel":false}; cancel true keeps the page
                                        // open.
                                        JSONObject obj = JSON.parseObject(value);
                                        Object data = null;
                                        if (obj.containsKey("data"))
                                            data = obj.get("data");
                                        boolean cancel = false;
                                        if (obj.containsKey("cancel"))
                                            cancel = (boolean) obj.get("cancel");
                                        if(!cancel)
                                            doCloseActivity(activity,data);
                                    }catch (Exception e){
                                        // Parse errors and a non-boolean cancel value end up here
                                        // and are shown as a toast, leaving the activity open.
                                        ToastsKt.longToast(activity,e.getMessage());
                                    }
                                }

                        }
                    });
        }
    }

}
