/*
 * Drives the app's home screen under Robolectric against a live backend reached through the
 * inherited post helper, whose answers also serve as the expected values. Each test builds
 * MainActivity through openHome and waits with waitUntil for the asynchronous answers. It forces a
 * layout through card or layOut so RecyclerView rows exist, then taps a view and checks the next
 * started activity's component or its "url" extra. Server state is cross-checked by calling the
 * same API the app uses (feedPage, cityOf). freshUser gives each logged-in test its own account,
 * so collection and city changes start from a known state.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.LoginActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.ui.activitys.ZXGDActivity;
import com.lordenor.buildhome.ui.adapter.MainVAdapter;
import com.lordenor.buildhome.ui.fragment.MainJXALFragment;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.ui.fragment.MainTPFragment;
import com.lordenor.buildhome.ui.fragment.MainZSJSFragment;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.webLib.activity.AppletActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: feed, banners, menu, search, collections and the city label. */
@Config(qualifiers = "w360dp-h3000dp")
public class HomeTabTest extends AppTestCase {
    /**
     * Indexed by an item's "type": 0 gives the case detail prefix, 1 the article prefix, 2 the
     * photo prefix; the expected card URL is WebConstants.getUrl(prefix) followed by the item's
     * sid.
     */
    private static final String[] CARD_PAGES = {"/pages/case/caseDetail?sid=", "/pages/article/article?sid=", "/pages/photo/photo?sid="};

    @Test
    public void feedShowsEveryItemPagesRefreshesAndOpensCards() throws Exception {
        // No location permission is granted, since only the feed is checked here.
        MainActivity main = openHome(false);
        RecyclerView feed = main.findViewById(R.id.mRecyclerView);
        // Both pages are fetched as a guest, with an empty token.
        JsonArray page1 = feedPage(1, ""), page2 = feedPage(2, "");
        // The adapter holds one header row plus one row per item, so a 10-item page reports 11 and
        // the first item is bound at adapter position 1.
        waitUntil("page 1", () -> feed.getAdapter().getItemCount() == 1 + page1.size());
        JsonObject first = page1.get(0).getAsJsonObject();
        View card = card(feed, 1);
        assertEquals(first.get("title").getAsString(), text(card, R.id.home_read_title));
        assertEquals(first.get("desc").getAsString(), text(card, R.id.home_read_content));

        // A full first page keeps load-more on: pulling up at the end appends page 2; pulling down reloads page 1.
        pull(feed, -300);
        // After load-more the count is the header plus both pages (1 + 10 + 10 = 21 for two full
        // pages); after the refresh it drops back, so a refresh replaces the list rather than
        // appending to it.
        waitUntil("page 2", () -> feed.getAdapter().getItemCount() == 1 + page1.size() + page2.size());
        pull(feed, 300);
        waitUntil("page 1 again", () -> feed.getAdapter().getItemCount() == 1 + page1.size());

        // The card at position 1 again shows `first` after the refresh, so its sid and type still
        // give the expected URL.
        card(feed, 1).findViewById(R.id.card_radier).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(AppletActivity.class.getName(), web.getComponent().getClassName());
        // For example, an item of type 1 with sid "A" expects
        // getUrl("/pages/article/article?sid=") + "A".
        assertEquals(WebConstants.getUrl(CARD_PAGES[first.get("type").getAsInt()]) + first.get("sid").getAsString(), web.getStringExtra("url"));
    }

    @Test
    public void bannersRouteByTheirCommand() {
        MainActivity main = openHome(false);
        RecyclerView feed = main.findViewById(R.id.mRecyclerView);
        // Both answers first: the feed's arrival rebinds the header, and with it the banners.
        waitUntil("the feed and the banners", () -> feed.getAdapter().getItemCount() > 1
                && pager(card(feed, 0).findViewById(R.id.banner)).getAdapter().getCount() == 4);
        // Seeded banners: CASE_1, ARTICLE_1, GONGZHANG, PIC_1.
        String[] expected = {WebConstants.getUrl("/pages/case/caseDetail?sid=CASE_1"),
                WebConstants.getUrl("/pages/article/article?sid=ARTICLE_1"), ZGZActivity.class.getName(),
                WebConstants.getUrl("/pages/photo/photo?sid=PIC_1")};
        // Web banners carry a "url" extra and native ones do not, so the check falls back to the
        // component's class name; that is how GONGZHANG is matched to ZGZActivity.
        for (int i = 0; i < expected.length; i++) {
            tapPage(feed, R.id.banner, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i], next.hasExtra("url") ? next.getStringExtra("url") : next.getComponent().getClassName());
        }
        // banner0 is a second pager in the same header; its first page opens ZXGDActivity.
        tapPage(feed, R.id.banner0, 0);
        assertEquals(ZXGDActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuAndSearchOpenTheirScreens() {
        MainActivity main = openHome(false);
        RecyclerView feed = main.findViewById(R.id.mRecyclerView);
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() > 1);
        // Parallel arrays: the i-th menu entry must open SimpleFragmentActivity holding the i-th
        // fragment class.
        int[] entries = {R.id.al_layout, R.id.tp_layout, R.id.zsjs_layout};
        Class<?>[] lists = {MainJXALFragment.class, MainTPFragment.class, MainZSJSFragment.class};
        for (int i = 0; i < entries.length; i++) {
            card(feed, 0).findViewById(entries[i]).performClick();
            assertEquals(SimpleFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // The activity is never built here, so the static fragment field must already hold the
            // chosen fragment when the tap returns.
            assertEquals(lists[i], SimpleFragmentActivity.fragment.getClass());
        }
        card(feed, 0).findViewById(R.id.wz_layout).performClick();
        assertEquals(ZGZActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.tv_search).performClick();
        // The search URL is built on the BuildHome() base, not through getUrl.
        assertEquals(WebConstants.BuildHome() + "/pages/search/search", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The backend stand-in always has items, so the list is handed an empty feed: the menu row still shows.
        feed.setAdapter(new MainVAdapter(main, new ArrayList<>()));
        // Even with no items the adapter binds position 0, so card(feed, 0) still finds the
        // header.
        card(feed, 0).findViewById(R.id.al_layout).performClick();
        assertEquals(SimpleFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectTogglesAndCountsOrLeadsToLogin() throws Exception {
        MainActivity guest = openHome(false);
        RecyclerView guestFeed = guest.findViewById(R.id.mRecyclerView);
        waitUntil("the feed", () -> guestFeed.getAdapter().getItemCount() > 1);
        card(guestFeed, 1).findViewById(R.id.sc_layout).performClick();
        // The redirect happens asynchronously, so the test polls until the home activity is
        // finishing.
        waitUntil("the forced login", guest::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A new account has collected nothing, which is why hasCollection is expected to be 0
        // below.
        UserModel user = freshUser(0);
        MainActivity main = openHome(false);
        RecyclerView feed = main.findViewById(R.id.mRecyclerView);
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() > 1);
        // The user's token is sent so that the per-user hasCollection flag reflects this account.
        JsonObject item = feedPage(1, user.token).get(0).getAsJsonObject();
        String sid = item.get("sid").getAsString();
        int count = item.get("beCollectionNum").getAsInt();
        assertEquals(0, item.get("hasCollection").getAsInt());

        card(feed, 1).findViewById(R.id.sc_layout).performClick();
        // sc_text shows the bare number, so a count of 5 must read "6" after the first tap.
        waitUntil("the count", () -> text(card(feed, 1), R.id.sc_text).equals("" + (count + 1)));
        // The item is looked up again by sid instead of by list position.
        JsonObject stored = find(feedPage(1, user.token), sid);
        assertEquals(1, stored.get("hasCollection").getAsInt());
        assertEquals(count + 1, stored.get("beCollectionNum").getAsInt());

        // The second tap must undo the first, bringing both the shown and the stored count back to
        // the original value.
        card(feed, 1).findViewById(R.id.sc_layout).performClick();
        waitUntil("the count back", () -> text(card(feed, 1), R.id.sc_text).equals("" + count));
        stored = find(feedPage(1, user.token), sid);
        assertEquals(0, stored.get("hasCollection").getAsInt());
        assertEquals(count, stored.get("beCollectionNum").getAsInt());
    }

    @Test
    public void locationNamesTheCityAndOffersTheSwitch() throws Exception {
        // Logged out: the stand-in's fix (合肥, 108) is shown and published.
        MainActivity guest = openHome(true);
        TextView guestLabel = guest.findViewById(R.id.tv_address);
        waitUntil("the located city", () -> guestLabel.getText().toString().equals("合肥"));
        // cityNowCode is a static field, so it is read without reaching the fragment instance.
        assertEquals(108, MainNewFragmentV.cityNowCode);

        // A user in 北京 is asked to switch; confirming stores the located city.
        UserModel user = freshUser(1);
        // The label shows the account's stored city straight away, before the location answer
        // arrives.
        MainActivity main = openHome(true);
        TextView label = main.findViewById(R.id.tv_address);
        assertEquals("北京", label.getText().toString());
        // The dialog appears only later, so the test polls for it by its exact question text.
        waitUntil("the switch dialog", () -> switchDialog("本地城市是否切换至合肥") != null);
        switchDialog("本地城市是否切换至合肥").findViewById(R.id.ok).performClick();
        assertEquals("合肥", label.getText().toString());
        assertEquals(108, MainNewFragmentV.cityNowCode);
        // The update reaches the server asynchronously, so the stored city is polled through the
        // API.
        waitUntil("the stored city", () -> cityOf(user) == 108);
    }

    @Test
    public void labelOpensThePickerAndThePickComesBack() throws Exception {
        // Location refused: the picker still lists the cities.
        CitiesActivity denied = Robolectric.buildActivity(CitiesActivity.class,
                new Intent().putExtra(CitiesActivity.TYPE, CitiesActivity.MAIN_TYPE)).setup().get();
        // The picker asks for location on setup; the test answers that request as denied through
        // the activity's own callback.
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        RecyclerView rows = denied.findViewById(R.id.mRecyclerView);
        // The city rows arrive asynchronously, so the list is polled until 南京 is laid out.
        waitUntil("the cities", () -> row(rows, "南京") != null);
        denied.finish();

        // Logged out: the pick becomes the city that the lists ask for.
        MainActivity guest = openHome(true);
        // Waits for the location result before the picker is opened.
        waitUntil("the located city", () -> UserModel.globleCityIdNoLogin == 108);
        pickCity(guest, "安庆");
        // Even logged out, getLoginUser returns a model whose cityId follows the pick, asserted as
        // 17 for 安庆.
        assertEquals(17, App.getInstance().getLoginUser().getCityId());
        guest.finish();

        // The account starts at 108, the code the located city carries above, and then moves to 南京
        // through the picker.
        UserModel user = freshUser(108);
        MainActivity main = openHome(true);
        pickCity(main, "南京");
        assertEquals("南京", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("南京", MainNewFragmentV.cityNow);
        assertEquals(7, MainNewFragmentV.cityNowCode);
        // The stored city changes asynchronously, hence the polling.
        waitUntil("the stored city", () -> cityOf(user) == 7);
    }

    /** Taps the city label, picks the city in the picker and confirms the switch. */
    private static void pickCity(MainActivity main, String city) {
        main.findViewById(R.id.tv_address).performClick();
        Intent toCities = shadowOf(main).getNextStartedActivity();
        assertEquals(CitiesActivity.class.getName(), toCities.getComponent().getClassName());
        // The picker must be opened in MAIN_TYPE; 0 is the fallback when the extra is absent, and
        // it fails the check.
        assertEquals(CitiesActivity.MAIN_TYPE, toCities.getIntExtra(CitiesActivity.TYPE, 0));

        // The picker is built from the very intent the tap produced, so it sees the same TYPE
        // extra.
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, toCities).setup().get();
        RecyclerView list = cities.findViewById(R.id.mRecyclerView);
        waitUntil(city + " in the list", () -> row(list, city) != null);
        row(list, city).performClick();
        // Confirming the switch must close the picker, and idle then drains the main looper so the
        // follow-up work has run before the caller asserts.
        switchDialog("本地城市是否切换至" + city).findViewById(R.id.ok).performClick();
        assertTrue(cities.isFinishing());
        idle();
    }

    private static MainActivity openHome(boolean locate) {
        if (locate) {
            // The grant sits on the application's shadow, so it must come before the activity is
            // built for the home tab to see it on setup.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the permission request that the home tab makes, so only the screens a tap opens remain.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A new account living in the given city (0 = none), logged in. */
    private static UserModel freshUser(int cityId) throws Exception {
        // Microseconds modulo 10^8 keep eight digits, zero-padded by %08d: 123456789012 µs gives
        // 56789012, so the phone is "13756789012", and the value repeats only every 100 seconds.
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        // The password is sent as an MD5 of PASSWORD with a fixed suffix appended.
        post("/api/Users/UserRegister", "phone", phone, "password", Md5Util.Md5(PASSWORD + "zhujia"));
        UserModel user = loginAs(phone);
        if (cityId != 0) {
            post("/api/Users/UpdateUserInfo", "token", user.token, "cityId", "" + cityId);
            // Logs in again so the returned model carries the updated city.
            user = loginAs(phone);
        }
        return user;
    }

    private static int cityOf(UserModel user) {
        try {
            return post("/api/Users/GetUserCenterData", "token", user.token)
                    .getAsJsonObject("data").getAsJsonObject("model").get("cityId").getAsInt();
        } catch (Exception e) {
            // The checked exception is wrapped, so callers, including waitUntil conditions, need
            // not declare it.
            throw new RuntimeException(e);
        }
    }

    private static JsonArray feedPage(int page, String token) throws Exception {
        return post("/api/v2/Home/GetHomePageList", "token", token, "pageIndex", "" + page, "pageSize", "10")
                .getAsJsonObject("data").getAsJsonArray("list");
    }

    /**
     * Throws rather than returning null, so a missing sid fails with its name in the message.
     */
    private static JsonObject find(JsonArray items, String sid) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("sid").getAsString().equals(sid)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(sid + " not in the feed");
    }

    /** Lays the list out in its full height and returns the row at the position. */
    private static View card(RecyclerView list, int position) {
        layOut(list);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out,
        // hence the assertNotNull with the position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void layOut(RecyclerView list) {
        idle();
        // Measuring at the list's current size with EXACTLY keeps that size; the 3000dp screen
        // height set on the class lets many rows be bound at once.
        list.measure(makeMeasureSpec(list.getWidth(), EXACTLY), makeMeasureSpec(list.getHeight(), EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull of dy pixels on the feed's refresh layout: down (dy > 0) refreshes, up loads more. */
    private static void pull(RecyclerView feed, float dy) {
        // Lays the list out first so the touch lands on positioned views.
        card(feed, 0);
        View layout = (View) feed.getParent();
        long t = SystemClock.uptimeMillis();
        // A pull down starts at y = 100 and ends at 100 + dy; a pull up with dy = -300 starts at
        // 400 and ends at 100, so both ends stay on screen.
        float y = dy > 0 ? 100 : 100 - dy;
        // The down, move and up events are stamped 0, 50 and 100 ms apart, on one gesture start
        // time.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    private static ViewPager pager(View banner) {
        // Takes the Banner's first child to be its ViewPager.
        return (ViewPager) ((Banner) banner).getChildAt(0);
    }

    /** Turns the header's banner to the page and taps its image. */
    private static void tapPage(RecyclerView feed, int bannerId, int page) {
        ViewPager pager = pager(card(feed, 0).findViewById(bannerId));
        pager.setCurrentItem(page, false);
        // Lays the list out again so the pager's children take the positions of the new page.
        card(feed, 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side, each offset by page times the pager's width, so with a width
            // of 1080 the child for page 2 has its left edge at 2160.
            if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        fail("no banner page " + page);
    }

    private static Dialog switchDialog(String question) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView q = d.findViewById(R.id.second_desc);
            // The shown-dialogs list can still hold dismissed dialogs, so isShowing is checked;
            // returning null lets waitUntil keep polling.
            if (d.isShowing() && q != null && q.getText().toString().equals(question)) {
                return d;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String city) {
        layOut(list);
        // Only children that are currently laid out are searched, so a city outside them yields
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null && name.getText().toString().equals(city)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
