/*
 * Covers the launcher (LoadActivity) and UserLoginActivity: phone login, SMS registration,
 * password reset, and WeChat and QQ sign-in. openLogin builds a fresh login screen before each
 * test, and type/click drive it, with click settling pending work so toasts and launched screens
 * can be checked right after. started() returns the next screen an activity launched, or null.
 * launch() builds a new LoadActivity and reports where it routes, which shows whether a login was
 * kept. Outcomes are checked against toasts, user records in state and values read with pref.
 */
package com.runner.org.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.runner.org.AppTestCase;
import com.runner.org.LoadActivity;
import com.runner.org.R;
import com.runner.org.main.MainActivity;
import com.runner.org.util.Md5Util;
import com.runner.org.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXTestUser;
import com.tencent.tauth.QQTestUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Jobs J1–J7: the launcher and the login screen (phone, SMS registration, password reset, WeChat, QQ). */
public class LoginJobsTest extends AppTestCase {

    private ActivityController<UserLoginActivity> controller;
    private UserLoginActivity login;

    @Before
    public void openLogin() {
        controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        login = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns the next launch. A second
     * call with no new launch gives null, which the log-out test relies on.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String launch() {
        // A new launcher each time. The screen it starts shows whether a stored login sends the
        // user home.
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        return started(load);
    }

    @Test
    public void j1NewUserOpensTheLoginScreen() {
        assertEquals(UserLoginActivity.class.getName(), launch());
        // The send button starts in registration mode, and user_login switches it to login mode.
        assertEquals("提交申请", text(R.id.send_btn));
        click(R.id.user_login);
        assertEquals("登 录", text(R.id.send_btn));
    }

    @Test
    public void j2PhoneLoginOpensHome() {
        State.User u = user("13800138000", "Runner01");
        click(R.id.user_login);
        type(R.id.userName, "13800138000");
        // "abc123" is the password this test logs in with for the seeded phone, and a later test
        // shows "abc124" being rejected.
        type(R.id.userPassWord, "abc123");
        click(R.id.send_btn);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertEquals(String.valueOf(u.id), pref("userId"));
        // loginType "0" marks a phone login.
        assertEquals("0", pref("loginType"));
        assertEquals("", pref("userPass")); // the typed password is kept nowhere
        assertNull(login.getUserInfo().getUserPass());
        // The kept userId alone now sends the launcher straight home.
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void loginMistakesAreToldAndTheButtonWorksAgain() {
        user("13800138000", "Runner01");
        click(R.id.user_login);
        type(R.id.userName, "13800138000");
        // No password is given, so this fails before any request is made.
        click(R.id.send_btn);
        assertEquals("亲~ 用户名或密码不能为空...", ShadowToast.getTextOfLatestToast());
        type(R.id.userPassWord, "abc124");
        click(R.id.send_btn);
        assertEquals("亲~ 手机号或密码错误...", ShadowToast.getTextOfLatestToast());
        // After a wrong password, no screen is started. The next attempt with the right password
        // must still work, so the button has been re-enabled.
        assertNull(started(login));
        type(R.id.userPassWord, "abc123");
        click(R.id.send_btn);
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void j3SmsCodeIsSentAndCountsDown() {
        type(R.id.userName, "13900139000");
        type(R.id.userPassWord, "abc123");
        // user_time asks for a code. The code is recorded in state.smsCodes, and the label becomes
        // a countdown of digits followed by "s".
        click(R.id.user_time);
        assertEquals("亲~ 验证码发送成功...", ShadowToast.getTextOfLatestToast());
        assertNotNull(state.smsCodes.get("13900139000"));
        assertTrue(text(R.id.user_time).matches("\\d+s"));
    }

    @Test
    public void smsCodeForARegisteredPhoneIsRefused() {
        user("13800138000", "Runner01");
        type(R.id.userName, "13800138000");
        type(R.id.userPassWord, "abc123");
        click(R.id.user_time);
        assertEquals("亲~ 手机号码已注册...", ShadowToast.getTextOfLatestToast());
        // For a registered phone, no countdown starts and the label keeps its prompt.
        assertEquals("获取验证码", text(R.id.user_time));
    }

    @Test
    public void j4RegisterWithTheSmsCodeThenLogsIn() {
        type(R.id.userName, "13900139000");
        type(R.id.userPassWord, "abc123");
        click(R.id.user_time);
        // The code is read from state, just as it would arrive by SMS.
        type(R.id.userSession, state.smsCodes.get("13900139000"));
        click(R.id.send_btn);
        assertTrue(ShadowToast.showedToast("亲~ 注册成功,正在为您登录..."));
        assertEquals(MainActivity.class.getName(), started(login));
        State.User u = state.users.values().iterator().next();
        assertEquals("13900139000", u.phone);
        // Only the MD5 of the typed password is stored.
        assertEquals(Md5Util.string2MD5("abc123"), u.pass);
        assertEquals(String.valueOf(u.id), pref("userId"));
    }

    @Test
    public void registrationMistakesAreToldAndTheButtonWorksAgain() {
        type(R.id.userName, "13900139000");
        type(R.id.userPassWord, "abc123");
        click(R.id.user_time);
        // A five-digit code gets a different message from the wrong six-digit code below.
        type(R.id.userSession, "12345");
        click(R.id.send_btn);
        assertEquals("亲~ 验证码输入错误...", ShadowToast.getTextOfLatestToast());
        // Chooses a six-digit code that cannot equal the one issued.
        type(R.id.userSession, "123456".equals(state.smsCodes.get("13900139000")) ? "654321" : "123456");
        // With both a short password and a wrong code, the password message is the one shown.
        type(R.id.userPassWord, "abc");
        click(R.id.send_btn);
        assertEquals("亲~ 密码必须为6-12位英文数字...", ShadowToast.getTextOfLatestToast());
        type(R.id.userPassWord, "abc123");
        click(R.id.send_btn);
        assertEquals("亲~ 验证码错误...", ShadowToast.getTextOfLatestToast());
        // None of the failed attempts created a user.
        assertTrue(state.users.isEmpty());
    }

    @Test
    public void j5ForgottenPasswordIsSentBySms() {
        State.User u = user("13800138000", "Runner01");
        type(R.id.userName, "13800138000");
        click(R.id.forgetPass);
        assertEquals("亲~ 密码已经发送至您的手机...", ShadowToast.getTextOfLatestToast());
        // The new password is kept in state.resetPasswords, and the account's stored pass becomes
        // its MD5.
        assertEquals(Md5Util.string2MD5(state.resetPasswords.get("13800138000")), u.pass);
        assertTrue(text(R.id.forgetPass).matches("\\d+s"));
    }

    @Test
    public void passwordResetNeedsARegisteredPhone() {
        // An empty phone field is refused first. An unregistered phone gets its own message.
        click(R.id.forgetPass);
        assertEquals("亲~ 请输入手机号码..", ShadowToast.getTextOfLatestToast());
        type(R.id.userName, "13700137000");
        click(R.id.forgetPass);
        assertEquals("亲~ 该手机号未注册...", ShadowToast.getTextOfLatestToast());
    }

    /** Taps WeChat sign-in and lets WeChat (its stand-in) answer through the app's WXEntryActivity. */
    private void weChat(UserLoginActivity screen) {
        screen.findViewById(R.id.wxLogin).performClick();
        // The tap must start WXEntryActivity directly. Building it with that intent hands the
        // sign-in answer back to the app.
        Intent wx = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        settle();
    }

    @Test
    public void j6WeChatLoginOpensHomeAndTheLauncherGoesHomeAfter() {
        weChat(login);
        assertEquals(MainActivity.class.getName(), started(login));
        State.User u = state.users.values().iterator().next();
        assertEquals(WXTestUser.NICKNAME, u.name);
        // The WeChat openid is stored on the new user, and loginType becomes "1".
        assertEquals(WXTestUser.OPENID, u.openid);
        assertEquals("1", pref("loginType"));
        assertEquals(String.valueOf(u.id), pref("userId"));
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void weChatLoginAgainAfterLogOutOpensHomeOnce() {
        weChat(login);
        assertEquals(MainActivity.class.getName(), started(login));
        // The first screen is destroyed, as after logging out, before a second screen signs in
        // again.
        controller.destroy();
        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        weChat(again);
        assertEquals(MainActivity.class.getName(), started(again));
        // Only the new screen goes home, and the destroyed one starts nothing more.
        assertNull(started(login));
    }

    @Test
    public void j7QqLoginOpensHomeAndTheLauncherGoesHomeAfter() {
        // The QQ tap alone completes the sign-in within click's settle.
        click(R.id.qqLogin);
        assertEquals(MainActivity.class.getName(), started(login));
        State.User u = state.users.values().iterator().next();
        assertEquals(QQTestUser.NICKNAME, u.name);
        // QQ users get loginType "2", both on the record and in the stored preference.
        assertEquals("2", u.loginType);
        assertEquals("2", pref("loginType"));
        assertEquals(String.valueOf(u.id), pref("userId"));
        assertEquals(MainActivity.class.getName(), launch());
    }
}
