/*
 * Tests the foreman features end to end under Robolectric against the live backends: the service
 * pages and city switching, the foreman list and booking dialog, a foreman's profile with comments
 * and projects, the construction sites by city and step, and an owner accepting, rating and
 * delaying project steps. No activity is launched for real; `started` takes the intent a screen
 * recorded, checks its target and the test builds the next activity from it. `shown` lays lists
 * out on a tall screen so their rows exist to read and tap. Backend state is checked afterwards
 * through `secondApi`. Tests set static app fields and the global real-animation switch, which
 * `stopRealAnimations` resets after each test.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvovex.simagepicker.PickerActivity;
import com.elvovex.simagepicker.SImagePicker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kikt.view.CustomRatingBar;
import com.lordenor.buildhome.ui.activitys.AllPingJiaActivity;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.PingJiaActivity;
import com.lordenor.buildhome.ui.activitys.ProjectsActivity;
import com.lordenor.buildhome.ui.activitys.RZGZActivity;
import com.lordenor.buildhome.ui.activitys.WdxjActivity;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.ui.activitys.ZGZS1Activity;
import com.lordenor.buildhome.ui.activitys.ZGZS2Activity;
import com.lordenor.buildhome.ui.activitys.ZGZ_GZLB_Activity;
import com.lordenor.buildhome.ui.activitys.ZXGDActivity;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.ui.fragment.MineFragment;
import com.lordenor.buildhome.ui.fragment.WDXJTab2Fragment;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find a foreman and book him, his profile, the construction sites, a project's acceptance and rating. */
public class ForemanTest extends AppTestCase {

    /**
     * The real-animation switch is global in Robolectric and one test turns it on, so it is turned
     * off after each test to keep later tests on the default.
     */
    @After
    public void stopRealAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void findAForemanAndBookHim() throws Exception {
        loginAs(USER_PHONE);
        // The home screen's city for this user (MainNewFragmentV sets both from the profile).
        MainNewFragmentV.cityNow = "合肥";
        // Set before the activity is built, so its first load of service pictures is for this
        // city.
        MainNewFragmentV.cityNowCode = 108;
        ZGZActivity page = Robolectric.buildActivity(ZGZActivity.class).setup().get();
        TextView remark = page.findViewById(R.id.title1);
        waitUntil("the service pictures of Hefei", () -> "合肥 · 筑家精工施工标准".equals(remark.getText().toString()));
        assertEquals("半包装修 399元/㎡起\n安心全包 899元/㎡起", text(page, R.id.title2));
        TabLayout tabs = page.findViewById(R.id.tabs);
        // The last of the four tabs is checked for its label.
        assertEquals(4, tabs.getTabCount());
        assertEquals("104项标准验收项目", tabs.getTabAt(3).getText().toString());

        page.findViewById(R.id.city).performClick();
        // Switching city here reloads the service pictures for the new city, which the wait below
        // checks.
        pickOpenCity(page, "厦门");
        waitUntil("the service pictures of Xiamen", () -> "厦门 · 筑家精工施工标准".equals(remark.getText().toString()));
        assertEquals("厦门", text(page, R.id.city));

        page.findViewById(R.id.show2).performClick();
        assertEquals(ZGZS2Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Back pressed before the service page's pictures came: they come to a closed page.
        Robolectric.buildActivity(ZGZS2Activity.class).create().destroy();
        ZGZS2Activity peace = Robolectric.buildActivity(ZGZS2Activity.class).setup().get();
        ImageView firstPicture = (ImageView) ((ViewGroup) peace.findViewById(R.id.content)).getChildAt(0);
        waitUntil("the pictures of the page still open", () -> firstPicture.getDrawable() != null);
        page.findViewById(R.id.show1).performClick();
        // The chain goes from the service page to its booking button and then to the foreman list.
        ZGZS1Activity service = Robolectric.buildActivity(ZGZS1Activity.class, started(page, ZGZS1Activity.class)).setup().get();
        service.findViewById(R.id.yyzx).performClick();
        ZGZ_GZLB_Activity list = Robolectric.buildActivity(ZGZ_GZLB_Activity.class, started(service, ZGZ_GZLB_Activity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // Waits for one known foreman, since the rows arrive asynchronously.
        waitUntil("the foremen of Hefei", () -> shown(rows).contains("李志强"));
        String texts = shown(rows);
        assertTrue(texts, texts.contains("王建国") && texts.contains("综合评价:4.3星"));
        // The list must not show this foreman at all.
        assertFalse(texts, texts.contains("陈文斌"));
        // A page shorter than a full page makes the list end with its no-more footer.
        assertTrue("a short page ends the list: " + texts, texts.endsWith("没有更多了\n"));

        // The row's textView4 opens the booking dialog for that foreman, with his name shown at
        // the top.
        row(rows, "李志强").findViewById(R.id.textView4).performClick();
        Dialog book = ShadowDialog.getLatestDialog();
        Spinner region = book.findViewById(R.id.city_);
        // The spinner's adapter is filled asynchronously with the open cities.
        waitUntil("the open cities in the dialog", () -> region.getAdapter() != null);
        assertEquals("李志强", ((TextView) book.findViewById(R.id.bwtj)).getText().toString());
        // The region starts at the current city and the phone at the logged-in user's number.
        assertEquals("合肥", region.getSelectedItem());
        TextView phone = book.findViewById(R.id.phone);
        assertEquals(USER_PHONE, phone.getText().toString());
        submit(book, "请填写姓名");
        ((TextView) book.findViewById(R.id.name)).setText("张先生");
        // A 10-digit number and an 11-digit one with the second prefix are both refused on the
        // client; only the third form is accepted.
        phone.setText("1391234567");
        submit(book, "请输入正确的手机号");
        phone.setText("14612345678");
        submit(book, "请输入正确的手机号");
        phone.setText("13912345678");
        ((TextView) book.findViewById(R.id.name)).setText(" ");
        book.findViewById(R.id.submit).performClick();
        waitUntil("the server's refusal", () -> "请填写姓名".equals(lastToast()));
        // A refusal leaves the dialog and its fields in place.
        assertTrue("a refused booking keeps the form", book.isShowing());
        ((TextView) book.findViewById(R.id.name)).setText("张先生");
        book.findViewById(R.id.submit).performClick();
        waitUntil("the booking", () -> "预约成功".equals(lastToast()));
        // Success closes the dialog and shows an alert with the confirmation message.
        assertFalse(book.isShowing());
        assertEquals("提交成功，工长会在2小时内，联系您!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The list's own booking button opens the dialog with no foreman, so the foreman line is
        // hidden.
        list.findViewById(R.id.yyzx).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.bwtj).getVisibility());
        row(rows, "李志强").performClick();
        started(list, RZGZActivity.class);
        // The profile screen takes the foreman's id through a static field, read here as "202".
        assertEquals("202", RZGZActivity.getUserId_2());
    }

    @Test
    public void foremanProfileShowsRatingCommentsAndProjects() throws Exception {
        loginAs(USER_PHONE);
        // Built directly, without coming from the service page.
        ZGZ_GZLB_Activity list = Robolectric.buildActivity(ZGZ_GZLB_Activity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        waitUntil("the foremen", () -> shown(rows).contains("李志强"));
        row(rows, "李志强").performClick();
        RZGZActivity profile = Robolectric.buildActivity(RZGZActivity.class, started(list, RZGZActivity.class)).setup().get();
        waitUntil("the foreman", () -> "李志强".equals(text(profile, R.id.name)));
        // The profile's labels carry their prefixes, as in the area, years and rating lines.
        assertEquals("服务地区:合肥", text(profile, R.id.area));
        assertEquals("施工经验:8年", text(profile, R.id.year));
        assertEquals("综合评价: 4.3星", text(profile, R.id.startTex));
        RecyclerView grid = profile.findViewById(R.id.mRecyclerView);
        // The first tab lists the comments with the projects under way; the finished project is
        // absent until jgxm is tapped.
        waitUntil("the comments", () -> shown(grid).contains("1条评价"));
        String texts = shown(grid);
        assertTrue(texts, texts.contains("工期比约定提前了一周，细节处理得不错。") && texts.contains("孙先生"));
        assertTrue(texts, texts.contains("合肥 | 轻奢") && texts.contains("89㎡|水电改造"));
        assertFalse(texts, texts.contains("美式"));
        assertEquals("1个项目", text(profile, R.id.more_project));
        // jgxm switches the grid to finished projects.
        profile.findViewById(R.id.jgxm).performClick();
        waitUntil("the finished projects", () -> shown(grid).contains("合肥 | 美式"));
        assertTrue(shown(grid).contains("110㎡|已竣工"));

        // The more-comments link is a view inside the grid, not on the activity.
        grid.findViewById(R.id.more_pingjia).performClick();
        AllPingJiaActivity all = Robolectric.buildActivity(AllPingJiaActivity.class, started(profile, AllPingJiaActivity.class)).setup().get();
        RecyclerView comments = all.findViewById(R.id.mRecyclerView);
        waitUntil("all comments", () -> shown(comments).contains("-- 1条评价 --"));
        texts = shown(comments);
        assertTrue(texts, texts.contains("绿地蓝海 10栋2201") && texts.contains("2020-08-20 10:05"));
        // count_point shows the overall score and textView13 shows another score from the same
        // comment list.
        assertEquals("4.3", ((TextView) comments.findViewById(R.id.count_point)).getText().toString());
        assertEquals("5.0", ((TextView) comments.findViewById(R.id.textView13)).getText().toString());
        ImageView projectPicture = comments.findViewById(R.id.al_image);
        waitUntil("the project's picture beside it", () -> projectPicture.getDrawable() != null);

        profile.findViewById(R.id.more_project).performClick();
        // ProjectsActivity stops its spinner on okhttp's worker thread, as a device allows; Robolectric's own
        // view animations would need a looper there.
        ShadowView.setUseRealViewAnimations(true);
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class, started(profile, ProjectsActivity.class)).setup().get();
        RecyclerView all2 = projects.findViewById(R.id.mRecyclerView);
        waitUntil("his projects under way", () -> shown(all2).contains("合肥 | 轻奢"));
        // Switching to finished projects replaces the list, so the project under way must be gone.
        projects.findViewById(R.id.jgxm).performClick();
        waitUntil("his finished projects", () -> shown(all2).contains("合肥 | 美式"));
        assertFalse(shown(all2).contains("轻奢"));
        row(all2, "合肥 | 美式").performClick();
        started(projects, WdxjActivity.class);
        // The project screen takes its id through a static field.
        assertEquals("1004", WdxjActivity.getHouseProjdecID());

        // A foreman the server doesn't know: the refusal carries no data, and the page stays open.
        AllPingJiaActivity.start(profile, "999", null);
        AllPingJiaActivity unknown = Robolectric.buildActivity(AllPingJiaActivity.class, started(profile, AllPingJiaActivity.class)).setup().get();
        waitUntil("the refusal", () -> "数据解析失败".equals(lastToast()));
        // The failed parse only shows a toast and leaves the screen open.
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void sitesByCityAndStep() {
        // No login is made, so the screen runs as a visitor.
        ZXGDActivity sites = Robolectric.buildActivity(ZXGDActivity.class).setup().get();
        // A visitor (no login) sees the sites of the city picked here.
        sites.findViewById(R.id.city).performClick();
        pickOpenCity(sites, "合肥");
        RecyclerView rows = sites.findViewById(R.id.mRecyclerView);
        // The total label is the count for the chosen city, five sites here.
        waitUntil("the sites of Hefei", () -> "5".equals(text(sites, R.id.total)));
        assertTrue(shown(rows).contains("合肥 | 滨湖世纪城 8栋1502 | 现代简约"));

        sites.findViewById(R.id.showPopup).performClick();
        // The step popup is read through the application shadow's latest popup window.
        PopupWindow steps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String names = visibleTexts(steps.getContentView());
        assertEquals("全部工程\n开工交底\n水电改造\n泥瓦工程\n木作工程\n油漆工程\n竣工验收\n", names);
        // find matches the exact step name in the popup's views.
        find(steps.getContentView(), "水电改造").performClick();
        // Filtering by that step leaves one site and closes the popup.
        waitUntil("the sites at 水电改造", () -> "1".equals(text(sites, R.id.total)));
        String texts = shown(rows);
        assertTrue(texts, texts.contains("合肥 | 蓝光公园华府 3栋1101 | 轻奢") && texts.contains("89㎡ | 水电改造"));
        assertFalse(steps.isShowing());

        // Its steps 3-6 are not begun: the report tab reads them as such.
        row(rows, "89㎡ | 水电改造").performClick();
        WdxjActivity project = Robolectric.buildActivity(WdxjActivity.class, started(sites, WdxjActivity.class)).setup().get();
        // Six steps in the bar and a filled area label mean the project has loaded.
        waitUntil("the step bar", () -> project.getTotalCount() == 6 && !text(project, R.id.area).isEmpty());
        // A visitor gets two tabs; ownProject checks that the owner gets three.
        assertEquals(2, ((TabLayout) project.findViewById(R.id.tabs)).getTabCount());
        String shownPage = visibleTexts(project.getWindow().getDecorView());
        assertTrue(shownPage, shownPage.contains("蓝光公园华府 3栋1101") && shownPage.contains("89㎡ | 轻奢 | 合肥"));
        assertTrue(shownPage, shownPage.contains("水电改造完成，等待业主验收"));
    }

    @Test
    public void ownerAcceptsTheLastStepAndRatesTheForeman() throws Exception {
        loginAs(DESIGNER_PHONE);
        // This account's own project is 1002, as ownProject waits for the Mine tab to report.
        WdxjActivity project = ownProject("1002");
        // Card 0 is the latest step, here the final one awaiting acceptance.
        View top = acceptanceCards(project).getChildAt(0);
        assertEquals("竣工验收", ((TextView) top.findViewById(R.id.reportStatusStr)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.yanchi).getVisibility());
        // queren opens a confirm dialog, and its submit accepts the step.
        top.findViewById(R.id.queren).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitUntil("the acceptance", () -> "验收成功".equals(lastToast()));
        assertEquals("已验收", ((TextView) top.findViewById(R.id.queren)).getText().toString());
        assertEquals(View.GONE, top.findViewById(R.id.yanchi).getVisibility());
        // The backend marks the accepted step with state "1".
        assertEquals("1", step("1002", "6").get("state").getAsString());

        // After acceptance, the latest dialog is the invitation to rate.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(invite.getWindow().getDecorView()).contains("邀请评价"));
        assertEquals(View.VISIBLE, top.findViewById(R.id.pingjia).getVisibility());
        invite.findViewById(R.id.submit).performClick();
        PingJiaActivity rate = Robolectric.buildActivity(PingJiaActivity.class, started(project, PingJiaActivity.class)).setup().get();
        // A suffix from the clock lets this run's comment be told apart from earlier runs'
        // comments on the same foreman.
        String title = "验收顺利，师傅很用心" + System.nanoTime() % 100000;
        ((EditText) rate.findViewById(R.id.input)).setText(title);
        // What a tap on the stars sets, in half-star units.
        ((CustomRatingBar) rate.findViewById(R.id.rb)).setStars(8);
        ((CustomRatingBar) rate.findViewById(R.id.rb1)).setStars(10);
        ((CustomRatingBar) rate.findViewById(R.id.rb2)).setStars(7);
        // The head view opens the picker for the comment's photos.
        rate.findViewById(R.id.head).performClick();
        Intent picker = started(rate, PickerActivity.class);
        // Different widths make the two PNGs differ in bytes, so each download matches one file.
        File one = photo(rate, "site1.png", 60), two = photo(rate, "site2.png", 80);
        // The picker's gallery has no photos under Robolectric: hand back what it returns for two chosen files.
        shadowOf(rate).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                SImagePicker.EXTRA_RESULT_SELECTION, new ArrayList<>(Arrays.asList(one.getPath(), two.getPath()))));
        // tv_right submits the rating with its photos.
        rate.findViewById(R.id.tv_right).performClick();
        waitUntil("the rating", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "评价成功，感谢您的反馈".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The alert's positive button closes the rating screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rate.isFinishing());
        // The step card now shows its rated label.
        assertEquals("已评价", ((TextView) top.findViewById(R.id.pingjia)).getText().toString());

        JsonObject stored = null;
        // Searches the foreman's first comment page for the title; a later match overwrites an
        // earlier one.
        for (JsonElement c : secondApi("GetForemanHouseProjectCommentPageList", "userId", "201", "pageIndex", "1")
                .getAsJsonObject("data").getAsJsonArray("houseProjectComment")) {
            if (title.equals(c.getAsJsonObject().get("title").getAsString())) {
                stored = c.getAsJsonObject();
            }
        }
        assertNotNull(stored);
        // The stars are stored halved and rounded up: 8 gives 4, 10 gives 5, and 7 (3.5 stars)
        // gives 4.
        assertEquals("4|5|4", stored.get("subCommStar1").getAsString() + "|" + stored.get("subCommStar2").getAsString()
                + "|" + stored.get("subCommStar3").getAsString());
        // The uploads run side by side, so the pictures are kept in the order they finished.
        Set<String> pictures = new HashSet<>();
        // Each picture is downloaded and kept as Arrays.toString, because byte arrays compare by
        // identity in a set.
        for (JsonElement pic : stored.getAsJsonArray("commentPicList")) {
            pictures.add(Arrays.toString(get(pic.getAsJsonObject().get("picture").getAsString())));
        }
        assertEquals(new HashSet<>(Arrays.asList(Arrays.toString(Files.readAllBytes(one.toPath())),
                Arrays.toString(Files.readAllBytes(two.toPath())))), pictures);

        // The project's head image opens the foreman's profile, where the new comment must show.
        project.findViewById(R.id.headImageView).performClick();
        RZGZActivity profile = Robolectric.buildActivity(RZGZActivity.class, started(project, RZGZActivity.class)).setup().get();
        RecyclerView grid = profile.findViewById(R.id.mRecyclerView);
        waitUntil("the new comment on the foreman's profile", () -> shown(grid).contains(title));
    }

    @Test
    public void ownerDelaysAStep() throws Exception {
        // The owner of project 1008 signs up with the phone the project carries.
        String owner = "13955520008";
        // Registers the owner's phone so the login below works.
        post("/api/Users/UserRegister", "phone", owner, "password", Md5Util.Md5(PASSWORD + "zhujia"));
        loginAs(owner);
        WdxjActivity project = ownProject("1008");
        LinearLayout cards = acceptanceCards(project);
        assertEquals("steps after the one awaiting acceptance are not shown", 1, cards.getChildCount());
        View first = cards.getChildAt(0);
        assertEquals("开工交底", ((TextView) first.findViewById(R.id.reportStatusStr)).getText().toString());
        // yanchi opens a list of reasons; tapping one stores its text as the submit button's tag.
        first.findViewById(R.id.yanchi).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.phone).performClick();
        assertEquals("施工质量不达标", reasons.findViewById(R.id.submit).getTag());
        reasons.findViewById(R.id.submit).performClick();
        waitUntil("the delay", () -> "已提交延迟验收".equals(lastToast()));
        // After a delay the card shows the refused label and hides both the delay and rating
        // buttons.
        assertEquals("拒收状态", ((TextView) first.findViewById(R.id.queren)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.yanchi).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.pingjia).getVisibility());
        // The backend keeps the delayed step at state "0".
        assertEquals("0", step("1008", "1").get("state").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** The logged-in owner's project, opened as the Mine tab's "我的房屋" row opens it, with its report tab loaded. */
    private static WdxjActivity ownProject(String id) {
        // The Mine tab loads the user's project id into MineFragment's static field; the row tap
        // then opens that project.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil("the user's project", () -> id.equals(MineFragment.hProjectId));
        main.findViewById(R.id.mine_layout_wdxj).performClick();
        WdxjActivity project = Robolectric.buildActivity(WdxjActivity.class, started(main, WdxjActivity.class)).setup().get();
        // An owner gets three tabs, one more than a visitor.
        assertEquals(3, ((TabLayout) project.findViewById(R.id.tabs)).getTabCount());
        waitUntil("the project and its step bar", () -> project.getTotalCount() == 6 && !text(project, R.id.area).isEmpty());
        return project;
    }

    /** Opens the acceptance tab and returns its step cards, once loaded (the latest step on top). */
    private static LinearLayout acceptanceCards(WdxjActivity project) {
        ((TabLayout) project.findViewById(R.id.tabs)).getTabAt(2).select();
        // A one-element array lets the lambda hand the fragment out.
        Fragment[] tab = new Fragment[1];
        waitUntil("the acceptance tab", () -> {
            for (Fragment f : project.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose view exists can be searched for cards.
                if (f instanceof WDXJTab2Fragment && f.getView() != null) {
                    tab[0] = f;
                }
            }
            // Cards are the children of the underline layout; one or more means the tab has
            // loaded.
            return tab[0] != null && ((LinearLayout) tab[0].getView().findViewById(R.id.underline)).getChildCount() > 0;
        });
        return tab[0].getView().findViewById(R.id.underline);
    }

    /** CitiesActivity (type 3) as the tap started it: a tap on an open city there broadcasts the choice. */
    private static void pickOpenCity(Activity from, String name) {
        // Checks that the screen was started with TYPE 3, the mode named in the comment above.
        Intent intent = started(from, CitiesActivity.class);
        assertEquals(3, intent.getIntExtra("TYPE", 0));
        // Location is granted before the city screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, intent).setup().get();
        RecyclerView list = cities.findViewById(R.id.mRecyclerView);
        AdapterView<?>[] grid = new AdapterView[1];
        waitUntil("the open cities", () -> {
            // The grid of open cities sits in a row of the recycler, so the list is laid out on
            // each try until that grid has three entries.
            shown(list);
            grid[0] = list.findViewById(R.id.myGridView);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 3;
        });
        // Clicks each item whose texts contain the name, matching by containment rather than
        // equality.
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++) {
            if (visibleTexts(grid[0].getAdapter().getView(i, null, grid[0])).contains(name)) {
                grid[0].performItemClick(null, i, 0);
            }
        }
        // A pick finishes the city screen, which confirms the click was taken.
        assertTrue(cities.isFinishing());
        idle();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes that
        // intent off the queue.
        waitUntil(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void submit(Dialog book, String toast) {
        // Checks the client-side refusal at once, with the dialog still open.
        book.findViewById(R.id.submit).performClick();
        assertEquals(toast, lastToast());
        assertTrue(book.isShowing());
    }

    /** The text of the latest toast (ToastUtils shows its own view). */
    private static String text(Activity a, int id) {
        // Returns the text of the TextView with this id on the activity; another view type fails
        // the cast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a tall screen and returns the texts its rows show. */
    private static String shown(RecyclerView list) {
        // Exact 1080×8000 measure and layout make the RecyclerView bind as many rows as fit in
        // 8000 px; rows past that are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return visibleTexts(list);
    }

    /** The row of the list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Lays out first, so the children scanned are the rows bound now.
        shown(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no bound row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given one exactly, or
     * null when none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Writes a width×40 PNG in the activity's files dir and returns the file.
     */
    private static File photo(Activity a, String name, int width) throws Exception {
        File file = new File(a.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The step as the backend keeps it (GetProjectStepInfo). */
    private static JsonObject step(String projectId, String stepId) throws Exception {
        // Compares step ids as strings and fails when the project has no such step.
        for (JsonElement s : secondApi("GetProjectStepInfo", "hProjectId", projectId).getAsJsonObject("data").getAsJsonArray("stepInfo")) {
            if (stepId.equals(s.getAsJsonObject().get("stepId").getAsString())) {
                return s.getAsJsonObject();
            }
        }
        throw new AssertionError("no step " + stepId);
    }

    /** Calls the second API directly, as the app does: a JSON body of strings. */
    private static JsonObject secondApi(String action, String... keyValues) throws Exception {
        // Arguments pair up as key then value, so an odd count throws at keyValues[i + 1].
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        // Writing a body makes HttpURLConnection send a POST, with the action passed in the query
        // string.
        HttpURLConnection c = (HttpURLConnection) new URL(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The reply is parsed as UTF-8 JSON; an HTTP error status makes getInputStream throw
        // instead.
        return new JsonParser().parse(new String(read(c.getInputStream()), "UTF-8")).getAsJsonObject();
    }

    private static byte[] get(String url) throws Exception {
        // Fetches the whole body of a URL as bytes.
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads 4 KB chunks until the stream reports its end.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
