/*
 * Tests the pages' JavaScript bridge without loading anything into a WebView. call and prompt
 * invoke the chrome client's onJsPrompt with an action and JSON arguments, and Answer reads
 * whether the bridge confirmed, refused or is still waiting. Each test then checks the URL the
 * shadow WebView last loaded and the JavaScript it last evaluated. Pages are AppletActivity
 * instances built from Intents recorded by AppletHandler.navigateTo or by bridge actions, and
 * results from child pages are delivered by hand with receiveResult. The tests cover navigation,
 * user data and storage, backend requests, share and chat, photo picking and saving, and choosing
 * a city.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvovex.simagepicker.SImagePicker;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.LoginActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.utils.TokenSpUtil;
import com.lordenor.buildhome.webLib.activity.AppletActivity;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.view.HQWebView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages and their bridge. A WebView loads nothing here, so each test calls the bridge as a
 * page's prompt(action, JSON) would and checks the page asked for and the JS sent back.
 */
public class WebBridgeTest extends AppTestCase {

    @Test
    public void followTabOpensPagesThatCloseWithAResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView followTab = main.findViewById(R.id.main_tab_follow);
        assertEquals("关注", followTab.getText().toString());
        followTab.performClick();
        idle();
        HQWebView follow = main.findViewById(R.id.HQWebView);
        // The follow tab loads its page into the HQWebView embedded in the main screen, not into a
        // separate activity.
        assertEquals(WebConstants.getUrl("/pages/follow/followV2"), shadowOf(follow).getLastLoadedUrl());

        // the follow page opens a case: its url resolves against the page
        assertEquals("", prompt(follow, "navigateTo", "{\"url\":\"../case/caseDetail?sid=C1\"}"));
        // navigateTo answers "" at once and starts the page through the main screen, whose shadow
        // records the Intent.
        Intent toCase = shadowOf(main).getNextStartedActivity();
        AppletActivity casePage = Robolectric.buildActivity(AppletActivity.class, toCase).setup().get();
        // "../case/caseDetail?sid=C1" resolved against /pages/follow/followV2 gives
        // /pages/case/caseDetail?sid=C1.
        assertEquals(WebConstants.getUrl("/pages/case/caseDetail?sid=C1"), loaded(casePage));
        assertEquals(View.VISIBLE, casePage.findViewById(R.id.ll_layout).getVisibility());
        assertEquals("opened without hideAppBtn, the page shows its close button",
                View.VISIBLE, casePage.findViewById(R.id.ll_close).getVisibility());
        // "../../pages/case/caseDetail?sid=C2" climbs to the root and comes back down, so it
        // resolves to the same form, /pages/case/caseDetail?sid=C2.
        prompt(follow, "navigateTo", "{\"url\":\"../../pages/case/caseDetail?sid=C2\"}");
        AppletActivity fromRoot = Robolectric.buildActivity(AppletActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(WebConstants.getUrl("/pages/case/caseDetail?sid=C2"), loaded(fromRoot));

        // type 2: the comment page opens for a result, without a title bar, and gets its data when loaded
        prompt(casePage.getWebView(), "navigateTo",
                "{\"url\":\"./caseComment?sid=C1\",\"type\":2,\"hideTitleBar\":true,\"data\":\"{\\\"sid\\\":\\\"C1\\\"}\"}");
        // Type 2 starts the page for a result with request code 99; the same Intent is later used
        // to deliver that result.
        ShadowActivity.IntentForResult toComment = shadowOf(casePage).getNextStartedActivityForResult();
        assertEquals(99, toComment.requestCode);
        AppletActivity comment = Robolectric.buildActivity(AppletActivity.class, toComment.intent).setup().get();
        assertEquals(WebConstants.getUrl("/pages/case/caseComment?sid=C1"), loaded(comment));
        // hideTitleBar true hides the ll_layout bar that the case page showed.
        assertEquals(View.GONE, comment.findViewById(R.id.ll_layout).getVisibility());
        // the page has loaded (a device's WebView tells its client so)
        shadowOf(comment.getWebView()).getWebViewClient().onPageFinished(comment.getWebView(), loaded(comment));
        // On load, the page's "data" string is passed to doInitData wrapped in an object under the
        // key "data".
        assertEquals("window.hqevn.doInitData({\"data\":\"{\\\"sid\\\":\\\"C1\\\"}\"})", lastJs(comment));

        // navigateBack asks the page's doConfirm: a cancel keeps it open, data closes it with that result
        prompt(comment.getWebView(), "navigateBack", "{}");
        // navigateBack closes nothing by itself; it evaluates doConfirm and acts on the value the
        // page's callback returns.
        assertEquals("window.hqevn.doConfirm('back')", lastJs(comment));
        shadowOf(comment.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"cancel\":true}");
        assertFalse(comment.isFinishing());
        prompt(comment.getWebView(), "navigateBack", "{}");
        // "undefined" is not JSON, so it is handled like a cancel.
        shadowOf(comment.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("undefined");
        assertFalse("an answer that is not JSON keeps the page open", comment.isFinishing());
        prompt(comment.getWebView(), "navigateBack", "{}");
        // A data answer with cancel false finishes the page with RESULT_OK and carries the data in
        // the result Intent.
        shadowOf(comment.getWebView()).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"data\":\"已评论\",\"cancel\":false}");
        assertTrue(comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        shadowOf(casePage).receiveResult(toComment.intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        // The caller hands the returned data to onSuccess as a JSON string literal.
        assertEquals("window.hqevn.onSuccess(\"已评论\")", lastJs(casePage));

        // turnHome: the main screen, every page closed
        prompt(casePage.getWebView(), "turnHome", "{}");
        // turnHome starts the main screen and finishes the page it was called from.
        assertEquals(MainActivity.class.getName(), shadowOf(casePage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(casePage.isFinishing());
    }

    @Test
    public void storageAndUser() throws Exception {
        UserModel user = loginAs(USER_PHONE);
        AppletActivity page = open("/pages/person/changeMessage");
        HQWebView web = page.getWebView();

        // getUser answers synchronously with the logged-in user as JSON.
        JSONObject stored = JSON.parseObject(prompt(web, "getUser", "{}"));
        assertEquals(user.token, stored.getString("token"));
        assertEquals(user.nickName, stored.getString("nickName"));
        // setUser writes straight into App's login user, so the next getUser reflects the change.
        prompt(web, "setUser", "{\"headPic\":\"h.png\",\"bannerPic\":\"b.png\",\"nickName\":\"新名字\",\"cityId\":5,\"sex\":1,\"cityName\":\"杭州\"}");
        assertEquals("新名字", App.getInstance().getLoginUser().nickName);
        assertEquals(5, App.getInstance().getLoginUser().cityId);
        assertEquals("新名字", JSON.parseObject(prompt(web, "getUser", "{}")).getString("nickName"));
        // The key requirementNum lands on the login user's field, which the assertion reads.
        prompt(web, "setStorage", "{\"key\":\"requirementNum\",\"data\":3}");
        assertEquals(3, App.getInstance().getLoginUser().requirementNum);

        // A missing key answers "{}"; a stored value comes back wrapped under "data", whether it
        // is an object or a string.
        assertEquals("{}", prompt(web, "getStorage", "{\"key\":\"draft\"}"));
        prompt(web, "setStorage", "{\"key\":\"draft\",\"data\":{\"title\":\"草稿\"},\"temp\":false}");
        assertEquals("草稿", JSON.parseObject(prompt(web, "getStorage", "{\"key\":\"draft\"}"))
                .getJSONObject("data").getString("title"));
        prompt(web, "removeStorage", "{\"key\":\"draft\"}");
        assertEquals("{}", prompt(web, "getStorage", "{\"key\":\"draft\"}"));
        // Arguments that are not JSON make the bridge cancel the prompt, which value() reports as
        // null.
        assertNull("args that are not JSON are refused", prompt(web, "getStorage", "draft"));
        prompt(web, "setStorage", "{\"key\":\"city\",\"data\":\"杭州\"}");
        assertEquals("杭州", JSON.parseObject(prompt(web, "getStorage", "{\"key\":\"city\"}")).getString("data"));
        assertNull("an unknown action is refused", prompt(web, "noSuchAction", "{}"));
        Answer foreign = new Answer();
        // The page URL passed is on another host, and the bridge cancels the prompt for it.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://pages.elsewhere.example/a", "getUser", "{}", foreign.result);
        assertNull("a page of another site is refused", foreign.value());
        // Unlike a non-JSON argument, an empty argument to setUser is confirmed with no text.
        assertEquals("", prompt(web, "setUser", ""));

        prompt(web, "showToast", "{\"title\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // call is used instead of prompt because showModal answers only after a dialog button is
        // pressed; until then done stays false.
        Answer modal = call(web, "showModal", "{\"title\":\"提示\",\"content\":\"确定删除吗？\"}");
        assertFalse(modal.done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button answers the pending prompt with cancel true.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Boolean.TRUE, JSON.parseObject(modal.value()).getBoolean("cancel"));

        // logout starts the login screen with JUMP true, finishes the page, and clears both the
        // login and the saved token.
        prompt(web, "logout", "{}");
        Intent toLogin = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("JUMP", false));
        assertTrue(page.isFinishing());
        assertFalse(App.getInstance().isLogin());
        assertNull(TokenSpUtil.getUserToken(App.getInstance()));
    }

    @Test
    public void requestGoesToTheBackendAndAnswersThePage() throws Exception {
        UserModel user = loginAs(USER_PHONE);
        AppletActivity page = open("/pages/person/myScore");
        HQWebView web = page.getWebView();

        // The request's "data" is itself a JSON string holding the token. The answer arrives later
        // through request_success, so the test polls the last evaluated JavaScript.
        prompt(web, "request", "{\"url\":\"/api/Users/GetUserCenterData\",\"method\":\"POST\",\"data\":\"{\\\"token\\\":\\\"" + user.token + "\\\"}\"}");
        waitUntil("request_success", () -> lastJs(page).startsWith("window.hqevn.request_success("));
        String js = lastJs(page);
        // The text between the first '(' and the last ')' is the callback's argument; its "data"
        // field holds the backend body.
        JSONObject reply = JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
        assertEquals(200, reply.getIntValue("code"));
        assertTrue(js, js.contains(user.nickName));

        prompt(web, "request", "{\"url\":\"/api/Nothing/Here\",\"method\":\"GET\",\"data\":\"{}\"}");
        // An unknown path is answered through request_fail, with 404 in the text.
        waitUntil("request_fail", () -> lastJs(page).startsWith("window.hqevn.request_fail("));
        assertTrue(lastJs(page), lastJs(page).contains("404"));

        // With an empty image, share completes and shows its success toast once the looper is
        // idled.
        prompt(web, "share", "{\"title\":\"我的积分\",\"contents\":\"来看看\",\"image\":\"\",\"url\":\"" + WebConstants.getUrl("/pages/person/myScore") + "\"}");
        idle();
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());

        // turnChatBox: the message goes to the IM, then the pages close for the chat
        MsgService im = NIMClient.getService(MsgService.class);
        // The count taken before the call makes index before the first message this action sends.
        int before = im.getSentMessages().size();
        prompt(web, "turnChatBox", "{\"contents\":\"你好，想咨询装修\",\"chatId\":\"designer-2\",\"image\":\"" + App.getHost() + "/static/room.png\"}");
        IMMessage sent = im.getSentMessages().get(before);
        assertEquals("designer-2", sent.getSessionId());
        assertEquals("你好，想咨询装修", sent.getContent());
        // The text message is sent at once; the image message follows asynchronously and carries a
        // non-empty file.
        waitUntil("the image message", () -> im.getSentMessages().size() > before + 1);
        assertEquals("designer-2", im.getSentMessages().get(before + 1).getSessionId());
        assertTrue(im.getSentMessages().get(before + 1).getFile().length() > 0);
        // The pages close only after a delay, so the main looper is advanced 300 ms before the
        // check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(page.isFinishing());
    }

    @Test
    public void takePhotoUploadsThePickedImageAndAPageImageCanBeSaved() throws Exception {
        AppletActivity page = open("/pages/release/release");
        HQWebView web = page.getWebView();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        prompt(web, "takePhoto", "{}");
        // Without the grants, takePhoto asks for permissions; the shadow records the request as a
        // start for result with code 199, and no picker is started.
        assertEquals("the permissions are asked for, no picker", 199, shadowOf(page).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(perms, shadowOf(page).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        prompt(web, "takePhoto", "{}");
        ShadowActivity.IntentForResult toPicker = shadowOf(page).getNextStartedActivityForResult();
        // Once the grants are in place, the picker starts with code 1000.
        assertEquals(1000, toPicker.requestCode);
        // the picker's answer, as a device gives it: the path of the image chosen
        File photo = new File(page.getCacheDir(), "picked.png");
        // Real bytes from the host are used so the uploaded file can be compared byte for byte at
        // the end.
        byte[] bytes = download(App.getHost() + "/static/picked.png");
        Files.write(photo.toPath(), bytes);
        Intent picked = new Intent().putStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(photo.getPath())));
        shadowOf(page).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        waitUntil("takePhoto_success", () -> lastJs(page).startsWith("window.hqevn.takePhoto_success("));
        String js = lastJs(page);
        String fileUrl = JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getString("fileUrl");
        assertTrue(fileUrl, fileUrl.startsWith(App.getHost() + "/files/"));
        // The URL in takePhoto_success serves exactly the bytes that were picked.
        assertArrayEquals(bytes, download(fileUrl));
        // a video picked from the downloads, whose id names no media type: nothing is uploaded
        prompt(web, "takePhoto", "{\"hasMovie\":true}");
        ShadowActivity.IntentForResult toVideos = shadowOf(page).getNextStartedActivityForResult();
        // hasMovie switches to a video pick with code 1100.
        assertEquals(1100, toVideos.requestCode);
        shadowOf(page).receiveResult(toVideos.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "42")));
        // The last evaluated JavaScript is unchanged, so nothing was sent for the unresolvable
        // video.
        assertEquals(js, lastJs(page));

        // long-press on that image in the page: save it to the album
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The hit test result makes the long press target the uploaded image URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, fileUrl));
        // the long press reaches the listener as a device's WebView hands it on
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        // The long press opens a popup whose first child is the save entry.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("保存图片", ((TextView) popup.getChildAt(0)).getText().toString());
        popup.getChildAt(0).performClick();
        waitUntil("the image saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // At least one .jpg must now exist in the public DCIM directory.
        File[] saved = album.listFiles((d, n) -> n.endsWith(".jpg"));
        assertTrue(saved != null && saved.length > 0);
    }

    @Test
    public void choiceCityAnswersWithTheCityPicked() throws Exception {
        loginAs(USER_PHONE);
        AppletActivity page = open("/pages/person/changeMessage");
        prompt(page.getWebView(), "choiceCity", "{}");
        ShadowActivity.IntentForResult toCities = shadowOf(page).getNextStartedActivityForResult();
        // choiceCity opens the city list for a result with code 1001.
        assertEquals(1001, toCities.requestCode);
        assertEquals(CitiesActivity.class.getName(), toCities.intent.getComponent().getClassName());

        // The location permission is granted before the city screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, toCities.intent).setup().get();
        RecyclerView list = cities.findViewById(R.id.mRecyclerView);
        waitUntil("the city list", () -> list.getAdapter().getItemCount() > 5);
        // Measure specs of 0 are unspecified, and the 20000 px layout is tall enough to bind every
        // row the search below reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        int row = -1;
        // The search starts at row 1 and stops at the first row whose visible texts include the
        // wanted city.
        for (int i = 1; i < list.getAdapter().getItemCount() && row < 0; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (visibleTexts(item).contains("杭州")) {
                row = i;
            }
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The row click raises a confirm dialog; its ok button sets the result and finishes the
        // city screen.
        confirm.findViewById(R.id.ok).performClick();
        assertTrue(cities.isFinishing());

        shadowOf(page).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        String js = lastJs(page);
        assertTrue(js, js.startsWith("window.hqevn.choiceCity_success("));
        JSONObject city = JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("杭州", city.getString("title"));
        // The city id comes back in the choiceCity_success argument and is read as the string "5".
        assertEquals("5", city.getString("cityId"));
    }

    /** A page's prompt(action, args) and its answer. */
    private static final class Answer {
        /**
         * Set by the result's receiver once the bridge confirms or cancels; it stays false while
         * an action is still waiting, as showModal does until a button is pressed.
         */
        boolean done;
        final JsPromptResult result = new JsPromptResult(r -> done = true);

        /** What prompt() returns to the page: the confirmed text ("" if none), or null when refused. */
        String value() {
            // A cancelled result is checked first, so a refusal reads as null. Otherwise the
            // bridge must have answered, and a confirm with no text reads as "".
            if (shadowOf(result).wasCancelled()) {
                return null;
            }
            assertTrue("the page still waits for an answer", done);
            return result.getStringResult() == null ? "" : result.getStringResult();
        }
    }

    /**
     * The page's own URL is passed as the origin, which the bridge compares against; the Answer is
     * returned without waiting for an answer.
     */
    private static Answer call(HQWebView web, String action, String args) {
        Answer answer = new Answer();
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), action, args, answer.result);
        return answer;
    }

    /**
     * For actions that answer synchronously: value() fails the test if the bridge has not answered
     * yet.
     */
    private static String prompt(HQWebView web, String action, String args) {
        return call(web, action, args).value();
    }

    /** Opens a page as a screen does, with the Intent AppletHandler.navigateTo starts. */
    private static AppletActivity open(String path) {
        // A bare Activity is the launcher, so the only Intent it records is the one navigateTo
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppletHandler.navigateTo(from, WebConstants.getUrl(path), 1, false, false, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        AppletActivity page = Robolectric.buildActivity(AppletActivity.class, intent).setup().get();
        assertEquals(WebConstants.getUrl(path), loaded(page));
        return page;
    }

    private static String loaded(AppletActivity page) {
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    private static String lastJs(AppletActivity page) {
        // null becomes "", so the startsWith checks inside waitUntil can run before any JavaScript
        // has been evaluated.
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole body in 4096-byte chunks until read returns -1 and returns it as one
        // array.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }
}
