/*
 * Tests the home menu's case, picture and designer lists and the design requirement form against
 * the backend, working each screen as a user would. Each screen is opened through
 * SimpleFragmentActivity.start; the test then taps tabs, cards and drawer tags, fires searches,
 * and polls with waitUntil until the shown rows change. Backend state is checked directly through
 * post, for example a picture's collect flag or a stored form. The helpers lay views out at fixed
 * sizes, so the texts of off-screen rows can be read as well.
 */
package com.lordenor.buildhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.ui.fragment.MainJXALFragment;
import com.lordenor.buildhome.ui.fragment.MainTPFragment;
import com.lordenor.buildhome.ui.fragment.MainZSJSFragment;
import com.lordenor.buildhome.webLib.activity.AppletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The case, picture and designer lists of the home menu, and the design requirement form. */
public class BrowseTest extends AppTestCase {

    @Test
    public void caseListFiltersSearchesShowsEmptyAndOpensACase() {
        // openFromMenu builds the screen from the Intent that the menu's start call fires.
        SimpleFragmentActivity act = openFromMenu(new MainJXALFragment(), "精选案例");
        RecyclerView list = act.findViewById(R.id.mRecyclerView);
        View tl1 = act.findViewById(R.id.tl_1);
        // The tabs and the rows arrive in separate answers, so one text from each is awaited
        // before the exact tab list is compared.
        waitUntil("the filter rows and the cases", () -> tabs(tl1).contains("二居室") && rows(list).contains("合肥滨湖三居"));
        assertEquals(Arrays.asList("全部", "一居室", "二居室", "三居室", "四居室", "复式", "别墅"), tabs(tl1));

        // Tapping screen_layout must make list_layout visible before a tab is picked.
        act.findViewById(R.id.screen_layout).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.list_layout).getVisibility());
        // Picking a tab must set the screen title and reload the list. The wait is for the
        // three-room case to leave; a two-room case must remain.
        tab(tl1, "二居室").performClick();
        assertEquals("二居室", ((TextView) act.findViewById(R.id.screen_title)).getText().toString());
        waitUntil("the two-room cases", () -> !rows(list).contains("合肥滨湖三居"));
        assertTrue(rows(list).contains("上海老洋房"));

        // The keyword search applies on top of the chosen tab and narrows the list further.
        search(act, "杭州");
        waitUntil("the keyword's case", () -> !rows(list).contains("上海老洋房"));
        assertTrue(rows(list).contains("杭州小两居"));
        // The nano-time suffix makes the keyword unique, so no case matches and the empty view
        // with its no-data text must appear.
        search(act, "没有这种案例" + System.nanoTime());
        waitUntil("the empty view", () -> visibleTexts(act.findViewById(R.id.mMaterialRefreshLayout)).contains("暂无数据"));
        assertEquals(0, list.getAdapter().getItemCount());

        // When rows come back, the empty view's text must be gone again.
        search(act, "杭州");
        waitUntil("the case again", () -> rows(list).contains("杭州小两居"));
        assertFalse(visibleTexts(act.findViewById(R.id.mMaterialRefreshLayout)).contains("暂无数据"));
        // Tapping the first card opens a web page. Its URL must end in that case's detail path and
        // sid.
        list.getChildAt(0).findViewById(R.id.card_radier).performClick();
        assertTrue(openedPage(act).endsWith("/pages/case/caseDetail?sid=CASE_4"));

        // Recreated (turned, say), the screen keeps its one list.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleFragmentActivity.start(home, new MainJXALFragment(), "精选案例");
        ActivityController<SimpleFragmentActivity> turned =
                Robolectric.buildActivity(SimpleFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        turned.recreate();
        // After recreate there must be exactly one list fragment: the restored one, not a second
        // copy added on top of it.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainJXALFragment).count());
        RecyclerView again = turned.get().findViewById(R.id.mRecyclerView);
        // The recreated screen must load its list again and show at least one case.
        waitUntil("the cases on the turned screen", () -> again.getAdapter().getItemCount() > 0);
    }

    @Test
    public void pictureFeedFiltersCollectsAndOpensAPhoto() throws Exception {
        // Logging in first lets the collect tap below act for a user.
        loginAs(USER_PHONE);
        SimpleFragmentActivity act = openFromMenu(new MainTPFragment(), "图片");
        RecyclerView list = act.findViewById(R.id.mRecyclerView);
        View styles = act.findViewById(R.id.tl_1), areas = act.findViewById(R.id.tl_2);
        // The area row fills last in the wait condition, and the style tabs are then compared as
        // an exact list.
        waitUntil("the filters and the pictures", () -> tabs(areas).contains("厨房") && rows(list).contains("北欧卧室"));
        assertEquals(Arrays.asList("全部", "现代简约", "北欧", "新中式", "美式", "日式", "轻奢"), tabs(styles));

        tab(styles, "北欧").performClick();
        waitUntil("the Nordic pictures", () -> !rows(list).contains("开放式厨房"));
        assertTrue(rows(list).contains("北欧卧室"));
        // With the Nordic style still chosen, adding the kitchen area leaves nothing, which shows
        // that both filters apply together.
        tab(areas, "厨房").performClick();
        waitUntil("no Nordic kitchen", () -> visibleTexts(act.findViewById(R.id.mMaterialRefreshLayout)).contains("暂无数据"));
        // Setting the style back to all keeps the kitchen area: the kitchen picture returns, the
        // bedroom one stays out, and the title names the area.
        tab(styles, "全部").performClick();
        waitUntil("every kitchen", () -> rows(list).contains("开放式厨房"));
        assertFalse(rows(list).contains("北欧卧室"));
        assertEquals("厨房", ((TextView) act.findViewById(R.id.screen_title)).getText().toString());

        // The collect flag is read from the backend before the tap, and the wait ends when it
        // differs. The check therefore holds whichever way the tap flips it.
        int before = picture("PIC_3").get("hasCollection").getAsInt();
        list.getChildAt(0).findViewById(R.id.sc_layout).performClick();
        waitUntil("the collect answer", () -> picture("PIC_3").get("hasCollection").getAsInt() != before);
        // The card must then show the collect count that the backend now reports.
        String count = picture("PIC_3").get("beCollectionNum").getAsString();
        waitUntil("the card's new count", () -> count.equals(((TextView) list.getChildAt(0).findViewById(R.id.sc_text)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.card_radier).performClick();
        // The first card under this filter opens the photo page of PIC_3.
        assertTrue(openedPage(act).endsWith("/pages/photo/photo?sid=PIC_3"));
    }

    @Test
    public void designerListSortsFiltersSearchesAndOpensADesigner() {
        SimpleFragmentActivity act = openFromMenu(new MainZSJSFragment(), "找设计师");
        RecyclerView list = act.findViewById(R.id.mRecyclerView);
        waitUntil("the designers", () -> rows(list).contains("王一舟"));

        // Each sort reloads the list, so the test polls until the expected designer leads it:
        // first by consultation count, then by lowest fee.
        act.findViewById(R.id.count_sort_title).performClick();
        waitUntil("the most consulted first", () -> rows(list).startsWith("赵清"));
        act.findViewById(R.id.sort_layout).performClick();
        waitUntil("the lowest fee first", () -> rows(list).startsWith("王一舟"));

        DrawerLayout drawer = act.findViewById(R.id.drawerLayout);
        View panel = act.findViewById(R.id.right_layout);
        // screenV opens the filter drawer, and settle runs its slide to the end before
        // isDrawerOpen is checked.
        act.findViewById(R.id.screenV).performClick();
        settle(act.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(panel));
        ListView groups = act.findViewById(R.id.listView);
        String drawn = rows(groups);
        // Each of the drawer's four group titles must be listed, together with one of its tags.
        for (String s : new String[]{"服务范围", "全屋设计", "软装设计", "擅长空间", "大平层", "擅长风格", "日式", "设计费", "500-800"}) {
            assertTrue(s + " in " + drawn, drawn.contains(s));
        }
        // Group 0 is the service range and group 2 the styles, following the order of the titles
        // checked above.
        tag(groups, 0, "软装设计").performClick();
        tag(groups, 2, "日式").performClick();
        // Confirming must close the drawer, show the chosen tags joined in line_text, and reload
        // the list with designers matching both tags.
        act.findViewById(R.id.right_confirm).performClick();
        settle(act.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(panel));
        assertEquals("软装设计、日式", ((TextView) act.findViewById(R.id.line_text)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.line_layout).getVisibility());
        waitUntil("the soft-furnishing Japanese-style designers", () -> !rows(list).contains("赵清"));
        assertTrue(rows(list).contains("王一舟"));
        assertFalse(rows(list).contains("林设计"));

        // line_del clears the chosen tags, hides their line at once, and the full list comes back.
        act.findViewById(R.id.line_del).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.line_layout).getVisibility());
        waitUntil("every designer again", () -> rows(list).contains("赵清"));

        // A one-character keyword must leave only the matching designer, whose card opens the
        // detail page of USER_3.
        search(act, "陈");
        waitUntil("the keyword's designer", () -> !rows(list).contains("赵清"));
        assertTrue(rows(list).contains("陈可"));
        list.getChildAt(0).findViewById(R.id.main_designer).performClick();
        assertTrue(openedPage(act).endsWith("/pages/designer/designerDetail?sid=USER_3"));
    }

    @Test
    public void requirementFormFromThePreciseMatchPageIsSent() throws Exception {
        // Logged in before the form opens, the phone field must show the account's phone.
        loginAs(USER_PHONE);
        Activity form = openForm();
        assertEquals(USER_PHONE, ((TextView) form.findViewById(R.id.phone_title)).getText().toString());
        // The nano-time suffix makes the name unique, so the stored form can be told apart from
        // those of earlier runs.
        String name = "需求" + System.nanoTime();
        for (Runnable step : fillSteps(form, name, "13911112222")) {
            step.run();
        }
        // The layout row keeps its label and shows the picked value below a blank line.
        assertEquals("户型\n\n三居室", ((TextView) form.findViewById(R.id.house_layout)).getText().toString());
        assertEquals("杭州", ((TextView) form.findViewById(R.id.area_title)).getText().toString());
        ((EditText) form.findViewById(R.id.remark_title)).setText("采光要好");
        TextView send = form.findViewById(R.id.tv_bwtj);
        // Sending must bring up the success dialog and change the button's text to the exit hint.
        send.performClick();
        waitUntil("the answer dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("提交成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("已提交,点我退出", send.getText().toString());

        JsonObject stored = null;
        // The stored forms are read back with a designer's token, up to 1000 rows, and matched by
        // the unique name.
        for (JsonElement e : post("/api/v2/Form/GetDesignFormList", "token", "token-designer-2", "pageIndex", "1", "pageSize", "1000")
                .getAsJsonObject("data").getAsJsonArray("list")) {
            if (name.equals(e.getAsJsonObject().get("realName").getAsString())) {
                stored = e.getAsJsonObject();
            }
        }
        assertNotNull(name, stored);
        // Some fields are compared by sid and others by name, as the backend lists them. cityId is
        // the 5 passed to chooseCity.
        assertEquals("3", stored.get("houseClassSid").getAsString());
        assertEquals("90-120㎡", stored.get("areaClassName").getAsString());
        assertEquals("北欧", stored.get("styleClassName").getAsString());
        assertEquals("10-20万", stored.get("priceClassName").getAsString());
        assertEquals("5", stored.get("cityId").getAsString());
        assertEquals("3", stored.get("permanentClassSid").getAsString());
        assertEquals("毛坯房", stored.get("houseStatusClassName").getAsString());
        assertEquals("2", stored.get("petClassSid").getAsString());
        assertEquals("13911112222", stored.get("phone").getAsString());
        assertEquals("采光要好", stored.get("remark").getAsString());
    }

    @Test
    public void requirementFormChecksInOrderAndIgnoresALoggedOutUser() throws Exception {
        // The form is opened before logging in, so the send tap must raise no toast at all.
        Activity form = openForm();
        TextView send = form.findViewById(R.id.tv_bwtj);
        send.performClick();
        assertNull(lastToast());

        loginAs(USER_PHONE);
        List<String> messages = new ArrayList<>();
        // Before each step, a send tap records the toast for the first field still empty; the step
        // then fills that field, so the next tap reaches the following check. The ten messages
        // thus name the fields in the order the form checks them.
        for (Runnable step : fillSteps(form, "检查" + System.nanoTime(), "13911113333")) {
            send.performClick();
            messages.add(lastToast());
            step.run();
        }
        assertEquals(Arrays.asList("请选择户型", "请选择面积", "请选择风格", "请输入称呼", "请选择预算区间", "请选择城市", "请选择常驻人口",
                "请选择房屋现状", "请选择有无宠物", "请填写联系方式"), messages);
    }

    // ------------------------------------------------------------------ helpers

    /** The requirement form as a user reaches it: designer list, its floating button ("精准推荐"), then that page's button. */
    private static Activity openForm() {
        // The floating button opens the precise-match page, a SimpleFragmentActivity whose own
        // button opens the form.
        Activity designers = openFromMenu(new MainZSJSFragment(), "找设计师");
        designers.findViewById(R.id.floatIcon).performClick();
        Activity precise = next(designers);
        assertTrue(visibleTexts(precise.getWindow().getDecorView()).contains("精准推荐"));
        precise.findViewById(R.id.tv_bwtj).performClick();
        return next(precise);
    }

    /** Fills the form field by field, in the order of its checks. */
    private static List<Runnable> fillSteps(Activity form, String name, String phone) {
        // The order matches the form's checks, so the ordered-check test can put one send tap
        // before each step. The city step goes through chooseCity because it starts another
        // activity.
        return Arrays.asList(
                () -> pick(form, R.id.house_layout, "三居室"),
                () -> pick(form, R.id.area_layout, "90-120㎡"),
                () -> pick(form, R.id.style_layout, "北欧"),
                () -> ((EditText) form.findViewById(R.id.name_input)).setText(name),
                () -> pick(form, R.id.money_layout, "10-20万"),
                () -> chooseCity(form, 5, "杭州"),
                () -> pick(form, R.id.renkou_layout, "3人"),
                () -> pick(form, R.id.fangwu_layout, "毛坯房"),
                () -> pick(form, R.id.caowu_layout, "无"),
                () -> ((TextView) form.findViewById(R.id.phone_title)).setText(phone));
    }

    /** Taps the row until its picker opens (it opens once the dictionary has come), chooses the title and confirms. */
    private static void pick(Activity form, int row, String title) {
        // The row is tapped again only while no wheel is shown, so a wheel that is already open is
        // not opened a second time.
        waitUntil("the picker of " + title, () -> {
            if (form.findViewById(R.id.picker_wheel) == null) {
                form.findViewById(row).performClick();
            }
            return form.findViewById(R.id.picker_wheel) != null;
        });
        NumberPicker wheel = form.findViewById(R.id.picker_wheel);
        // The wheel's value is an index into its displayed values, found here by title.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(title));
        form.findViewById(R.id.picker_submit).performClick();
        // Confirming must remove the wheel from the form.
        assertNull(form.findViewById(R.id.picker_wheel));
    }

    /** Opens the city list and hands back its answer as CitiesActivity does (result 100, the city as JSON in "data"). */
    private static void chooseCity(Activity form, int cityId, String cityName) {
        form.findViewById(R.id.address_layout).performClick();
        // The tap must have started CitiesActivity; its result is then handed back without running
        // that screen.
        Intent request = shadowOf(form).getNextStartedActivity();
        assertEquals(CitiesActivity.class.getName(), request.getComponent().getClassName());
        CityModel city = new CityModel();
        city.setCityId(cityId);
        city.setCityName(cityName);
        // receiveResult calls the form's onActivityResult with the result code and the city JSON
        // in the data extra.
        shadowOf(form).receiveResult(request, CitiesActivity.RESULT, new Intent().putExtra("data", new Gson().toJson(city)));
    }

    /** Lets the drawer's slide run to its end: the host draws no frames, so the test draws them as a device would. */
    private static void settle(View root) {
        // A 1080 by 1920 bitmap serves as the canvas. Thirty frames of 20 ms give the slide 600 ms
        // of simulated time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /** The tag with this title in group number group of the filter drawer. */
    private static View tag(ListView groups, int group, String title) {
        // Each child of the list is one group, whose id_region view holds one TextView per tag.
        // Only groups the ListView has laid out can be reached this way.
        ViewGroup tags = groups.getChildAt(group).findViewById(R.id.id_region);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (title.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                return tags.getChildAt(i);
            }
        }
        // An unknown title fails the test, with that title as the message.
        throw new AssertionError(title);
    }

    /** The picture as the backend lists it for USER_1. */
    private static JsonObject picture(String sid) {
        try {
            // Reads up to 1000 pictures with token-user-1 and returns the one with the given sid.
            // Checked errors are wrapped as unchecked so the helper can be called inside a
            // waitUntil lambda.
            JsonObject reply = post("/api/v2/PicInfo/GetPicInfoList", "token", "token-user-1", "pageIndex", "1", "pageSize", "1000");
            for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("list")) {
                if (sid.equals(e.getAsJsonObject().get("sid").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError(sid);
    }

    /** Starts the screen the way the home menu (MainVAdapter) does, and builds the activity from that Intent. */
    private static SimpleFragmentActivity openFromMenu(Fragment fragment, String title) {
        // A bare Activity acts as the caller, so the Intent it is asked to start can be taken from
        // its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleFragmentActivity.start(home, fragment, title);
        return next(home);
    }

    private static SimpleFragmentActivity next(Activity from) {
        // Takes the next started Intent, checks that it targets SimpleFragmentActivity, and builds
        // that activity through a full setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SimpleFragmentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
    }

    /** The url of the web page the last click opened. */
    private static String openedPage(Activity act) {
        // The page address travels to AppletActivity in the url extra.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(AppletActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static String rows(ViewGroup list) {
        // An exact 1080 by 20000 layout lets the list create rows down to that height. The
        // returned text therefore follows row order, which the startsWith checks rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return visibleTexts(list);
    }

    private static List<String> tabs(View tabRow) {
        List<String> titles = new ArrayList<>();
        // The tab row's first child is the strip of tab views, each a TextView carrying its title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabRow).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static View tab(View tabRow, String title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabRow).getChildAt(0);
        // A title that is not found gives indexOf -1, and getChildAt(-1) returns null.
        return strip.getChildAt(tabs(tabRow).indexOf(title));
    }

    private static void search(Activity act, String keyword) {
        EditText field = act.findViewById(R.id.tv_search);
        field.setText(keyword);
        // Fires the search IME action the way the keyboard's search key would, with no real
        // keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The text of the last toast (ToastUtils shows its own view). */}
