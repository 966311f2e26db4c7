/*
 * Drives the login, registration, password-reset, WeChat and phone-binding screens under
 * Robolectric against a BackendServer. It checks both what the screens show and what the backend
 * accepts afterwards. Most tests open LoginActivity through openLogin, fill fields with type, and
 * read results from started intents, toasts and the App's stored login user. requestCode does the
 * user's part at the captcha and SMS steps: it reads the screen's captcha key, looks the captcha
 * up on the backend, taps the code button and returns the code the backend recorded for that
 * phone. login posts straight to the password-login API to show which password the backend holds.
 */
package com.lordenor.buildhome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lordenor.buildhome.ui.activitys.AddPhoneActivity;
import com.lordenor.buildhome.ui.activitys.ForgetActivity;
import com.lordenor.buildhome.ui.activitys.ForgetPWActivity;
import com.lordenor.buildhome.ui.activitys.LoginActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.RegisterActivity;
import com.lordenor.buildhome.ui.activitys.RegisterPWActivity;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.utils.TokenSpUtil;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in (password, SMS code, WeChat), registering, resetting the password, binding a phone, the agreement. */
public class LoginTest extends AppTestCase {

    @Test
    public void passwordLoginStoresTheUserAndOpensMain() {
        LoginActivity login = openLogin();
        type(login.findViewById(R.id.phone_edit), USER_PHONE);
        type(login.findViewById(R.id.password_edit), PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The backend's answer comes later, so the test waits for the activity to finish before
        // reading any of the state below.
        waitUntil("the login", login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // token-user-1 is the backend's token for USER_PHONE. The login must put it both in the
        // App and in TokenSpUtil's stored copy, and store the account "1" in Preferences.
        assertEquals("token-user-1", App.getInstance().getLoginUser().token);
        assertEquals("token-user-1", TokenSpUtil.getUserToken(login).token);
        assertEquals("1", Preferences.getUserAccount());
    }

    @Test
    public void loginChecksAndRefusal() {
        LoginActivity login = openLogin();
        View phone = login.findViewById(R.id.phone_edit), password = login.findViewById(R.id.password_edit);
        View button = login.findViewById(R.id.login_btn);
        // One check runs per tap, in a fixed order: empty phone, phone format, empty password,
        // spaces in the password. Each step fixes the previous field so that the next check is
        // reached.
        button.performClick();
        assertEquals("手机号不能为空", lastToast());
        // Eleven digits, but still refused by the format check ("手机号码格式不正确", phone format
        // incorrect).
        type(phone, "12345678901");
        button.performClick();
        assertEquals("手机号码格式不正确", lastToast());
        type(phone, USER_PHONE);
        button.performClick();
        assertEquals("密码不能为空", lastToast());
        type(password, "12 3456");
        button.performClick();
        assertEquals("密码不能包含空格", lastToast());

        // A well-formed but wrong password reaches the backend. Its refusal toast arrives later,
        // and the screen neither finishes nor starts anything.
        type(password, "654321");
        button.performClick();
        waitUntil("the refusal", () -> "手机号或密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginAndUnknownPhoneGoesToRegister() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.phone_fast_layout).performClick();
        // Idling lets the switch to the SMS-code page take effect, so findFragmentByTag can find
        // its fragment.
        idle();
        Fragment pf = login.getSupportFragmentManager().findFragmentByTag(LoginActivity.PHONE_FAST);
        View root = pf.getView();
        TextView codeBtn = root.findViewById(R.id.code_btn);

        type(root.findViewById(R.id.phone_edit), "13700000101");
        String sms = requestCode(pf, root, "13700000101");
        // Right after the code is sent, the button counts down from 60 seconds and is disabled.
        assertEquals("60秒后重新获取", codeBtn.getText().toString());
        assertFalse(codeBtn.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // a minute later
        // After 61 seconds of main-looper time the countdown is over, and the button shows its
        // first label again and is enabled.
        assertEquals("获取验证码", codeBtn.getText().toString());
        assertTrue(codeBtn.isEnabled());

        type(root.findViewById(R.id.code_edit), sms);
        root.findViewById(R.id.login_btn).performClick();
        // A phone the backend does not know is not logged in. Instead RegisterPWActivity is
        // started with the phone passed on.
        waitUntil("the unknown phone", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterPWActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13700000101", register.getStringExtra("phone"));

        root.findViewById(R.id.vc_image).performClick();
        type(root.findViewById(R.id.phone_edit), USER_PHONE);
        // Java evaluates the arguments first, so requestCode runs its captcha and SMS steps before
        // the returned code is typed into the code field.
        type(root.findViewById(R.id.code_edit), requestCode(pf, root, USER_PHONE));
        root.findViewById(R.id.login_btn).performClick();
        waitUntil("the login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("token-user-1", App.getInstance().getLoginUser().token);
    }

    @Test
    public void registerLogsTheNewUserIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.go_register).performClick();
        // The register link starts RegisterActivity. Its intent is read off the login screen and
        // used to build step one.
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View root = step1.getWindow().getDecorView();
        type(step1.findViewById(R.id.phone_edit), "13700000201");
        String sms = requestCode(step1, root, "13700000201");
        type(step1.findViewById(R.id.code_edit), sms);
        step1.findViewById(R.id.next_btn).performClick();
        // Step one passes the phone to step two in the "phone" extra.
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals("13700000201", next.getStringExtra("phone"));

        RegisterPWActivity step2 = Robolectric.buildActivity(RegisterPWActivity.class, next).setup().get();
        type(step2.findViewById(R.id.password_edit), "abc123");
        type(step2.findViewById(R.id.again_password_edit), "abc123");
        step2.findViewById(R.id.complete_btn).performClick();
        waitUntil("the registration", step2::isFinishing);

        // Completing registration also logs the user in: the App holds the new phone and a
        // non-empty token, and the backend accepts the chosen password.
        assertEquals("13700000201", App.getInstance().getLoginUser().phone);
        assertFalse(App.getInstance().getLoginUser().token.isEmpty());
        assertEquals(200, login("13700000201", "abc123"));
    }

    @Test
    public void registerChecks() {
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(step1.findViewById(R.id.phone_edit), "13700000202");
        String sms = requestCode(step1, step1.getWindow().getDecorView(), "13700000202");
        // A wrong code gets the same "get a code first" toast as no code at all, and no screen is
        // started.
        type(step1.findViewById(R.id.code_edit), "1");
        step1.findViewById(R.id.next_btn).performClick();
        assertEquals("请先获取验证码", lastToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
        // The code sent to one phone does not register another.
        type(step1.findViewById(R.id.phone_edit), "13700000203");
        type(step1.findViewById(R.id.code_edit), sms);
        step1.findViewById(R.id.next_btn).performClick();
        assertEquals("请先获取验证码", lastToast());
        assertNull(shadowOf(step1).getNextStartedActivity());

        RegisterPWActivity step2 = Robolectric.buildActivity(RegisterPWActivity.class,
                new Intent().putExtra("phone", "13700000202")).setup().get();
        View pw = step2.findViewById(R.id.password_edit), again = step2.findViewById(R.id.again_password_edit);
        View done = step2.findViewById(R.id.complete_btn);
        // Each row holds password, confirmation and expected toast. The rows follow the order of
        // the checks: empty password, empty confirmation, spaces, length 6 to 20 ("abc12" has 5
        // characters), mismatch.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc123", "", "确认密码不能为空"}, {"abc 123", "abc 123", "密码不能包含空格"},
                {"abc12", "abc12", "密码长度（6-20）"}, {"abc123", "abc124", "两次的密码不一致"}};
        for (String[] c : cases) {
            type(pw, c[0]);
            type(again, c[1]);
            done.performClick();
            assertEquals(c[2], lastToast());
        }
        // No case passes every check, so step two is still open at the end.
        assertFalse(step2.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        // The account is created directly on the backend, with the password hashed the way login
        // hashes it, so the old password can be tried afterwards.
        post("/api/Users/UserRegister", "phone", "13700000301", "password", Md5Util.Md5("old123zhujia"));
        LoginActivity login = openLogin();
        login.findViewById(R.id.forget_btn).performClick();
        ForgetActivity step1 = Robolectric.buildActivity(ForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(step1.findViewById(R.id.phone_edit), "13700000301");
        type(step1.findViewById(R.id.code_edit), requestCode(step1, step1.getWindow().getDecorView(), "13700000301"));
        // The code sent to one phone does not reset another account's password.
        type(step1.findViewById(R.id.phone_edit), "13700000302");
        step1.findViewById(R.id.next_btn).performClick();
        assertEquals("请先获取验证码", lastToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
        type(step1.findViewById(R.id.phone_edit), "13700000301");
        // With the phone the code was sent to, the next step opens.
        step1.findViewById(R.id.next_btn).performClick();

        ForgetPWActivity step2 = Robolectric.buildActivity(ForgetPWActivity.class, shadowOf(step1).getNextStartedActivity()).setup().get();
        type(step2.findViewById(R.id.password_edit), "new456");
        type(step2.findViewById(R.id.again_password_edit), "new456");
        step2.findViewById(R.id.complete_btn).performClick();
        // Saving the new password opens the login screen.
        waitUntil("the reset", () -> shadowOf(step2).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());

        // The backend accepts the new password (200) and refuses the old one (400).
        assertEquals(200, login("13700000301", "new456"));
        assertEquals(400, login("13700000301", "old123"));
    }

    @Test
    public void weChatFirstLoginBindsAPhone() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.weixin_layout).performClick();
        // A tap on the WeChat row logs in with nothing typed. The activity finishing marks the end
        // of the login.
        waitUntil("the WeChat login", login::isFinishing);
        String token = App.getInstance().getLoginUser().token;
        assertFalse(token.isEmpty());
        // With JUMP the login opens MainActivity, and a first WeChat login opens AddPhoneActivity as well.
        Intent bind = null;
        List<String> opened = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop drains every started
        // screen. bind ends up holding the last AddPhoneActivity intent among them.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent().getClassName());
            bind = i.getComponent().getClassName().equals(AddPhoneActivity.class.getName()) ? i : bind;
        }
        // The message lists every opened class, so a failure shows what was started instead.
        assertTrue(opened.toString(), opened.contains(MainActivity.class.getName()) && bind != null);

        AddPhoneActivity add = Robolectric.buildActivity(AddPhoneActivity.class, bind).setup().get();
        type(add.findViewById(R.id.phone_edit), "13700000401");
        type(add.findViewById(R.id.code_edit), requestCode(add, add.getWindow().getDecorView(), "13700000401"));
        type(add.findViewById(R.id.password_edit), "wx1234");
        add.findViewById(R.id.submit_btn).performClick();
        waitUntil("the binding", add::isFinishing);

        assertEquals("13700000401", App.getInstance().getLoginUser().phone);
        // The profile is read with the token from the WeChat login, so the phone bound on the
        // device must now sit on that same account on the backend.
        JsonObject profile = post("/api/Users/GetUserCenterData", "token", token);
        assertEquals("13700000401", profile.getAsJsonObject("data").getAsJsonObject("model").get("phone").getAsString());
    }

    @Test
    public void agreementIsStoredAndNotShownAgain() {
        openLogin();
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        // Accepting stores 100 under AGREENUMBER in the BuildHome preferences.
        agree.findViewById(R.id.ok).performClick();
        assertFalse(agree.isShowing());
        assertEquals(100, RuntimeEnvironment.getApplication().getSharedPreferences("BuildHome", Context.MODE_PRIVATE)
                .getInt("AGREENUMBER", 0));

        openLogin();
        // The second login screen shows no dialog of its own, so the latest dialog is still the
        // first one.
        assertEquals(agree, ShadowDialog.getLatestDialog());
    }

    /** LoginActivity as the forced logout opens it (ApiResponHandler's 555: JUMP=true). */
    private static LoginActivity openLogin() {
        // Opens the screen with JUMP=true, the flag the forced logout sets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.JUMP, true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Casts to TextView, so any EditText field can be filled this way.
     */
    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** Types the captcha, taps "get code" and returns the SMS code the phone receives. */
    private static String requestCode(Object screen, View root, String phone) {
        BackendServer backend = backend();
        // curreKey is a long field on the activity or fragment. The backend stores the captcha
        // under that key written as a decimal string.
        String key = String.valueOf((long) ReflectionHelpers.getField(screen, "curreKey"));
        // The backend's record of the captcha stands for the user reading the code off the picture.
        waitUntil("the captcha image", () -> backend.captcha(key) != null);
        type(root.findViewById(R.id.code_edit_vcode), backend.captcha(key));
        TextView codeBtn = root.findViewById(R.id.code_btn);
        assertTrue(codeBtn.isEnabled());
        // The button has to be enabled before the tap. Its countdown text afterwards shows that
        // the SMS request was sent.
        codeBtn.performClick();
        waitUntil("the SMS code", () -> codeBtn.getText().toString().endsWith("秒后重新获取"));
        return backend.smsCode(phone); // what the SMS to that phone says
    }

    private static BackendServer backend() {
        try {
            // Checked exceptions from starting the server are wrapped, so requestCode, which
            // declares none, can call this.
            return BackendServer.start(port());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int login(String phone, String password) throws Exception {
        // Appends "zhujia" to the password and MD5-hashes it as the app does. Returns the
        // response's code field: 200 for accepted and 400 for refused in these tests.
        return post("/api/Users/LoginByPass", "phone", phone, "password", Md5Util.Md5(password + "zhujia")).get("code").getAsInt();
    }

    /** The text of the latest toast (ToastUtils shows its own view). */}
