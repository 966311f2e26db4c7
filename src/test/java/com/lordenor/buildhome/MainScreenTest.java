/*
 * Exercises the main screen under Robolectric from the splash onward, against the test backend.
 * The first test checks that the home feed matches the backend's first page. It then checks that
 * switching tabs hides and shows the same fragments without reloading the feed, and that publish
 * opens the publish menu. It also checks that the Mine tab, while logged out, forces a logout to
 * the login screen, from which a login returns to main. The second test seeds launch-ad
 * preferences and follows the ad screen both when tapped and when left alone.
 */
package com.lordenor.buildhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lordenor.buildhome.ui.activitys.AbsActivity;
import com.lordenor.buildhome.ui.activitys.CaseMainActivity;
import com.lordenor.buildhome.ui.activitys.LoginActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.SplashActivity;
import com.lordenor.buildhome.ui.fragment.FollowFragment;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.webLib.activity.AppletActivity;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs and publish button, and a logged-out user sent to login and back. */
public class MainScreenTest extends AppTestCase {
    @Test
    public void tabsPublishAndLoginWhenLoggedOut() throws Exception {
        // The splash checks this permission group, so all of it is granted before the splash is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.permessionGroup);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's next screen is read only after five seconds of main-looper time have run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView feed = main.findViewById(R.id.mRecyclerView);
        waitUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        // measure(0, 0) passes unspecified specs. The tall 5000-pixel layout then binds enough
        // rows for their texts to be read.
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 5000);
        // The backend's first page of 10 gives the title that the first feed item has to show.
        JsonObject first = post("/api/v2/Home/GetHomePageList", "pageIndex", "1", "pageSize", "10")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertTrue(visibleTexts(feed).contains(first.get("title").getAsString()));

        // Follow and back: the same home tab with its feed, the follow tab only hidden.
        Fragment home = fragment(main, MainNewFragmentV.class);
        // Kept so that the return to home can show the feed was not reloaded.
        int items = feed.getAdapter().getItemCount();
        main.findViewById(R.id.main_tab_follow).performClick();
        idle();
        Fragment follow = fragment(main, FollowFragment.class);
        assertTrue(home.isHidden() && follow.isVisible());
        main.findViewById(R.id.main_tab_home).performClick();
        idle();
        // The fragment, its RecyclerView and its item count must be the very ones from before: the
        // tabs were hidden and shown, not rebuilt.
        assertSame(home, fragment(main, MainNewFragmentV.class));
        assertTrue(home.isVisible() && follow.isHidden());
        assertSame(feed, main.findViewById(R.id.mRecyclerView));
        assertEquals(items, feed.getAdapter().getItemCount());

        main.findViewById(R.id.main_publish).performClick();
        assertEquals(CaseMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Mine while logged out: the backend answers 555, the app logs out and opens the login screen with JUMP.
        main.findViewById(R.id.main_tab_mine).performClick();
        // The 555 answer ends with main finishing. The login intent is started from the
        // application, so it is read there and not from main.
        waitUntil("the forced logout", main::isFinishing);
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra(LoginActivity.JUMP, false));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // Logging in from the forced-logout screen goes back to MainActivity with the user stored
        // in the App.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.phone_edit)).setText(USER_PHONE);
        ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("the login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(USER_PHONE, App.getInstance().getLoginUser().phone);
    }

    @Test
    public void launchAdOpensItsPageOnTapAndGoesOnToMain() {
        // Both URLs are on the app's host, so the ad image can be loaded.
        String image = App.getHost() + "/static/x.png";
        String href = App.getHost() + "/pages/ad/launch";
        // commit writes the launch-ad settings synchronously, before the splash is created below.
        RuntimeEnvironment.getApplication().getSharedPreferences("BuildHome", Context.MODE_PRIVATE).edit()
                .putString("RUNIMAGE", image).putString("RUNHTML", href).putInt("HASHEADER", 1).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.permessionGroup);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent toAd = shadowOf(splash).getNextStartedActivity();
        assertEquals(AbsActivity.class.getName(), toAd.getComponent().getClassName());
        assertEquals(image, toAd.getStringExtra("imageUrl"));

        AbsActivity ad = Robolectric.buildActivity(AbsActivity.class, toAd).setup().get();
        ImageView picture = ad.findViewById(R.id.abs_image);
        // The tap is made only once the picture has its drawable.
        waitUntil("the ad image", () -> picture.getDrawable() != null);
        picture.performClick();
        // A tap finishes the ad and starts two screens: first the ad page, then MainActivity.
        assertTrue(ad.isFinishing());
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(AppletActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(href, page.getStringExtra("url"));
        assertFalse("HASHEADER 1: the page keeps its title bar", page.getBooleanExtra(AppletHandler._KEY_HideTitleBar, true));
        assertEquals("the page opens over the main screen", MainActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        // Left alone, the ad goes on to the main screen after its delay.
        AbsActivity untouched = Robolectric.buildActivity(AbsActivity.class, toAd).setup().get();
        assertFalse(untouched.isFinishing());
        // Four seconds of looper time are enough for the untouched ad to move on by itself.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(untouched.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(untouched).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first attached fragment of the given class. If none matches, the error lists
     * every fragment.
     */
    private static Fragment fragment(MainActivity main, Class<?> type) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (Fragment f : all) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + all);
    }
}
