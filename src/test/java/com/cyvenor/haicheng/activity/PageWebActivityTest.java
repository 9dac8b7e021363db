/*
 * Robolectric tests that drive PageWebActivity, the in-app web window, from the outside and check
 * what it visibly does. Each test opens a page, then plays the web content or the system: it calls
 * the bridge object registered under "_dsbridge", invokes the WebViewClient and WebChromeClient
 * callbacks by hand, or answers started activities through the shadow's receiveResult. The checks
 * read the loaded URL, view visibility, header text, started intents, toasts and the newest
 * dialog. The dialog checks go through ShadowDialog's latest dialog, so each step must open the
 * dialog it inspects. Bridge calls are followed by idle() before the assertions.
 */
package com.cyvenor.haicheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvenor.haicheng.AppTest;
import com.cyvenor.haicheng.MainActivity;
import com.cyvenor.haicheng.R;
import com.cyvenor.haicheng.dialogs.MapChooseDialog;
import com.cyvenor.haicheng.dialogs.PhotoChooseDialog;
import com.cyvenor.haicheng.http.BaseParam;
import com.cyvenor.haicheng.tools.SPUtil;
import com.cyvenor.haicheng.view.RoundProgressBar;
import com.cyvenor.haicheng.web.JsApi;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PageWebActivityTest extends AppTest {
    /**
     * Hash-route address that the page tests load; several checks compare the web view's URL to it
     * exactly.
     */
    private static final String URL = "https://h5.haicheng.example/#/a";

    /**
     * Returns the object the activity put on its web view under the "_dsbridge" name. The cast
     * fails if anything other than a JsApi is registered there.
     */
    private static JsApi js(PageWebActivity page) {
        return (JsApi) web(page.getWebview()).getJavascriptInterface("_dsbridge");
    }

    /**
     * Decor view of the most recently shown dialog in the whole test, where entries are looked up
     * by their text. It throws if no dialog has been shown yet.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Writes a blank 40x30 PNG to the path, giving a decodable, non-empty image wherever a test
     * needs a photo file. The parent directory must already exist.
     */
    private static void writePng(String path) throws Exception {
        try (FileOutputStream os = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    @Test
    public void jsOpensAPageWindowWithItsHeaderProgressAndButtons() {
        SPUtil.putString(RuntimeEnvironment.getApplication(), "token", "t1");
        MainActivity main = start(MainActivity.class, null);
        ((JsApi) web(main.webFragment1.getWebview()).getJavascriptInterface("_dsbridge")).openPage(URL, "标题", "p1", "1");
        PageWebActivity page = start(PageWebActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(URL, page.getWebview().getUrl());
        assertEquals("p1", page.getParam());
        assertEquals("标题", ((TextView) page.findViewById(R.id.t_text)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_top_ll).getVisibility());

        // Reporting 50 must show "40%" and set the ring to 40. The page scales the reported
        // progress rather than copying it, and these two checks pin that scaling.
        page.getWebview().getWebChromeClient().onProgressChanged(page.getWebview(), 50);
        assertEquals("40%", ((TextView) page.findViewById(R.id.percent)).getText().toString());
        assertEquals(40, ((RoundProgressBar) page.findViewById(R.id.round_progress)).getProgress());

        // Mode "3" opens a window whose right-hand menu button is hidden.
        js(page).openPage(URL, null, null, "3");
        PageWebActivity noMenu = start(PageWebActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals(View.GONE, noMenu.findViewById(R.id.title_right_menu).getVisibility());
        // An intent carrying only a URL gives a page with no header. An empty intent falls back to
        // a fixed default address.
        assertEquals(View.GONE, start(PageWebActivity.class, new Intent().putExtra("url", URL)).findViewById(R.id.title_top_ll).getVisibility());
        assertEquals("http://www.baidu.com", start(PageWebActivity.class, new Intent()).getWebview().getUrl());

        // Both the back button on one page and the close button on the other must finish their
        // activity.
        page.findViewById(R.id.t_back).performClick();
        noMenu.findViewById(R.id.t_finish).performClick();
        assertTrue(page.isFinishing() && noMenu.isFinishing());
    }

    @Test
    public void failedLoadShowsTheErrorViewUntilAGoodLoad() {
        PageWebActivity page = page(URL);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. A failed load swaps the web view out for the
        // error view.
        page.getWebview().getWebViewClient().onReceivedError(page.getWebview(), -2, "down", URL);
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorview).getVisibility());
        assertEquals(View.GONE, page.getWebview().getVisibility());
        // The error view's button must trigger exactly one reload.
        page.findViewById(R.id.btn_error_fresh).performClick();
        assertEquals(1, web(page.getWebview()).getReloadInvocations());
        // A good load is replayed in the real order, started then finished, and only then is the
        // web view shown again.
        page.getWebview().getWebViewClient().onPageStarted(page.getWebview(), URL, null);
        page.getWebview().getWebViewClient().onPageFinished(page.getWebview(), URL);
        assertEquals(View.GONE, page.findViewById(R.id.errorview).getVisibility());
        assertEquals(View.VISIBLE, page.getWebview().getVisibility());
    }

    @Test
    public void jsRefreshesGoesBackAndSetsTheHeader() {
        PageWebActivity page = page(URL);
        // The bridge's refresh replaces both the loaded address and the param that getParam later
        // reports to the page.
        js(page).refresh("https://h5.haicheng.example/#/b", "p2");
        idle();
        assertEquals("https://h5.haicheng.example/#/b", page.getWebview().getUrl());
        assertEquals("p2", js(page).getParam());
        // History is forced on, so the bridge's back call must reach goBack exactly once.
        web(page.getWebview()).setCanGoBack(true);
        js(page).goBack();
        idle();
        assertEquals(1, web(page.getWebview()).getGoBackInvocations());
        js(page).setTopTitle("新标题");
        js(page).showHeader(false);
        idle();
        assertEquals("新标题", ((TextView) page.findViewById(R.id.t_text)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.title_top_ll).getVisibility());
    }

    @Test
    public void menuSharesThePageRefreshesAndCloses() {
        PageWebActivity page = page(URL);
        // With this flag off, the menu keeps the Sina entry but hides it (GONE).
        page.isShowShareSina = false;
        page.findViewById(R.id.title_right_menu).performClick();
        assertEquals(View.GONE, find(dialogView(), "新浪微博").getVisibility());
        // Sharing leaves as a chooser intent; the ACTION_SEND it wraps sits in EXTRA_INTENT and
        // its text must contain the page URL.
        click(dialogView(), "朋友圈");
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
        // The menu is captured before the refresh click so the check can prove that clicking the
        // entry dismissed it.
        Dialog menu = ShadowDialog.getLatestDialog();
        click(dialogView(), "刷新");
        assertFalse(menu.isShowing());
        assertEquals(1, web(page.getWebview()).getReloadInvocations());
        // The menu is opened afresh so the close entry is clicked on the newest dialog.
        page.findViewById(R.id.title_right_menu).performClick();
        click(dialogView(), "关闭");
        assertTrue(page.isFinishing());
    }

    /**
     * Encodes the text as a 200x200 QR matrix, paints each of the 40,000 pixels black or white
     * from it and returns PNG bytes. A page-served image can then be decoded back to the same
     * text.
     */
    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private Dialog longPress(PageWebActivity page, String imgUrl) {
        // The dialog shown before the press is remembered so the wait below ends only when a
        // different dialog has become the latest. If the page re-showed the same instance, the
        // wait would never see a change.
        Dialog before = ShadowDialog.getLatestDialog();
        // Makes the web view report that the pressed spot is an image at imgUrl, which is what the
        // long-click handling reads.
        web(page.getWebview()).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, imgUrl));
        // what the system WebView does on a long press
        shadowOf(system(page.getWebview())).getOnLongClickListener().onLongClick(system(page.getWebview()));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOnAQrImageRecognisesItAndSavesIt() throws Exception {
        PageWebActivity page = page(URL);
        String img = serve(200, qrPng("https://h5.haicheng.example/#/qr")) + "qr.png";
        assertTrue(longPress(page, img) instanceof PhotoChooseDialog);
        click(dialogView(), "识别二维码");
        // A decoded http(s) link is loaded into the same page.
        assertEquals("https://h5.haicheng.example/#/qr", page.getWebview().getUrl());

        longPress(page, img);
        click(dialogView(), "保存图片");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the saved file after a fixed prefix. Stripping the prefix gives the
        // path, which must lie under a Download directory and be non-empty.
        String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存至：", "");
        assertTrue(saved.contains("/Download/") && new File(saved).length() > 0);

        img = serve(200, qrPng("http://weixin.qq.com/r/abc")) + "wx.png";
        longPress(page, img);
        click(dialogView(), "识别二维码");
        // A decoded link on weixin.qq.com is handed to an activity in the com.tencent.mm package
        // instead of being loaded.
        assertEquals("com.tencent.mm", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());

        longPress(page, serve(200, qrPng("Haicheng welcomes you")) + "text.png");
        click(dialogView(), "识别二维码");
        // Text that is not a link is only toasted, and the page keeps the address loaded earlier.
        assertEquals("Haicheng welcomes you", ShadowToast.getTextOfLatestToast());
        assertEquals("https://h5.haicheng.example/#/qr", page.getWebview().getUrl());
    }

    @Test
    public void longPressOnAnImageWithoutQrOffersSaveOnlyAndToastsAFailedSave() throws Exception {
        PageWebActivity page = page(URL);
        // A 404 with an empty body gives no decodable image. The dialog then lacks the QR entry,
        // and saving ends in a failure toast.
        longPress(page, serve(404, new byte[0]) + "none.png");
        assertNull(find(dialogView(), "识别二维码"));
        click(dialogView(), "保存图片");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败！"));
    }

    @Test
    public void uploadFromAPageWindowReturnsThePickedFileTheCompressedPhotoOrNull() throws Exception {
        PageWebActivity page = page(URL);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        ValueCallback<Uri[]> callback = answer::set;
        // The chooser's file-selection request must use request code 10003. A picked content Uri
        // comes back as a one-element array.
        page.getWebview().getWebChromeClient().onShowFileChooser(page.getWebview(), callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(10003, chooser.requestCode);
        Uri picked = Uri.parse("content://media/2");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer.get()[0]);

        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        // Once an app answers ACTION_IMAGE_CAPTURE, the chooser carries a camera intent first in
        // EXTRA_INITIAL_INTENTS. Its EXTRA_OUTPUT path is where the photo is expected.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        page.getWebview().getWebChromeClient().onShowFileChooser(page.getWebview(), callback, null);
        chooser = shadowOf(page).getNextStartedActivityForResult();
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        writePng(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera result carries no data Intent, so the page must read the file it named. It
        // answers with a compressed copy whose name ends in compress.png.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(answer.get()[0].getPath().endsWith("compress.png") && new File(answer.get()[0].getPath()).length() > 0);

        page.getWebview().getWebChromeClient().onShowFileChooser(page.getWebview(), callback, null);
        new File(Environment.getExternalStorageDirectory(), "QWB/temp/compress.png").mkdirs(); // the copy can't be written
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(answer.get());

        // The answer is preset to a non-null array so the next check proves that cancelling
        // actively delivered null.
        answer.set(new Uri[0]);
        page.getWebview().getWebChromeClient().onShowFileChooser(page.getWebview(), callback, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answer.get());
    }

    /**
     * A picture reaches the page as a javascript:getPicBase64('…') call. The base64 must hold no
     * newline, since one would break the single-quoted JS string.
     */
    private static void assertPicturePassed(PageWebActivity page) {
        String loaded = web(page.getWebview()).getLastLoadedUrl();
        assertTrue(loaded.startsWith("javascript:getPicBase64('") && !loaded.contains("\n"));
        // 25 is the length of "javascript:getPicBase64('" and the last 2 characters are "')",
        // leaving only the base64 text.
        byte[] jpeg = Base64.decode(loaded.substring(25, loaded.length() - 2), Base64.DEFAULT);
        // 0xFF is the first byte of a JPEG, so a PNG source must have been re-encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
    }

    @Test
    public void cameraAndGalleryPicturesReachThePageAsBase64() throws Exception {
        PageWebActivity page = page(URL);
        js(page).takePhoto();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        // The camera uses request code 1051 and the gallery 1052. The camera answer carries its
        // bitmap in the "data" extra.
        assertEquals(1051, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertPicturePassed(page);

        // Loading a plain page first replaces the last loaded URL, so the gallery check cannot
        // pass on the camera's leftover script.
        page.getWebview().loadUrl(URL);
        js(page).choosePhoto();
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1052, gallery.requestCode);
        File file = new File(page.getCacheDir(), "pick.png");
        writePng(file.getPath());
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertPicturePassed(page);
    }

    @Test
    public void mapsListInstalledAppsAndNavigateOrToastThatTheAppIsMissing() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Only the AMap package is installed, so the available-map list must name amap alone.
        shadowOf(app.getPackageManager()).installPackage(amap);
        PageWebActivity page = page(URL);
        String maps = js(page).getAvailableMap();
        assertTrue(maps.contains("amap") && !maps.contains("baidumap") && !maps.contains("qqmap"));

        js(page).mapStart("amap", "40.1", "122.7", "海城站");
        idle();
        // The AMap route URI carries the destination latitude, longitude and URI-encoded name,
        // followed by dev=0&t=0.
        assertEquals("amapuri://route/plan/?dlat=40.1&dlon=122.7&dname=" + Uri.encode("海城站") + "&dev=0&t=0",
                shadowOf(page).getNextStartedActivity().getDataString());
        js(page).mapStart("baidumap", "40.1", "122.7", "海城站");
        idle();
        assertEquals("百度地图未安装", ShadowToast.getTextOfLatestToast());

        // An empty app name opens the map chooser instead of navigating. Choosing an uninstalled
        // app there toasts that it is missing.
        js(page).mapStart("", "40.2", "122.8", "市政府");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MapChooseDialog);
        click(dialogView(), "腾讯地图");
        assertEquals("腾讯地图未安装", ShadowToast.getTextOfLatestToast());
        // The chooser is requested again so a fresh one is the newest dialog for the second
        // choice.
        js(page).mapStart("", "40.2", "122.8", "市政府");
        idle();
        click(dialogView(), "高德地图");
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().contains("dlat=40.2&dlon=122.8&dname=" + Uri.encode("市政府")));
    }

    @Test
    public void unregisteredUserGetsTheBindingHintOrTheRegisterPage() {
        PageWebActivity page = page(URL);
        js(page).needShowDialog("微信登录");
        idle();
        // The positive button leads to a second alert carrying the account-binding hint.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请登录您的账号，并前往个人中心页面绑定微信账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        js(page).needShowDialog("微信登录");
        idle();
        // The negative button loads the register address into the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(BaseParam.register_web_url, page.getWebview().getUrl());
    }

    @Test
    public void fullScreenVideoAndRotationSwitchTheWindow() {
        PageWebActivity page = page(URL);
        View video = new View(page);
        // Showing a custom view puts it first in the video container, hides the web view and
        // requests landscape. Hiding it hides the container again.
        page.getWebview().getWebChromeClient().onShowCustomView(video, null);
        assertEquals(video, ((android.widget.FrameLayout) page.findViewById(R.id.video_view)).getChildAt(0));
        assertEquals(View.GONE, page.getWebview().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        page.getWebview().getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, page.findViewById(R.id.video_view).getVisibility());

        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration sets FLAG_FULLSCREEN on the window and a portrait one clears
        // it.
        page.onConfigurationChanged(config);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        page.onConfigurationChanged(config);
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
