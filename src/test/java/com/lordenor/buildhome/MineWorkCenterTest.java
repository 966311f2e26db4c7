/*
 * Tests the Mine tab of MainActivity, the designer's work center and the QR login of a web page,
 * against the test backend. Most tests log a user in, open main on its Mine tab with mine, and
 * reach views through mineView and grid. grid first lays out the whole window, so the GridView has
 * child views, and clickItem taps an item by the first line of its text. Expected data is read
 * from the backend through post, stored or secondApi and compared with what the screens show.
 * MineFragment.hProjectId is a static shared across tests, so the test that depends on it resets
 * it first.
 */
package com.lordenor.buildhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.activitys.CaseDraftsAvtivity;
import com.lordenor.buildhome.ui.activitys.CaseMainActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.ScanActivity;
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.ui.activitys.WdxjActivity;
import com.lordenor.buildhome.ui.activitys.WorkCenterActivity;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.ui.fragment.MainDXBDFragment;
import com.lordenor.buildhome.ui.fragment.MainXTTJFragment;
import com.lordenor.buildhome.ui.fragment.MineFragment;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;
import com.lordenor.buildhome.webLib.activity.AppletActivity;
import com.ycbjie.ycreddotviewlib.YCRedDotView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the designer's work center and the QR web login. */
public class MineWorkCenterTest extends AppTestCase {

    @Test
    public void mineShowsTheProfileByUserTypeAndReloadsAfterTheProfilePage() throws Exception {
        // A freshly registered user, so the profile starts from a known state.
        UserModel user = newUser();
        String nickName = user.nickName;
        user.nickName = ""; // so the backend's answer shows when it has arrived
        MainActivity main = mine();
        View mine = mineView(main);
        TextView name = mine.findViewById(R.id.name);
        waitUntil("the profile", () -> name.getText().length() > 0);
        assertEquals(nickName, name.getText().toString());
        // An ordinary user sees three grid items, given one label per line in the expected string.
        assertEquals("我的房屋\n关注\n收藏\n", visibleTexts(grid(main)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_layout_cwsjs).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_layout_wdzy).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.user_layout_bottom).getVisibility());

        // The profile page saves a new name; back on the tab, the profile comes again from the backend.
        mine.findViewById(R.id.head_icon).performClick();
        // The head icon opens the profile web page for a result.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertPage(edit.intent, "/pages/person/changeMessage");
        // The new name is saved on the backend directly. RESULT_OK then makes the tab load the
        // profile again and show it.
        post("/api/Users/UpdateUserInfo", "token", user.token, "nickName", "新名字" + user.phone);
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitUntil("the new name", () -> name.getText().toString().equals("新名字" + user.phone));

        // A designer whose stored profile predates his approval: the refresh brings fans, score, the
        // designer grid and "我的主页".
        UserModel approved = loginAs(DESIGNER_PHONE);
        // With userType 0 on the stored copy, the designer grid can only come from the refreshed
        // profile.
        approved.userType = 0;
        App.getInstance().setLoginUser(approved);
        MainActivity designer = mine();
        View dv = mineView(designer);
        // The stored copy still yields the ordinary grid, so the test waits until the backend's
        // answer has replaced it.
        waitUntil("the designer grid", () -> visibleTexts(grid(designer)).startsWith("案例"));
        // The same profile call gives the expected fan count and score.
        JsonObject model = post("/api/Users/GetUserCenterData", "token", App.getInstance().getToken())
                .getAsJsonObject("data").getAsJsonObject("model");
        assertEquals("粉丝 " + model.get("fansNum").getAsString(), ((TextView) dv.findViewById(R.id.user_fs)).getText().toString());
        assertEquals("积分 " + model.get("score").getAsString(), ((TextView) dv.findViewById(R.id.user_jf)).getText().toString());
        // A designer sees seven grid items, in this order.
        assertEquals("案例\n图片\n文章\n草稿箱\n关注\n收藏\n工作台\n", visibleTexts(grid(designer)));
        assertEquals(View.VISIBLE, dv.findViewById(R.id.mine_layout_wdzy).getVisibility());
        assertEquals(View.GONE, dv.findViewById(R.id.mine_layout_cwsjs).getVisibility());
    }

    @Test
    public void mineItemsAndRowsOpenTheirScreensAndPages() throws Exception {
        loginAs(DESIGNER_PHONE);
        MainActivity main = mine();
        // Each grid item starts its screen or web page from main. getNextStartedActivity takes
        // them one at a time.
        clickItem(main, "工作台");
        assertEquals(WorkCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickItem(main, "草稿箱");
        assertEquals(CaseDraftsAvtivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickItem(main, "收藏");
        assertPage(shadowOf(main).getNextStartedActivity(), "/pages/person/myCollect");
        // Rows outside the grid are clicked directly on the fragment's view.
        mineView(main).findViewById(R.id.mine_layout_yjfk).performClick();
        assertPage(shadowOf(main).getNextStartedActivity(), "/pages/person/feedback");
        mineView(main).findViewById(R.id.mine_layout_wdzy).performClick();
        // The homepage row is started for a result, with request code 99.
        ShadowActivity.IntentForResult home = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, home.requestCode);
        assertPage(home.intent, "/pages/designer/designerDetail");
    }

    @Test
    public void mineSharesTheApp() throws Exception {
        loginAs(USER_PHONE);
        MainActivity main = mine();
        Fragment mine = fragment(main, MineFragment.class);
        // shareModel is private and read by reflection. The share tap is made only once the
        // fragment has set it.
        Field share = MineFragment.class.getDeclaredField("shareModel");
        share.setAccessible(true);
        waitUntil("the share info", () -> {
            // Field.get throws a checked exception, which is wrapped so that it fits the condition
            // lambda.
            try {
                return share.get(mine) != null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        mineView(main).findViewById(R.id.mine_layout_share).performClick();
        idle();
        // After idling, the share reports its success in a toast.
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myHouseOpensTheOwnProjectOrLeadsToTheForemen() throws Exception {
        MineFragment.hProjectId = "-1"; // as at a fresh start: the static outlives earlier tests in this JVM
        // The profile's answer stores the user again: it must be in before the next user logs in.
        loginAs(USER_PHONE).nickName = "";
        MainActivity main = mine();
        TextView name = mineView(main).findViewById(R.id.name);
        // 1001 is the backend's project for USER_PHONE. Waiting for the name as well makes the
        // profile's store of this user finish before the next user logs in.
        waitUntil("the user's project and profile", () -> "1001".equals(MineFragment.hProjectId) && name.getText().length() > 0);
        clickItem(main, "我的房屋");
        assertEquals(WdxjActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // WdxjActivity reads the project id the tab kept.
        assertEquals("1001", WdxjActivity.getHouseProjdecID());

        newUser();
        MainActivity other = mine();
        // A new user has no project, so the static falls back to -1.
        waitUntil("no project", () -> "-1".equals(MineFragment.hProjectId));
        mineView(other).findViewById(R.id.mine_layout_wdxj).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您目前还未创建房屋信息。", shadowOf(dialog).getMessage().toString());
        // Confirming the no-house dialog leads to ZGZActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ZGZActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myHouseBadgeCountsTheStepsAwaitingAcceptance() throws Exception {
        // The stored profile lacks the name, so the backend's answer shows when it has arrived.
        loginAs(USER_PHONE).nickName = "";
        MainActivity main = mine();
        TextView name = mineView(main).findViewById(R.id.name);
        waitUntil("the profile", () -> name.getText().length() > 0);
        // The count is fetched when the tab is shown again.
        main.findViewById(R.id.main_tab_home).performClick();
        idle();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The expected count comes from the same second-API call, with state 99 and hProjectId -1
        // for this phone.
        String count = secondApi("GetMasterProjectStepStateCount",
                "{\"hProjectId\":\"-1\",\"masterMobile\":\"" + USER_PHONE + "\",\"state\":\"99\"}")
                .getAsJsonObject("data").get("allcount").getAsString();
        // The badge sits somewhere inside the first grid item and is found by badge's depth-first
        // search.
        YCRedDotView badge = badge(grid(main).getChildAt(0));
        waitUntil("the badge", () -> badge.getText().toString().equals(count));
        // A count of "0" hides the badge, and any other count shows it.
        assertEquals("0".equals(count) ? View.GONE : View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void workCenterListsRequirementsAndDesignFormsAndOpensThemRead() throws Exception {
        // nanoTime makes the name unique, so this form can be told apart from forms sent in
        // earlier tests.
        String realName = "王" + System.nanoTime();
        // The form is sent as the ordinary user (token-user-1), and its sid is kept for the later
        // lookup.
        String form = post("/api/v2/Form/EditDesignForm", "token", "token-user-1", "realName", realName, "phone", USER_PHONE,
                "cityId", "108", "cityName", "合肥", "houseClassSid", "3", "areaClassSid", "3", "styleClassSid", "1",
                "priceClassSid", "3", "houseStatusClassSid", "1", "petClassSid", "1", "permanentClassSid", "3", "remark", "多些收纳")
                .getAsJsonObject("data").get("sid").getAsString();
        loginAs(DESIGNER_PHONE);
        MainActivity main = mine();
        clickItem(main, "工作台");
        // The work center is built from the intent that main started.
        WorkCenterActivity center = Robolectric.buildActivity(WorkCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Requirements sent to this designer, newest first; a tap marks it read and opens its page.
        RecyclerView requirements = list(center, MainDXBDFragment.class);
        // REQ_2 is the newer of the backend's two requirements, so it heads the list.
        assertEquals("芜湖·新中式", ((TextView) requirements.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("预算·30万以上", ((TextView) requirements.getChildAt(0).findViewById(R.id.textView3)).getText().toString());
        assertEquals(2, requirements.getAdapter().getItemCount());
        // A tap opens the requirement's web page with its sid in the query.
        requirements.getChildAt(0).performClick();
        assertPage(shadowOf(center).getNextStartedActivity(), "/pages/person/designerMyNeed?sid=REQ_2");
        waitUntil("the requirement read", () -> "已查看".equals(status(requirements)));
        // The read mark must also be stored: the backend's own list now shows isRead 1 for that
        // sid.
        assertEquals(1, stored("GetRequirementList", "REQ_2").get("isRead").getAsInt());

        // Design forms: the new one first and unread; a tap marks it read and opens it read-only.
        RecyclerView forms = list(center, MainXTTJFragment.class);
        // The new form comes first and still shows the unread mark.
        assertEquals("查看", status(forms));
        forms.getChildAt(0).performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(SimpleFragmentActivity.class.getName(), open.getComponent().getClassName());
        // The row opens SimpleFragmentActivity with the form as a CaseModel whose name is the real
        // name sent above.
        assertEquals(realName, ((CaseModel) open.getSerializableExtra("EDIT_MODEL_KEY")).name);
        waitUntil("the form read", () -> "已查看".equals(status(forms)));
        assertEquals(1, stored("GetDesignFormList", form).get("isRead").getAsInt());

        SimpleFragmentActivity detail = Robolectric.buildActivity(SimpleFragmentActivity.class, open).setup().get();
        EditText nameInput = detail.findViewById(R.id.name_input);
        waitUntil("the form shown", () -> nameInput.getText().toString().equals(realName));
        // Opened read-only: tv_bwtj is hidden and the name field cannot take focus.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_bwtj).getVisibility());
        assertFalse(nameInput.isFocusable());
    }

    @Test
    public void scanningAWebLoginCodeLogsTheWebPageIn() throws Exception {
        loginAs(DESIGNER_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_publish).performClick();
        CaseMainActivity publish = Robolectric.buildActivity(CaseMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.scan_image_layout).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();

        // The camera is the device's: the test hands the scanner the codes it would decode.
        scan.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
        // Empty code text is refused with the invalid-QR toast, and the scanner stays open.
        waitUntil("the refusal", () -> "二维码无效".equals(lastToast()));
        assertFalse(scan.isFinishing());
        // A fresh code each run. The web login finishing the scanner marks success.
        scan.handleDecode(new Result("web-" + System.nanoTime(), null, null, BarcodeFormat.QR_CODE), null);
        waitUntil("the web login", scan::isFinishing);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
    }

    /** The text of the latest toast (ToastUtils shows its own view). */
    private static UserModel newUser() throws Exception {
        // Builds an 11-digit phone from 136 and eight digits of the microsecond clock. For
        // example, nanoTime 123456789012345 gives 123456789012 microseconds, 56789012 after the
        // modulo, and so 13656789012. The account is registered with the shared PASSWORD and then
        // logged in.
        String phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("/api/Users/UserRegister", "phone", phone, "password", Md5Util.Md5(PASSWORD + "zhujia"));
        return loginAs(phone);
    }

    /** The main screen on its Mine tab. */
    private static MainActivity mine() {
        // A new MainActivity on each call. The tab tap plus idle let MineFragment be added and
        // shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        return main;
    }

    /**
     * Returns the first attached fragment of the class, or throws an AssertionError.
     */
    private static Fragment fragment(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View mineView(MainActivity main) {
        return fragment(main, MineFragment.class).getView();
    }

    private static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Lays out the whole window at 1080 by 1920, so the lists and grids inside it have their
        // child views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static GridView grid(MainActivity main) {
        layout(main);
        return mineView(main).findViewById(R.id.myGridView);
    }

    private static void clickItem(MainActivity main, String name) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each item's visible texts start with its label and a line break, so a name matches
            // only the item whose first line is exactly that label.
            if (visibleTexts(grid.getChildAt(i)).startsWith(name + "\n")) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
                return;
            }
        }
        fail("no grid item " + name);
    }

    private static YCRedDotView badge(View v) {
        // Depth-first: returns the first YCRedDotView in v or its descendants, or null if there is
        // none.
        if (v instanceof YCRedDotView) {
            return (YCRedDotView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                YCRedDotView b = badge(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void assertPage(Intent intent, String path) {
        assertEquals(AppletActivity.class.getName(), intent.getComponent().getClassName());
        // Web pages open in AppletActivity, with the site root from WebConstants plus the path in
        // the "url" extra.
        assertEquals(WebConstants.BuildHome() + path, intent.getStringExtra("url"));
    }

    /** The work-center page's list, once its first page has arrived and is laid out. */
    private static RecyclerView list(WorkCenterActivity center, Class<?> page) {
        // A one-element array, so the lambda can hand the list out.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(page.getSimpleName(), () -> {
            // Laid out again on every check, since rows appear only after the data arrives and a
            // layout pass has run.
            layout(center);
            for (Fragment f : center.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.mRecyclerView);
                }
            }
            // Done once the page's fragment has a view and its list has at least one row.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The "查看"/"已查看" mark of the first row. */
    private static String status(RecyclerView list) {
        // Reads textView4 of the first row, where the read mark is shown.
        return ((TextView) list.getChildAt(0).findViewById(R.id.textView4)).getText().toString();
    }

    /** The row with this sid as the backend lists it to the designer now. */
    private static JsonObject stored(String call, String sid) throws Exception {
        // pageSize 1000 returns the whole list in one page, as the logged-in designer's token sees
        // it.
        for (JsonElement e : post("/api/v2/Form/" + call, "token", App.getInstance().getToken(), "cmd", "0",
                "pageIndex", "1", "pageSize", "1000").getAsJsonObject("data").getAsJsonArray("list")) {
            if (sid.equals(e.getAsJsonObject().get("sid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + sid);
    }

    /** Calls the second API as the app does (a JSON body). */
    private static JsonObject secondApi(String action, String json) throws Exception {
        // The second API takes the action in the query string and the arguments as a JSON request
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        return new JsonParser().parse(buf.toString("UTF-8")).getAsJsonObject();
    }
}
