/*
 * Exposes native actions to page JavaScript through the DSBridge web view. Each
 * @JavascriptInterface method is called by the page. Calls arrive off the UI thread, so several
 * methods post their work with runOnUiThread. Page-window actions cast the host to PageWebActivity
 * and forward to it. Photo, face-check and WeChat actions start other activities or the WeChat
 * SDK. Their results come back through the host's onActivityResult, under request codes 1051, 1052
 * and 888, or through EventBus events that WXEntryActivity posts.
 */
package com.cyvenor.haicheng.web;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.baidu.idl.face.example.FaceLivenessExpActivity;
import com.cyvenor.haicheng.MainActivity;
import com.cyvenor.haicheng.activity.PageWebActivity;
import com.cyvenor.haicheng.bean.EventBean;
import com.cyvenor.haicheng.dialogs.MapChooseDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wendu.dsbridge.DWebView;

import org.greenrobot.eventbus.EventBus;

/** 网页调用的原生方法 */
public class JsApi {
    /**
     * The only state kept, and every call shares it: all intents, dialogs and casts go through
     * this host.
     */
    private final Activity activity;

    public JsApi(Activity activity, DWebView webView) {
        this.activity = activity;
    }

    /**
     * Precondition for each method that uses this: the host must be a PageWebActivity, or the cast
     * throws ClassCastException. refresh(int) and changePage don't go through it, so they also
     * work from MainActivity tabs, as the tab test shows.
     */
    private PageWebActivity page() {
        return (PageWebActivity) activity;
    }

    /** 刷新首页的第 index 个标签 */
    @JavascriptInterface
    public void refresh(final int index) {
        // JavaScript interface calls run on a bridge thread, so the tab refresh is posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().refresh(index);
            }
        });
    }

    /** 首页切换到第 index 个标签 */
    @JavascriptInterface
    public void changePage(final int index) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.changePage(index);
            }
        });
    }

    /** 新窗口打开网页; showHeader: 0 无标题栏, 1 固定标题, 2 网页标题, 3 网页标题且无菜单 */
    @JavascriptInterface
    public void openPage(String url, String title, String param, String showHeader) {
        // All four values travel as string extras under these keys. showHeader keeps its string
        // form, e.g. "2", rather than an int.
        Intent intent = new Intent(activity, PageWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("param", param);
        intent.putExtra("showHeader", showHeader);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void refresh(String url, String param) {
        page().refresh(url, param);
    }

    @JavascriptInterface
    public String getParam() {
        return page().getParam();
    }

    @JavascriptInterface
    public void goBack() {
        page().goBack();
    }

    @JavascriptInterface
    public void setTopTitle(String text) {
        page().setTopTitle(text);
    }

    @JavascriptInterface
    public void showHeader(final boolean visiable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page().showHeader(visiable);
            }
        });
    }

    /** 拍照, 结果经 getPicBase64 回到网页 */
    @JavascriptInterface
    public void takePhoto() {
        // 1051 and 1052 are the request codes the host's onActivityResult must match to tell a
        // camera result from a gallery result.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1051);
    }

    /** 从相册选图, 结果经 getPicBase64 回到网页 */
    @JavascriptInterface
    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1052);
    }

    @JavascriptInterface
    public String getAvailableMap() {
        return page().getAvailableMap();
    }

    /** 用 amap, baidumap 或 qqmap 导航到目的地; name 为空时让用户选择地图 */
    @JavascriptInterface
    public void mapStart(final String name, final String lat, final String lon, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page().mapStart(name, lat, lon, title);
                // The app chosen by name is started first. Only a null or empty name builds the
                // chooser dialog, stores it in the page's mapChooseDialog field and shows it.
                if (name == null || name.isEmpty()) {
                    page().mapChooseDialog = new MapChooseDialog(activity);
                    page().mapChooseDialog.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void wechatLogin() {
        sendAuth("wechat_login");
    }

    @JavascriptInterface
    public void wechatBinding() {
        sendAuth("wechat_binding");
    }

    /**
     * The login and binding flows differ only in state. WXEntryActivity reads state back from the
     * response to tell a binding code from a login code.
     */
    private void sendAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi().sendReq(req);
    }

    /** 打开小程序, 结果经 wxMiniPayCallback 回到网页 */
    @JavascriptInterface
    public void openMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi().sendReq(req);
    }

    private IWXAPI wxApi() {
        // A fresh API object is created and registered on each call; no instance is cached.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
    }

    /** 微信账号未注册时询问用户 */
    @JavascriptInterface
    public void needShowDialog(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting on the default EventBus lets whichever screen subscribes react, without
                // JsApi referring to it.
                EventBus.getDefault().post(new EventBean("needShowDialog", title));
            }
        });
    }

    /** 人脸核验, 完成后页面刷新 */
    @JavascriptInterface
    public void faceCheck(String username, String personId, String personName) {
        Intent intent = new Intent(activity, FaceLivenessExpActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("person_id", personId);
        intent.putExtra("person_name", personName);
        // 888 is the request code. When the host gets it back with RESULT_OK, the page reloads, as
        // the face-check test checks.
        activity.startActivityForResult(intent, 888);
    }
}
