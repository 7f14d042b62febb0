/*
 * Robolectric tests for two flows: sharing an event from its detail screen, and setting a profile
 * picture from the camera or the album followed by a crop. The share tests open the popup with
 * sharePopup(), tap one of its four grid items with tap(), then check the toast, the stored
 * preference or the intent caught by nextStarted(). The photo tests open the profile screen with
 * photoPopup() and press a popup button with choose(). They then feed activity results back
 * through the shadow activity, and crop() checks the crop request, answers it with a bitmap and
 * checks that a JPEG file was written.
 */
package com.runner.org.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.runner.org.AppTestCase;
import com.runner.org.MediaStoreStub;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.event.EventSignDetailActivity;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.mine.MineInfoActivity;
import com.runner.org.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** The share popup (WeChat, Moments, QQ, Weibo) on an event, and taking or picking a photo and cropping it. */
public class ShareAndPhotoTest extends AppTestCase {

    /**
     * Application context whose shared preferences and shadowed package manager the tests read and
     * change.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** An event's detail with its share popup open (getShareActivity answered). */
    private PopupWindow sharePopup() throws Exception {
        signIn("13800138000", "Runner01");
        Activity detail = Robolectric.buildActivity(EventSignDetailActivity.class,
                new Intent().putExtra("eventId", "1")).setup().get();
        settle();
        detail.findViewById(R.id.mine_share).performClick();
        settle();
        // getLatestPopupWindow returns the most recently shown popup, so this relies on the share
        // click being the last thing to show one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void tap(PopupWindow popup, int item) {
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView);
        // The grid must hold exactly four items; the tests use index 0 for a WeChat friend, 1 for
        // Moments, 2 for QQ and 3 for Weibo.
        assertEquals(4, grid.getAdapter().getCount());
        // Clicks position item with a freshly built row view, passing the position as the id too.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
    }

    private Intent nextStarted() throws Exception {
        Intent next = null;
        // Each round runs the main looper's queued tasks, checks for a started activity, then
        // sleeps 10 ms, so a start that lands late is still caught. After 500 rounds (at least 5 s
        // of sleeping) it gives up and returns null, and a caller that reads the intent then
        // throws.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    private void appAccepts(String pkg, String action, String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        // Any query for this action and MIME type now resolves to an activity in pkg named pkg +
        // ".ShareActivity".
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType(type), info);
    }

    /** J87 and J92: sharing an event to a WeChat friend hands WeChat a web card, WeChat answers the app. */
    @Test
    public void shareEventToWeChat() throws Exception {
        tap(sharePopup(), 0);
        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // These extras are what the WeChat API in use puts on its answer to the app: type 2 and a
        // transaction id beginning with "webpage".
        assertEquals(2, answer.getIntExtra("wxstub_type", 0));
        assertTrue(answer.getStringExtra("wxstub_transaction").startsWith("webpage"));
        // A friend share leaves "0" in the wxType preference.
        assertEquals("0", app.getSharedPreferences("wxType", Context.MODE_PRIVATE).getString("wxType", ""));
        // Started with WeChat's answer, the entry activity finishes itself at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }

    /** J92 error: without WeChat, Moments says so and the popup closes. */
    @Test
    public void noWeChat() throws Exception {
        // Replaces the app-wide WeChat API with one that reports WeChat as not installed; any
        // attempt to send fails the test.
        ImageLoaderApp.wxApi = new IWXAPI() {
            public boolean registerApp(String appId) { return true; }
            public boolean isWXAppInstalled() { return false; }
            public boolean sendReq(BaseReq req) { throw new AssertionError("sent without WeChat"); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
        PopupWindow popup = sharePopup();
        tap(popup, 1);
        assertEquals("抱歉，您暂无微信，请下载!", ShadowToast.getTextOfLatestToast());
        // The Moments tap must also dismiss the popup.
        assertFalse(popup.isShowing());
    }

    /** J93: QQ missing, then present: the share's outcome is shown. */
    @Test
    public void shareToQQ() throws Exception {
        PopupWindow popup = sharePopup();
        tap(popup, 2);
        assertEquals("抱歉，您暂无QQ，请下载!", ShadowToast.getTextOfLatestToast());
        // Installing a package named com.tencent.mobileqq in the shadow package manager is what
        // turns the second tap into a success on the same popup.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        tap(popup, 2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** J94: with only other share apps, "no Weibo"; with Weibo, its compose screen gets the text and link. */
    @Test
    public void shareToWeibo() throws Exception {
        PopupWindow popup = sharePopup();
        // An app that handles plain-text ACTION_SEND but is not Weibo still gives the "no Weibo"
        // toast.
        appAccepts("com.example.notes", Intent.ACTION_SEND, "text/plain");
        tap(popup, 3);
        assertEquals("抱歉，您暂无新浪微博，请下载!", ShadowToast.getTextOfLatestToast());
        appAccepts("com.sina.weibo", Intent.ACTION_SEND, "text/plain");
        tap(popup, 3);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent pinned to the Weibo package.
        Intent weibo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.sina.weibo", weibo.getPackage());
        String text = weibo.getStringExtra(Intent.EXTRA_TEXT);
        // The link ends with activityId=1, the same id sharePopup passes as eventId.
        assertTrue(text, text.endsWith("/app/activity/show?activityId=1") && text.contains("免费报名"));
    }

    /** The crop app's answer: the cropped bitmap in "data", which the screen saves as a JPG. */
    private void crop(MineInfoActivity screen, Uri expected) throws Exception {
        // Takes the screen's next start-for-result, which must be a crop of the expected image.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expected, crop.getData());
        // Compares cross-multiplied so no division is needed. For example, an output of 600 by 300
        // with aspect 2:1 gives 600*1 == 300*2. Missing extras default to 0 on both sides and
        // pass.
        assertEquals(crop.getIntExtra("outputX", 0) * crop.getIntExtra("aspectY", 0),
                crop.getIntExtra("outputY", 0) * crop.getIntExtra("aspectX", 0)); // saved unstretched
        // The returned bitmap has the size the crop asked for.
        Bitmap cropped = Bitmap.createBitmap(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File jpg = new File(screen.picPath);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(jpg)) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the file must be
        // JPEG-encoded, not only named .jpg.
        assertTrue(jpg.getName().endsWith(".jpg") && head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        settle();
    }

    private MineInfoActivity photoPopup() throws Exception {
        signIn("13800138000", "Runner01");
        MineInfoActivity screen = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // Tapping the head image opens the photo popup.
        screen.findViewById(R.id.mine_userHead).performClick();
        return screen;
    }

    private static void choose(int button) {
        // Presses a button inside the most recently shown popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** J91: a cancelled shot crops nothing; take a photo with the camera, crop it, and get a JPG to upload. */
    @Test
    public void takePhotoAndCrop() throws Exception {
        // Storage must be mounted; noSdCard shows that the camera is refused otherwise.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStub.holding();
        MineInfoActivity screen = photoPopup();
        // A one-element array lets the lambda set a flag the test can read afterwards.
        boolean[] told = { false };
        screen.setOnPhotoChoose(() -> told[0] = true);
        choose(R.id.item_popupwindows_camera);
        Intent cancelled = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        // A cancelled camera result must not start a crop.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult()); // no crop of a shot never taken
        choose(R.id.item_popupwindows_camera);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file named by EXTRA_OUTPUT, so the test puts an 800 by 600 JPEG
        // there itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = MediaStoreStub.jpeg(new File(output.getPath()), 800, 600);
        // The photo is in the output file, so the result carries no data intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        crop(screen, Uri.fromFile(shot));
        assertTrue(told[0]);
    }

    /** J91: pick a picture from the album, crop it, and get a JPG. */
    @Test
    public void pickFromAlbumAndCrop() throws Exception {
        // An 80 by 60 JPEG in the app's files directory serves as the album picture.
        File picture = MediaStoreStub.jpeg(new File(app.getFilesDir(), "DCIM/run.jpg"), 80, 60);
        MediaStoreStub.holding(picture);
        MineInfoActivity screen = photoPopup();
        choose(R.id.item_popupwindows_Photo);
        Intent toAlbum = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity album = choosePictures(Robolectric.buildActivity(ImageChooseActivity.class, toAlbum).setup().get(), 1);
        // The album screen finishes with result code 102, and the test passes the same code back
        // to the profile screen with no data.
        assertEquals(102, shadowOf(album).getResultCode());
        shadowOf(screen).receiveResult(toAlbum, 102, null);
        crop(screen, Uri.fromFile(picture));
    }

    /** J91 error: no SD card, no camera. */
    @Test
    public void noSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MineInfoActivity screen = photoPopup();
        choose(R.id.item_popupwindows_camera);
        assertEquals("没有内存卡", ShadowToast.getTextOfLatestToast());
        // Without storage, only a toast appears and nothing is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }
}
