/*
 * Drives the launch flow under Robolectric. The first test grants the splash screen's permissions
 * and advances the main looper so the splash starts its next screen. It then builds MainActivity
 * from that Intent and polls until the home feed has filled from the backend. The second test lets
 * the splash move on without the permissions, delivers the grant afterwards, and checks that
 * nothing further is started.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher leads to the main screen, whose home tab shows the feed from the backend. */
public class AppStartTest extends AppTestCase {
    @Test
    public void splashLeadsToMainWithTheFeed() {
        // With the permissions granted first, the first Intent the splash starts is expected to be
        // MainActivity and not a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.permessionGroup);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the simulated clock by five seconds, running every main-looper task due in that
        // span, including delayed posts.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = main.findViewById(R.id.mRecyclerView);
        // More than one item is required, not just a non-null adapter, before the texts are read.
        waitUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        // A fixed 1080 by 5000 layout makes the RecyclerView create its rows, so visibleTexts can
        // read the texts on the first screen.
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 5000);
        String texts = visibleTexts(main.getWindow().getDecorView());
        System.out.println("The first screen shows:\n" + texts);
        assertTrue(texts, texts.contains("首页"));
    }

    @Test
    public void splashOpensOneScreenWhenPermissionsComeLate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash).clearNextStartedActivities(); // the permission request
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // After five seconds the splash must have started a screen even though no permission was
        // granted.
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.permessionGroup);
        int[] granted = new int[SplashActivity.permessionGroup.length];
        // 666 is passed as the request code. A new int array is all zeros, and 0 is
        // PERMISSION_GRANTED, so every permission reads as granted.
        splash.onRequestPermissionsResult(666, SplashActivity.permessionGroup, granted);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Null means the late grant started nothing more, so the splash opened just one screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
