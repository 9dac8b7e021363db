/*
 * Exercises MainActivity under Robolectric: tab start-up and switching, the login gate, and the ad
 * check against a local server. It also covers the notification and permission prompts,
 * back-to-exit, the file chooser's outcomes, full-screen video and the JS bridge's tab actions.
 * Each test starts fresh screens through AppTest.start, which tears them down afterwards.
 */
package com.cyvenor.haicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvenor.haicheng.activity.PageWebActivity;
import com.cyvenor.haicheng.base.MyApplication;
import com.cyvenor.haicheng.http.BaseParam;
import com.cyvenor.haicheng.tools.SPUtil;
import com.cyvenor.haicheng.web.JsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Each call builds a new MainActivity with no intent; earlier ones stay alive until teardown.
     */
    private MainActivity main() {
        return start(MainActivity.class, null);
    }

    @Test
    public void startShowsFiveTabsWithTheFirstSelected() {
        MainActivity main = main();
        // Pager indexes are zero-based, so 0 is the first tab. Each of the five fragments has been
        // asked to load its own BaseParam address.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(BaseParam.index_web_url, main.webFragment1.getWebview().getUrl());
        assertEquals(BaseParam.tv_web_url, main.webFragment2.getWebview().getUrl());
        assertEquals(BaseParam.banshi_web_url, main.webFragment3.getWebview().getUrl());
        assertEquals(BaseParam.zone_web_url, main.webFragment4.getWebview().getUrl());
        assertEquals(BaseParam.mine_web_url, main.webFragment5.getWebview().getUrl());
    }

    @Test
    public void bottomBarSwitchesTabsAndTellsTheSecondPageItIsLeft() {
        MainActivity main = main();
        // index4 is the fourth button, so the pager moves to item 3. Its label turns #4a7cd0, the
        // first label turns #999999, and its icon comes from R.drawable.suishoupai.
        main.findViewById(R.id.index4).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Color.parseColor("#4a7cd0"), ((TextView) main.findViewById(R.id.index4_text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) main.findViewById(R.id.index_text)).getCurrentTextColor());
        assertEquals(R.drawable.suishoupai, shadowOf(((ImageView) main.findViewById(R.id.index4_img)).getDrawable()).getCreatedFromResId());
        // Moving between tabs runs a script in the second tab's page; only that the last script
        // mentions tabListener is checked.
        assertTrue(web(main.webFragment2.getWebview()).getLastEvaluatedJavascript().contains("tabListener"));
    }

    @Test
    public void loginGateOpensTheLoginWindowOnlyWithoutAToken() {
        MainActivity main = main();
        // With no token stored, the first activity the main screen starts is the window for
        // BaseParam.login_web_url.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseParam.login_web_url, login.getStringExtra("url"));
        PageWebActivity window = start(PageWebActivity.class, login);
        // The first back press only shows the toast. The second finishes both the login window and
        // the main screen, so backing out of login quits the app.
        window.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(window.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        window.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(window.isFinishing() && main.isFinishing());

        // Once a token is stored, a newly started main screen starts no activity.
        SPUtil.putString(main, "token", "t1");
        assertNull(shadowOf(main()).getNextStartedActivity());
    }

    @Test
    public void adCheckStoresOnlyANewerAd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // id 5 is the ad version. The app stores it as picVersionCode and stores the whole JSON as
        // adJson.
        String ad = "{\"data\":{\"id\":5,\"img1\":\"a.png\"}}";
        serve(ad);
        main();
        // The ad request runs off the main thread, so the test polls until the stored version
        // reaches 5.
        waitFor(() -> SPUtil.getInt(app, "picVersionCode", 0) == 5);
        assertEquals(ad, SPUtil.getString(app, "adJson"));
        // The first recorded request body names the platform as android.
        assertTrue(received.get(0).contains("\"os\":\"android\""));

        // Same id 5 with another image: 5 is not newer than the stored 5, so adJson, reset to
        // "old", must survive.
        serve("{\"data\":{\"id\":5,\"img1\":\"b.png\"}}");
        SPUtil.putString(app, "adJson", "old");
        main();
        // received still holds the first request, so size 2 means the second main screen has
        // asked. The pause and idle give its answer time to be handled before the check.
        waitFor(() -> received.size() == 2);
        Thread.sleep(300);
        idle();
        assertEquals("old", SPUtil.getString(app, "adJson"));
    }

    @Test
    public void adCheckWithTheServerDownStoresNothing() throws Exception {
        serve("{}");
        // HOST_URL now points at a port nobody listens on, so the ad request fails.
        stopServer();
        MainActivity main = main();
        Thread.sleep(500);
        idle();
        // Nothing is stored, so the default 0 comes back, and the failure does not close the
        // screen.
        assertEquals(0, SPUtil.getInt(main, "picVersionCode", 0));
        assertFalse(main.isFinishing());
    }

    @Test
    public void notificationsOffShowsTheGoToSettingsDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications are switched off before start, so the main screen shows its settings
        // dialog.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Go-to-settings dismisses the dialog and opens the app's notification settings.
        dialog.findViewById(R.id.tv_go_set).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Other started activities, such as the login window, are ahead in the queue, so they are
        // skipped until the settings intent appears.
        while (!"android.settings.APP_NOTIFICATION_SETTINGS".equals(settings.getAction())) {
            settings = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // A second main screen shows the dialog again; cancel only dismisses it.
        main();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingPermissionsAreRequested() {
        Context app = RuntimeEnvironment.getApplication();
        // not granted yet
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package is narrowed to request only INTERNET, and no runtime permission is granted.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        String[] asked = shadowOf(main()).getLastRequestedPermission().requestedPermissions;
        // Exactly storage write and phone state are asked for, in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked));
    }

    @Test
    public void twoBackPressesFinishTheMainScreen() {
        MainActivity main = main();
        // Same two-press rule as the login window: the toast comes first, and the screen finishes
        // on the second press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void uploadFromATabReturnsThePickedFileTheCompressedPhotoOrNull() throws Exception {
        MainActivity main = main();
        // The pictures directory must exist for the camera photo file that the chooser prepares.
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs();
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        com.tencent.smtt.sdk.ValueCallback<Uri[]> page = answer::set;
        // Opening the chooser stores the page's callback as mUMA, a file: URI for the camera photo
        // in mCM and a compress.png target. It then starts the chooser with request code 10003.
        main.webFragment1.getWebview().getWebChromeClient().onShowFileChooser(main.webFragment1.getWebview(), page, null);
        assertTrue(main.mUMA == page && main.mCM.startsWith("file:") && main.compressPath.endsWith("compress.png"));
        assertEquals(10003, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://media/1");
        // A result with data is a picked file and goes to the page unchanged.
        main.onActivityResult(10003, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer.get()[0]);

        main.webFragment1.getWebview().getWebChromeClient().onShowFileChooser(main.webFragment1.getWebview(), page, null);
        // No data means a camera shot. A 40×30 PNG is written where the camera would save it, and
        // the page gets the URI of the compressed copy, which is non-empty.
        try (FileOutputStream os = new FileOutputStream(main.filePath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        main.onActivityResult(10003, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(main.compressPath)), answer.get()[0]);
        assertTrue(new File(main.compressPath).length() > 0);

        main.webFragment1.getWebview().getWebChromeClient().onShowFileChooser(main.webFragment1.getWebview(), page, null);
        new File(main.compressPath).mkdirs(); // the copy can't be written
        // The page then receives null instead of a URI.
        main.onActivityResult(10003, Activity.RESULT_OK, null);
        assertNull(answer.get());

        // The answer is preset to an empty array so the null a cancel delivers is visible.
        answer.set(new Uri[0]);
        main.webFragment1.getWebview().getWebChromeClient().onShowFileChooser(main.webFragment1.getWebview(), page, null);
        main.onActivityResult(10003, Activity.RESULT_CANCELED, null);
        assertNull(answer.get());
    }

    @Test
    public void fullScreenVideoFromATabShowsInTheVideoView() {
        MainActivity main = main();
        View video = new View(main);
        // Full-screen video from a tab becomes the only child of video_view, which is shown;
        // hiding removes the child and sets GONE.
        main.webFragment1.getWebview().getWebChromeClient().onShowCustomView(video, null);
        FrameLayout videoView = main.findViewById(R.id.video_view);
        assertTrue(videoView.getVisibility() == View.VISIBLE && videoView.getChildAt(0) == video);
        main.webFragment1.getWebview().getWebChromeClient().onHideCustomView();
        assertTrue(videoView.getVisibility() == View.GONE && videoView.getChildCount() == 0);
    }

    @Test
    public void tabPageRefreshesAndSwitchesTabsThroughJs() {
        MainActivity main = main();
        // Each tab registers JsApi under "_dsbridge". The third tab's bridge can still drive the
        // first tab and the pager.
        JsApi js = (JsApi) web(main.webFragment3.getWebview()).getJavascriptInterface("_dsbridge");
        js.refresh(0);
        idle();
        // refresh(0) reloads the first tab exactly once.
        assertEquals(1, web(main.webFragment1.getWebview()).getReloadInvocations());
        js.changePage(4);
        idle();
        // changePage(4) selects the fifth tab.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
