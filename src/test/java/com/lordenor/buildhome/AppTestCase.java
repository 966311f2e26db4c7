package com.lordenor.buildhome;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.utils.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test with the backend stand-in listening where the app's settings point. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String USER_PHONE = "13900000001";
    public static final String DESIGNER_PHONE = "13900000002";
    public static final String PASSWORD = "123456";

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(port());
    }

    /** Lets the answers still on their way land in this test, not in the next one's app. */
    @After
    public void settleAnswers() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The backend's port, as the app's settings give it. */
    public static int port() {
        return Uri.parse(App.getHost()).getPort();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under root, one per line. */
    public static String visibleTexts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The latest toast's text; the app's own toasts carry it in a custom view. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() != null ? visibleTexts(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
    }

    /** Calls the backend directly, as a form POST, and returns its JSON reply. */
    public static JsonObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(App.getHost() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new JsonParser().parse(buf.toString("UTF-8")).getAsJsonObject();
    }

    /** Logs the given account in through the backend and stores it as the app's login user. */
    public static UserModel loginAs(String phone) throws Exception {
        JsonObject reply = post("/api/Users/LoginByPass", "phone", phone, "password", Md5Util.Md5(PASSWORD + "zhujia"));
        UserModel user = new Gson().fromJson(reply.getAsJsonObject("data").get("model"), UserModel.class);
        App.getInstance().setLoginUser(user);
        return user;
    }
}
