/*
 * Adds each activity to CoreHandler's shared activity collection when it is created and removes it
 * when it is destroyed; every other lifecycle event is ignored. The callbacks must be registered
 * on the Application before activities start, or earlier ones are never added.
 */
package com.lordenor.buildhome.webLib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lordenor.buildhome.webLib.core.CoreHandler;

/**
 * Keeps CoreHandler.getActivities() to the activities that are alive.
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CoreHandler.getActivities().add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CoreHandler.getActivities().remove(activity);
    }
}
