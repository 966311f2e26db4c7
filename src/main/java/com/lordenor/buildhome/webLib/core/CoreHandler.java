/*
 * Holds process-wide singletons: config, the service registry, the HTTP linker and the
 * Application. init stores the Application and registers lifecycle callbacks, and onTerminate
 * unregisters them, so init must come first.
 */
package com.lordenor.buildhome.webLib.core;

import android.app.Activity;
import android.app.Application;

import com.lordenor.buildhome.webLib.http.HttpLinker;
import com.lordenor.buildhome.webLib.utils.MyActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

public class CoreHandler {
    /**
     * getActivities returns this same list, so callers see and change it directly.
     */
    private static List<Activity> activities = new ArrayList<>();

    private static MyActivityLifecycleCallbacks callbacks = new MyActivityLifecycleCallbacks();

    static public AppConfig config = new AppConfig();

    static public ServiceManager services = new ServiceManager();

    static public HttpLinker httpLinker = new HttpLinker();

    static public Application app = null;

    /**
     * Must run before anything reads app, such as the Constants path methods.
     */
    static public void init(Application _app){
        app = _app;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static void onTerminate(){
        CoreHandler.app.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
