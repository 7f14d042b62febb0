/*
 * Exercises the 我的 tab and the account screens reached from it against the test server's shared
 * state. The tests check what each screen shows, what it writes to the server and to preferences,
 * and the toasts shown on failure. Each test seeds state under its lock, opens the home screen or
 * an activity directly, and clicks through. It then reads results from views, the server's user
 * record, preferences or the cached UserInfo. The follow helper turns the intent an activity just
 * started into that running activity, so screens chain the way they would on a device.
 */
package com.runner.org.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.runner.org.LoadActivity;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.UserInfo;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.main.HomeTestCase;
import com.runner.org.main.MainActivity;
import com.runner.org.sport.OfflineDemo;
import com.runner.org.userinfo.UserLoginActivity;
import com.runner.org.util.Md5Util;
import com.runner.org.util.mine.CcPreferenceUtil;
import com.runner.org.util.view.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Server;
import server.State;

/** Jobs J15–J22 and J95: the 我的 tab, account details and their editors, offline maps, log out, no network. */
public class ProfileJobsTest extends HomeTestCase {

    /**
     * Fails unless the next started activity is of the given type. The new activity is built from
     * that same intent, so its extras arrive as sent. The intent is consumed, so each call needs
     * its own start.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Reads the UserInfo stored under the signed-in user id. passwordRowOnlyForPhoneAccounts
     * writes under this same key.
     */
    private UserInfo cached() {
        return (UserInfo) CcPreferenceUtil.getObject(RuntimeEnvironment.getApplication(), pref("userId"), new UserInfo());
    }

    @Test
    public void j15MineTabShowsProfileAndTotalsAndPullReloads() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        State.User v = signIn("13800138001", "Runner02");
        // Signing in Runner02 and then Runner01 again creates both accounts and leaves Runner01 as
        // the current user.
        signIn("13800138000", "Runner01");
        State.Run run = new State.Run();
        State.Link follow = new State.Link();
        // State is shared with the server, so every change here is made under its monitor.
        synchronized (state) {
            run.id = state.seq("run");
            run.userId = u.id;
            // The screen is expected to show 5000 m as 5.00Km and 1800000 ms (30 minutes) as
            // 00:30:00. The test expects 350Ka for this run.
            run.distance = 5000;
            run.runTime = 1800000;
            state.runs.put(run.id, run);
            follow.a = u.id;
            follow.b = v.id;
            // u follows v, so u's counts read 1 following and 0 fans.
            state.follows.add(follow);
        }
        View mine = root(home());
        assertEquals("Runner01", text(mine, R.id.mine_userName));
        assertEquals("亲~ 你还未设置你的签名哦", text(mine, R.id.mine_userSign));
        assertEquals("5.00Km", text(mine, R.id.tx1));
        assertEquals("00:30:00", text(mine, R.id.tx2));
        assertEquals("350Ka", text(mine, R.id.tx3));
        assertEquals("关注：1", text(mine, R.id.s_1));
        assertEquals("粉丝：0", text(mine, R.id.s_2));
        // The signature changes on the server only, so the screen shows it only after the
        // pull-to-refresh below reloads.
        u.sign = "每天五公里";
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) mine.findViewById(R.id.scroll_bg);
        scroll.setRefreshing();
        settle();
        assertEquals("每天五公里", text(mine, R.id.mine_userSign));
        // The refresh indicator must stop once the reload has finished.
        assertFalse(scroll.isRefreshing());
    }

    @Test
    public void j95NoNetworkIsToldAndMineShowsTheCachedUser() throws Exception {
        signIn("13800138000", "Runner01");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connectivity check reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        View mine = root(home());
        assertTrue(ShadowToast.showedToast("当前无网络连接,请检查您的网络"));
        // With no network, the name still comes from the cached user.
        assertEquals("Runner01", text(mine, R.id.mine_userName));
    }

    @Test
    public void j16VoiceChoiceIsStored() throws Exception {
        signIn("13800138000", "Runner01");
        View mine = root(home());
        // The female voice is shown before any choice has been stored.
        assertEquals("女声", text(mine, R.id.mine_setting_voice));
        mine.findViewById(R.id.mine_setting_voice_lin).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择语音播放类型", text(dialog.getWindow().getDecorView(), R.id.dialog_msg_title));
        // The dialog's right button picks the male voice. The choice goes to the voiceSex
        // preference and to the app-wide voiceName together.
        dialog.btn_double_right.performClick();
        assertEquals("男声", text(mine, R.id.mine_setting_voice));
        assertEquals("male", pref("voiceSex"));
        assertEquals("male", ImageLoaderApp.voiceName);
    }

    @Test
    public void j17AccountDetailsShowTheCachedUser() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.findViewById(R.id.mine_info).performClick();
        MineInfoActivity info = follow(home, MineInfoActivity.class);
        assertEquals("13800138000", text(root(info), R.id.mine_phone_text));
        assertEquals("Runner01", text(root(info), R.id.mine_nickName_text));
        // An empty signature shows as 暂无签名 on this screen, while the tab shows its own prompt
        // instead.
        assertEquals("暂无签名", text(root(info), R.id.mine_sign_text));
        // The password row is visible for this account, which signed in by phone.
        assertEquals(View.VISIBLE, info.findViewById(R.id.mine_editPass_re).getVisibility());
    }

    @Test
    public void passwordRowOnlyForPhoneAccounts() throws Exception {
        signIn("13800138000", "Runner01");
        UserInfo qq = cached();
        // The cached user is marked with login type 2 and saved back under the same key. The
        // screen built next then hides the password row.
        qq.setLoginType("2");
        CcPreferenceUtil.setObject(RuntimeEnvironment.getApplication(), qq.getUserId(), qq);
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.mine_editPass_re).getVisibility());
    }

    @Test
    public void j18NicknameIsSavedAndShown() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        ActivityController<MineInfoActivity> infoController = Robolectric.buildActivity(MineInfoActivity.class).setup();
        MineInfoActivity info = infoController.get();
        info.findViewById(R.id.mine_nickName_re).performClick();
        MineUpdateActivity edit = follow(info, MineUpdateActivity.class);
        assertEquals("修改昵称", text(root(edit), R.id.titleText));
        EditText box = (EditText) edit.findViewById(R.id.save_text);
        assertEquals("Runner01", box.getText().toString());
        box.setText("Runner02abcd");
        // The box keeps at most 10 characters, so the 12-character Runner02abcd is cut to
        // Runner02ab.
        assertEquals("Runner02ab", box.getText().toString());
        box.setText("Runner02");
        edit.findViewById(R.id.btnUpdate).performClick();
        settle();
        assertEquals("亲~ 保存成功...", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The server's record takes the new name.
        assertEquals("Runner02", u.name);
        // Pausing and resuming makes the details screen show the saved name, so it reads the user
        // again on resume.
        infoController.pause().resume();
        assertEquals("Runner02", text(root(info), R.id.mine_nickName_text));
    }

    @Test
    public void signatureAndRealNameGoToTheirOwnFields() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        ActivityController<MineInfoActivity> infoController = Robolectric.buildActivity(MineInfoActivity.class).setup();
        MineInfoActivity info = infoController.get();
        // Each row pairs the editor title expected for a field with the value typed into it. The
        // rows follow the order of ids.
        String[][] rows = { { "修改签名", "每天五公里" }, { "修改姓名", "张三" } };
        int[] ids = { R.id.mine_Sign_re, R.id.mine_userName_re };
        for (int i = 0; i < 2; i++) {
            info.findViewById(ids[i]).performClick();
            MineUpdateActivity edit = follow(info, MineUpdateActivity.class);
            assertEquals(rows[i][0], text(root(edit), R.id.titleText));
            ((EditText) edit.findViewById(R.id.save_text)).setText(rows[i][1]);
            edit.findViewById(R.id.btnUpdate).performClick();
            settle();
        }
        assertEquals("每天五公里", u.sign);
        assertEquals("张三", u.realName);
        // The nickname is untouched, so each editor writes only its own field.
        assertEquals("Runner01", u.name);
        infoController.pause().resume();
        assertEquals("每天五公里", text(root(info), R.id.mine_sign_text));
        assertEquals("张三", text(root(info), R.id.mine_userName_text));
    }

    /**
     * Fills in the old password and the new one twice, then saves. A failed save leaves the screen
     * open, so one screen can take several attempts.
     */
    private MineUpdatePassActivity changePassword(MineUpdatePassActivity screen, String old, String p1, String p2) {
        ((EditText) screen.findViewById(R.id.pass1)).setText(old);
        ((EditText) screen.findViewById(R.id.pass2)).setText(p1);
        ((EditText) screen.findViewById(R.id.pass3)).setText(p2);
        screen.findViewById(R.id.btnUpdate).performClick();
        settle();
        return screen;
    }

    @Test
    public void j19PasswordIsChanged() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        info.findViewById(R.id.mine_editPass_re).performClick();
        // The account's password is abc123, as the final check of
        // passwordMistakesAreToldAndNothingChanges shows.
        MineUpdatePassActivity screen = changePassword(follow(info, MineUpdatePassActivity.class), "abc123", "abc456", "abc456");
        assertEquals("亲~ 保存成功...", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The server stores the MD5 of the new password.
        assertEquals(Md5Util.string2MD5("abc456"), u.pass);
        assertNull(screen.getUserInfo().getUserPass()); // the new password is kept nowhere here
    }

    @Test
    public void passwordMistakesAreToldAndNothingChanges() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        MineUpdatePassActivity screen = Robolectric.buildActivity(MineUpdatePassActivity.class).setup().get();
        // Each attempt trips a different check. A 3-character password breaks the 6–16 rule. Then
        // the two new passwords differ. Then the old password is wrong. Last, the new password
        // equals the old one.
        changePassword(screen, "abc123", "abc", "abc");
        assertEquals("亲~ 密码为6-16位...", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "abc123", "abc456", "abc457");
        assertEquals("亲~ 新密码输入不一致...", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "abc124", "abc456", "abc456");
        assertEquals("亲~ 原密码错误...", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "abc123", "abc123", "abc123");
        assertEquals("亲~ 新密码与旧密码一致...", ShadowToast.getTextOfLatestToast());
        // After four failed saves, the screen stays open and the stored hash is still that of
        // abc123.
        assertFalse(screen.isFinishing());
        assertEquals(Md5Util.string2MD5("abc123"), u.pass);
    }

    /** Picks a picture in the album and hands the crop's bitmap back, as the album and crop screens would. */
    private void pickAndCrop(MineInfoActivity info) throws Exception {
        info.findViewById(R.id.mine_editHead_re).performClick();
        // Pressing the avatar row shows the photo popup window. Its Photo item starts the album
        // for a result.
        assertTrue(info.takePhotoPopupWindow.isShowing());
        info.takePhotoPopupWindow.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ImageChooseActivity.class.getName(), album.intent.getComponent().getClassName());
        // A 40 by 30 picture is written to the cache as a JPEG, so the crop request points at a
        // real file.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        File file = new File(info.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The album's choice is read from ImageValue.mSelectedImage rather than from the result
        // intent, so the path goes there before the result arrives.
        ImageValue.mSelectedImage.add(file.getPath());
        // 102 is passed as the result code for the album request.
        shadowOf(info).receiveResult(album.intent, 102, new Intent());
        // The album result starts a crop on the chosen file.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(file.getPath(), crop.intent.getData().getPath());
        // The crop hands back the bitmap itself in the data extra.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        settle();
    }

    @Test
    public void j20AvatarIsCroppedUploadedAndSaved() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        pickAndCrop(info);
        assertEquals("上传成功...", ShadowToast.getTextOfLatestToast());
        // The upload is stored under the name the server recorded as the user's head.
        assertTrue(state.uploads.containsKey(u.head));
        // The cached user keeps a path ending in /data/temp/ followed by that name.
        assertTrue(cached().getUserHead().endsWith("/data/temp/" + u.head));
        ImageView head = (ImageView) info.findViewById(R.id.mine_userHead);
        // A width of 40 matches the picture, so the view shows the cropped bitmap.
        assertEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void avatarUploadFailureIsTold() throws Exception {
        signIn("13800138000", "Runner01");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // Stopping the server before the pick makes the upload after the crop fail.
        Server.stop();
        pickAndCrop(info);
        assertEquals("亲~ 头像上传失败，网络异常...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j21OfflineCityMapIsDownloaded() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.findViewById(R.id.mine_map).performClick();
        OfflineDemo maps = follow(home, OfflineDemo.class);
        ((EditText) maps.findViewById(R.id.city)).setText("杭州");
        maps.findViewById(R.id.search).performClick();
        // Searching for the city fills in its id.
        assertEquals("179", text(root(maps), R.id.cityid));
        maps.findViewById(R.id.start).performClick();
        // Three seconds of main-looper time let the download report reach 100%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("杭州市 100%", text(root(maps), R.id.state));
    }

    @Test
    public void j22LogOutClosesAllAndOpensLogin() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.findViewById(R.id.btnOut).performClick();
        MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exit_app_user), text(ask.getWindow().getDecorView(), R.id.dialog_msg_title));
        // The left button confirms the log out.
        ask.btn_double_left.performClick();
        assertTrue(home.isFinishing());
        assertEquals("", pref("userId"));
        // The user id and login type preferences are both cleared.
        assertEquals("", pref("loginType"));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A fresh launch screen goes to login, because no user id is stored.
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
    }
}
