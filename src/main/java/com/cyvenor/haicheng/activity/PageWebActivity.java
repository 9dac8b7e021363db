/*
 * Hosts a bridge-enabled X5 WebView page and connects that page to native features: sharing, photo
 * and file picking, QR decoding of long-pressed images, image saving, WeChat callbacks and map
 * navigation. The URL, title, param and header mode come from the launching Intent in onCreate and
 * are read before the views are built. Results flow back into the page by loading javascript: URLs
 * from onActivityResult and from the EventBus subscribers. A long press on an image downloads and
 * decodes it on a worker thread, stores the outcome in the shared result and isQR fields, then
 * posts to the main-thread handler to open a PhotoChooseDialog. Save and QR actions come back
 * through the CallBacksn methods, and the static instance lets other code reach the newest
 * activity.
 */
package com.cyvenor.haicheng.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.google.zxing.Result;
import com.cyvenor.haicheng.R;
import com.cyvenor.haicheng.base.BaseActivity;
import com.cyvenor.haicheng.base.MyApplication;
import com.cyvenor.haicheng.bean.EventBean;
import com.cyvenor.haicheng.bean.mapNameBean;
import com.cyvenor.haicheng.dialog.DialogUtils;
import com.cyvenor.haicheng.dialogs.MapChooseDialog;
import com.cyvenor.haicheng.dialogs.PhotoChooseDialog;
import com.cyvenor.haicheng.http.BaseParam;
import com.cyvenor.haicheng.interfacecallback.MessageEventmap;
import com.cyvenor.haicheng.tools.BitmapUtils;
import com.cyvenor.haicheng.tools.DDTools;
import com.cyvenor.haicheng.tools.DateUtils;
import com.cyvenor.haicheng.tools.FileUtils;
import com.cyvenor.haicheng.view.ErrorView;
import com.cyvenor.haicheng.view.RoundProgressBar;
import com.cyvenor.haicheng.web.IWebBrowse;
import com.cyvenor.haicheng.web.JsApi;
import com.cyvenor.haicheng.web.MyWebClient;
import com.cyvenor.haicheng.zxing.CallBackUtils;
import com.cyvenor.haicheng.zxing.CallBacksn;
import com.cyvenor.haicheng.zxing.DecodeImage;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wendu.dsbridge.DWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Implements CallBacksn so that, after onCreate registers it with CallBackUtils, doSavelocally and
 * doQRcode run on this activity and act on the imgurl and result fields set by the last long
 * press.
 */
public class PageWebActivity extends BaseActivity implements CallBacksn {
    private DWebView webview;
    private FrameLayout videoview;
    private LinearLayout web_content;
    private ImageView t_back;
    private ImageView t_finish;
    private TextView t_text;
    private String url;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private TextView percent;
    private TextView percent_one;
    private RoundProgressBar round;
    /**
     * Set in onCreate, so with several of these activities open it refers to the one created last.
     */
    public static PageWebActivity instance = null;
    private RelativeLayout title_right_menu;
    private IWXAPI api;
    /**
     * Pending multi-Uri callback from onShowFileChooser; onActivityResult case 10003 must complete
     * it and set it to null, or the page keeps waiting for a file.
     */
    private ValueCallback<Uri[]> mUMA;
    /**
     * Pending single-Uri callback from openFileChooser, completed and cleared in the same case
     * 10003 before mUMA is handled.
     */
    private ValueCallback<Uri> mUM;
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * Absolute path of the camera target file created in onShowFileChooser; afterChosePic
     * compresses from here into compressPath.
     */
    private String filePath = "";
    /**
     * After selectImage runs this names the compress.png file itself, not its directory.
     */
    String compressPath = "";
    /**
     * Set to a "file:"-prefixed path when a camera file was created; a non-null value tells case
     * 10003 that an empty result Intent means a photo was taken.
     */
    private String mCM;
    /**
     * Built on the thread that creates the activity, so messages posted from the long-press worker
     * thread are handled on the UI thread, where the dialog may be created.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPhotoChooseDialog = new PhotoChooseDialog(PageWebActivity.this);
                    // isQR was set by decodeImage before message 0 was sent, so the dialog knows
                    // whether the pressed image held a QR code.
                    mPhotoChooseDialog.isCut(isQR);
                    mPhotoChooseDialog.setAspectX(1);
                    mPhotoChooseDialog.setAspectY(1);
                    // The 1:1 aspect values are set before init(1), and show() comes last.
                    mPhotoChooseDialog.init(1);
                    mPhotoChooseDialog.show();
                    break;
            }
        }
    };
    private String showHeader;
    private RelativeLayout title_top_ll;
    private RelativeLayout lin_textview;
    private SmartRefreshLayout smart_layout;
    private String param;
    private String title;
    public MapChooseDialog mapChooseDialog;
    public boolean isShowShareWechat = true;
    public boolean isShowShareWechatRing = true;
    public boolean isShowShareSina = true;
    public boolean isShowCollection = true;
    public boolean isShowQQ = true;
    /**
     * False only when the page URL equals BaseParam.login_web_url; then the back key becomes a
     * double-press exit instead of history navigation.
     */
    public boolean canBack = true;
    /**
     * Static, so the two-second exit window is shared by every instance of this activity.
     */
    private static Boolean isExit = false;
    /**
     * Written on the long-press worker thread and read later by SaveImage when the save action is
     * chosen.
     */
    private String imgurl;
    private String resulturl;
    /**
     * Null when the last pressed image held no decodable QR code; doQRcode turns it into text
     * through string concatenation.
     */
    private Result result;
    private boolean isQR;
    /**
     * Destination stored by mapStart; onMapEvent reuses whatever was stored last.
     */
    private String mToLat;
    private String mToLon;
    private String mToName;

    public static PageWebActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so that dialog callbacks reach this instance.
        CallBackUtils.setCallBack(this);
        setContentView(R.layout.activity_page_web);
        // Paired with the unregister in onDestroy; until then the @Subscribe methods receive
        // events on the main thread.
        EventBus.getDefault().register(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //状态栏颜色调整
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        instance = this;
        // Must run before initView, which reads showHeader and title and loads the url read here.
        initIntentExtra();
        initView(url);

    }

    private void initIntentExtra() {
        url = getIntent().getStringExtra("url");
        // Example: launched with url equal to BaseParam.login_web_url, canBack is false and
        // onKeyDown uses the double-press exit path.
        canBack = !BaseParam.login_web_url.equals(url);
        title = getIntent().getStringExtra("title");
        param = getIntent().getStringExtra("param");
        showHeader = getIntent().getStringExtra("showHeader");

        // A null String in the switch inside initView would throw NullPointerException; "0" sends
        // it to the default branch, which hides the header.
        if (showHeader == null) {
            showHeader = "0";
        }
    }

    private void initView(String url) {
        smart_layout = findViewById(R.id.smart_layout);
        // Both pull gestures are off, so the refresh listener below fires only once refresh is
        // enabled on smart_layout.
        smart_layout.setEnableLoadMore(false);
        smart_layout.setEnableRefresh(false);
        // 刷新
        smart_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                webview.reload();
                // Closes the refresh header after 1000 ms whether or not the reload has finished.
                smart_layout.finishRefresh(1000);//刷新完成
            }
        });

        webview = findViewById(R.id.webview);
        final WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginsEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setMixedContentMode(0);//允许混合内容

        t_text = findViewById(R.id.t_text);

        title_right_menu = findViewById(R.id.title_right_menu);
        lin_textview = findViewById(R.id.lin_textview);


        percent = findViewById(R.id.percent);
        progressBar = findViewById(R.id.progressBar1);
        t_finish = findViewById(R.id.t_finish);
        title_top_ll = findViewById(R.id.title_top_ll);

        t_back = findViewById(R.id.t_back);
        round = findViewById(R.id.round_progress);


        round.setCricleProgressColor(Color.parseColor("#ECC85F"));// 设置进度的颜色
        round.setCricleColor(Color.parseColor("#d3d3d3"));
        // The ring width is given in pixels, so 3 dp is converted for the screen density.
        round.setRoundWidth(DDTools.dpToPx(this, 3));
        // With max 100, onProgressChanged's scaled value of at most 80 never fills the ring.
        round.setMax(100);

        percent_one = findViewById(R.id.percent_one);


        MyWebClient myWebClient = new MyWebClient(this);
        // "1" shows the header with the Intent title; "2" shows it and lets myWebClient write page
        // titles into t_text; "3" does the same and hides the menu button; any other value hides
        // the header.
        switch (showHeader) {
            case "1":
                showHeader(true);
                t_text.setText(title);
                break;
            case "2":
                showHeader(true);
                myWebClient.setTvTitle(t_text);

                break;
            case "3":
                showHeader(true);
                myWebClient.setTvTitle(t_text);
                title_right_menu.setVisibility(View.GONE);

                break;
            default:
                showHeader(false);
                break;
        }


        // Looks up errorView before setWebBrowse below, whose callback toggles that view.
        initErrorView();

        initVideo();

        title_right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMenu();
            }
        });
        // 关闭调试
        webview.setWebContentsDebuggingEnabled(false);

        // Exposes JsApi methods to page scripts through the bridge under a null namespace; JsApi
        // receives both this activity and the webview.
        webview.addJavascriptObject(new JsApi(this,webview), null);//注入js方法,JSApi为方法提供类

        // The callback receives the URL of the long-pressed image.
        webview.setmCallBack(new DWebView.LongClickCallBack() {
            @Override
            public void onLongClickCallBack(String imgUrl) {
                // decodeImage makes a blocking HTTP request, so it runs here instead of on the UI
                // thread, where Android would refuse network access.
                new Thread() {
                    @Override
                    public void run() {
                        // 避免ANR, 需要在子线程中进行
                        imgurl = imgUrl;
                        Log.e("按图片", "666666666" + "----" + imgUrl);
                        // Packaged asset images and the one fixed share image are ignored: no
                        // decode and no dialog.
                        if (!imgUrl.contains("file:///android_asset/") && !imgUrl.contains("http://share.example/download/imgs/share.png")) {
                            decodeImage(imgUrl);
                            Log.e("按图片", "666666666" + isQR);

                            // Sent only after decodeImage returns, so the handler sees the fresh
                            // isQR value.
                            handler.sendEmptyMessage(0);
                        }
                    }
                }.start();
            }
        });

        myWebClient.setView(lin_textview);

        // Lets MyWebClient show the error view, reload or close this activity without holding
        // references to its views.
        myWebClient.setWebBrowse(new IWebBrowse() {
            @Override
            public void setErrorViewVisiable(boolean visiable) {
                // If the layout has no error view, visibility requests are ignored and the webview
                // stays as it is.
                if (errorView != null) {
                    if (visiable) {
                        webview.setVisibility(View.GONE);

                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        webview.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void reload() {
                webview.reload();
            }

            @Override
            public void close() {
                PageWebActivity.this.finish();
            }


        });
        webview.setWebViewClient(myWebClient);
        MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
        webview.setWebChromeClient(myWebChromeClient);

        // Empty and null URLs both fall back to a fixed address, so the page is never left blank.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        } else {
            webview.loadUrl("http://www.baidu.com");
        }
        // 返回
        t_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Walks back through the page history first and finishes only when there is none.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });
        // 关闭
        t_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 菜单对话框
     */
    public void showDialogMenu() {
        // Builds the menu; the first three actions dismiss the dialog before acting, while the
        // share actions share the current page URL and title with a two-space description.
        DialogUtils.showDialogForMenu(PageWebActivity.this, new DialogUtils.OnMenuItemClickListener() {
            @Override
            public void goBackClick(Dialog dialog, View view) {
                dialog.dismiss();
                if (webview.canGoBack()) {
                    webview.goBack(); //返回上个页面
                }
            }

            @Override
            public void closeClick(Dialog dialog, View view) {
                dialog.dismiss();
                PageWebActivity.this.finish();
            }

            @Override
            public void refreshClick(Dialog dialog, View view) {
                dialog.dismiss();
                webview.reload();
            }

            @Override
            public void shareToWechat(Dialog dialog, View view, boolean isShow) {
                toShare(webview.getUrl(), webview.getTitle(), "  ", SHARE_MEDIA.WEIXIN);
            }

            @Override
            public void shareToWechatRing(Dialog dialog, View view, boolean isShow) {
                toShare(webview.getUrl(), webview.getTitle(), "  ", SHARE_MEDIA.WEIXIN_CIRCLE);
            }

            @Override
            public void shareToSina(Dialog dialog, View view, boolean isShow) {
                toShare(webview.getUrl(), webview.getTitle(), "  ", SHARE_MEDIA.SINA);
            }

            @Override
            public void shareToQQ(Dialog dialog, View view, boolean isShow) {
                toShare(webview.getUrl(), webview.getTitle(), "  ", SHARE_MEDIA.QQ);
            }

            @Override
            public void collection(Dialog dialog, View view, boolean isShow) {

            }
        });
    }

    /**
     * Wraps the URL in a UMWeb with the bundled share_logo thumbnail and hands it to the chosen
     * platform; the listener only logs the outcome.
     */
    private void toShare(final String url, final String title, final String description, SHARE_MEDIA platform) {

        UMImage thumb = new UMImage(this, R.drawable.share_logo);

        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(description);//描述

        new ShareAction(this).withMedia(web).setPlatform(platform)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        System.out.println("onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        System.out.println("onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        System.out.println("onCancel");
                    }
                }).share();
    }

    /**
     * Only looks up the containers; MyWebChromeClient later swaps webview for videoview during
     * fullscreen video.
     */
    private void initVideo() {
        videoview = findViewById(R.id.video_view);
        web_content = findViewById(R.id.web_content);

    }

    /**
     * param is stored at once on the calling thread and the load is posted to the UI thread, so
     * getParam returns the new value even before the page starts loading.
     */
    public void refresh(final String url, final String param) {
        this.param = param;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(url);
            }
        });
    }

    public String getParam() {
        return param;
    }

    /**
     * Does nothing when there is no history, unlike the back arrow, which then finishes.
     */
    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
            }
        });

    }

    public void setTopTitle(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                t_text.setText(text);
            }
        });

    }

    /**
     * Calls made before initView has found title_top_ll are ignored.
     */
    public void showHeader(boolean visiable) {
        if (title_top_ll != null) {
            if (visiable) {
                title_top_ll.setVisibility(View.VISIBLE);
            } else {
                title_top_ll.setVisibility(View.GONE);
            }
        }
    }

    private void initErrorView() {
        errorView = findViewById(R.id.errorview);
        if (errorView != null) {
            // The error view's refresh button reloads the current page.
            TextView tv = errorView.findViewById(R.id.btn_error_fresh);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    webview.reload();
                }
            });
        }
    }

    @Override
    public void doSavelocally() {
        // Downloads the image at imgurl, the last long-pressed image.
        new SaveImage().execute();
    }

    @Override
    public void doQRcode() {
        Log.e("二位码地址", "" + result + "");
        if (("" + result).startsWith("http://weixin.qq.com/")) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                // Throws when that package is not installed; the catch shows a toast instead.
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(PageWebActivity.this, "未检测到微信客户端", Toast.LENGTH_SHORT).show();
            }
        } else if (URLUtil.isNetworkUrl("" + result + "")) {
            webview.loadUrl("" + result + "");
        } else {
            Toast.makeText(PageWebActivity.this, "" + result + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测SD卡是否存在
     */
    public boolean SDisExists() {
        // Returns true only for MEDIA_MOUNTED, so read-only or removed storage makes SaveImage use
        // the internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Flips the orientation from its current value, so the paired calls in onShowCustomView and
     * onHideCustomView take a portrait screen to landscape and back.
     */
    private void fullScreen() {
        int screenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换横向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 设置屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.i("ToVmp", "横屏");

        } else {
            // 切换竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before unregistering; without the unregister, EventBus would keep
        // delivering events to this destroyed activity.
        if (webview != null) {
            webview.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Makes sure the QWB/temp directory exists and deletes any old compress.png, leaving
     * compressPath naming a fresh output file for afterChosePic.
     */
    private void selectImage() {
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";
        File f = new File(compressPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        compressPath = compressPath + File.separator + "compress.png";
        f = new File(compressPath);
        if (f.exists()) {
            f.delete();
        }
    }


    /**
     * 创建用于保存照片的文件
     */
    private File createImageFile() throws IOException {
        // createTempFile puts a random part between prefix and suffix, giving a name like
        // img_<time>_<random>.jpg, and throws IOException if the Pictures directory cannot be
        // written.
        String imageFileName = "img_" + DateUtils.getCurrentTime() + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * 创建用于保存视频的文件
     */
    private File createVideoFile() throws IOException {
        // Same scheme as createImageFile but with an .mp4 suffix, still placed in the Pictures
        // directory.
        String imageFileName = "video_" + DateUtils.getCurrentTime() + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".mp4",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onResume() { //切换回来
        super.onResume();
        // Paired with MobclickAgent.onPause below so each visible period is counted as session
        // time.
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {  //切换出去
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canBack) {
                if (webview.canGoBack()) {
                    webview.goBack(); //返回上个页面
                } else {
                    finish();
                }
            } else {
                // First press sets isExit and shows a toast, and a Timer thread resets it after
                // 2000 ms; a second press inside that window calls MyApplication.finishAll.
                if (isExit == false) {
                    isExit = true;
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 2000);
                } else {
                    MyApplication.finishAll();
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on first so share flows started by toShare receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1051 reads the small bitmap from the "data" extra, scales it down and sends it as
            // Base64 to the page's getPicBase64 function inside single quotes.
            case 1051: //  启动相机拍照后的回调
                if (resultCode == RESULT_OK) {
                    try {
                        Bitmap addbmp = (Bitmap) data.getExtras().get("data"); ///获取拍摄后压缩的bitmap
                        addbmp = BitmapUtils.compressScale(addbmp); ///把bitmap尺寸压缩
                        String newimgBase64 = BitmapUtils.bitmapToBase64(addbmp);  ///把压缩后的bitmap转化成base64编码
                        webview.loadUrl("javascript:getPicBase64(" + "'" + newimgBase64 + "')");  //把base64编码传递到h5界面
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 1052 loads the full image from the returned content Uri; a failed read is only
            // printed.
            case 1052: ///回调图片
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    try {
                        Bitmap addbmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        addbmp = BitmapUtils.compressScale(addbmp); ///把大尺寸图片压缩
                        String newimgBase64 = BitmapUtils.bitmapToBase64(addbmp);  ///把压缩后的bitmap转化成base64编码
                        webview.loadUrl("javascript:getPicBase64(" + "'" + newimgBase64 + "')"); ///把编码传到h5界面
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 10003 serves both chooser paths: the single-Uri callback is completed first, then,
            // if a multi-Uri callback waits, it receives the camera file, the picked Uri, or null
            // on cancel.
            case 10003:  //选择照片的回调
                Uri[] results = null;
                if (mUM != null) {
                    mUM.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
                    mUM = null;
                }
                if (mUMA == null) {
                    // Without a pending multi-Uri callback there is nothing more to deliver.
                    return;
                }
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCM != null) {
                            // With no returned Intent but a prepared camera file, the photo at
                            // filePath is compressed into compressPath; a failed compression
                            // yields null, and the page gets no file.
                            Uri photo = afterChosePic(filePath, compressPath);
                            results = photo == null ? null : new Uri[]{photo};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // Always called, with null on cancel, and then cleared so the next chooser request
                // can be accepted.
                mUMA.onReceiveValue(results);
                mUMA = null;
                break;
            // 888 reloads the page after the started screen returns, whatever the result code.
            case 888:  ///重新刷新页面
                if (requestCode == 888) {
                    webview.reload();
                }
                break;
        }
    }

    /**
     * Any exception from FileUtils.compressFile is printed and turned into a null Uri, so callers
     * must handle null.
     */
    private Uri afterChosePic(String chosePath, String outputPath) {
        File compressFile = null;
        try {
            compressFile = FileUtils.compressFile(chosePath, outputPath);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return compressFile == null ? null : Uri.fromFile(compressFile);
    }

    /**
     * 接收Eventbus参数
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        // Each name is checked with a separate if; the WeChat codes are passed to the matching
        // page function as a single-quoted string argument.
        if (event.getEventName().equals("finishAndLogin")) {
        }
        if (event.getEventName().equals("wechat_login_code")) {
            String code = event.getParam();
            webview.loadUrl("javascript:wechatLoginCallback(\'" + code + "\')");
        }
        if (event.getEventName().equals("wechat_binding_code")) {
            String code = event.getParam();
            webview.loadUrl("javascript:getWechatCodeCallback(\'" + code + "\')");
        }
        if (event.getEventName().equals("wechat_mini_pay")) {
            String code = event.getParam();
            webview.loadUrl("javascript:wxMiniPayCallback(\'" + code + "\')");
        }
        // Opens a two-button dialog built from the event param and fixed texts: the first button
        // shows the binding notice, the second loads BaseParam.register_web_url.
        if (event.getEventName().equals("needShowDialog")) {
            DialogUtils.showDialogForService(PageWebActivity.this, event.getParam(), "您是否曾注册过锦州通账户", "注册过", "未注册", new DialogUtils.OnSureClickListener() {
                @Override
                public void onSure(Dialog dialog) {
                    dialog.dismiss();
                    showBindingDialog();
                }

                @Override
                public void onDenied(Dialog dialog) {
                    dialog.dismiss();
                    webview.loadUrl(BaseParam.register_web_url);
                }
            });
        }
    }

    /**
     * Shows a notice with a single confirm button that only dismisses the dialog.
     */
    private void showBindingDialog() {
        DialogUtils.showDialogForService(PageWebActivity.this, "提示", "请登录您的账号，并前往个人中心页面绑定微信账号", "确定", new DialogUtils.OnSureClickListener() {
            @Override
            public void onSure(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDenied(Dialog dialog) {

            }
        });
    }

    /**
     * Handles fullscreen video, load progress, geolocation prompts and both file-chooser entry
     * points for the page.
     */
    public class MyWebChromeClient extends WebChromeClient {
        IX5WebChromeClient.CustomViewCallback mCallback;


        //这个事件就是 H5 通知原生播放视频
        @Override
        public void onShowCustomView(final View view, IX5WebChromeClient.CustomViewCallback callback) {
            Log.i("jzt", "onShowCustomView");
            // On a portrait screen this turns to landscape and keeps the screen on; the player
            // view then replaces the webview inside videoview.
            fullScreen();
            webview.setVisibility(View.GONE);
            videoview.setVisibility(View.VISIBLE);
            videoview.addView(view);
            mCallback = callback;
            super.onShowCustomView(view, callback);

        }


        //销毁窗口
        @Override
        public void onHideCustomView() {
            Log.i("jzt", "onHideCustomView");
            // Flips orientation back, shows the webview again and removes the player view so the
            // next video starts with an empty container.
            fullScreen();
            webview.setVisibility(View.VISIBLE);
            videoview.setVisibility(View.GONE);
            videoview.removeAllViews();
            super.onHideCustomView();
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            // Grants location to every origin that asks; the final false means the grant is not
            // remembered for later requests.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Scales progress to 0–80: 100 gives 80, and 57 gives 45.6, which the cast truncates
            // to 45.
            int p = (int) (newProgress / 10.0 * 8.0);
            percent.setText(p + "%");
            percent_one.setText(p + "%");
            try {
                if (progressBar != null)
                    progressBar.setProgress(p);
                if (round != null)
                    round.setProgress(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //上传文件
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            selectImage(); //清空文件
            mUM = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10003);
        }

        //For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {
            
            selectImage(); //清空文件
            // A chooser still waiting gets null first, so an earlier request is not left pending
            // when a new one replaces it.
            if (mUMA != null) {
                mUMA.onReceiveValue(null);
            }
            mUMA = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(PageWebActivity.this.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCM);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // mCM and filePath are set here and read in onActivityResult to find and
                    // compress the captured photo.
                    mCM = "file:" + photoFile.getAbsolutePath();
                    filePath = photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // The camera Intent becomes an extra choice beside the content picker; an empty array
            // leaves only the picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, 10003);
            // Returning true tells the WebView that mUMA will be completed later.
            return true;
        }

        /**
         * Writes the activity's compressPath field, just like the activity-level selectImage.
         */
        private void selectImage() {
            compressPath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";
            File f = new File(compressPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            compressPath = compressPath + File.separator + "compress.png";
            f = new File(compressPath);
            if (f.exists()) {
                f.delete();
            }
        }
        /**
         * 创建用于保存照片的文件
         */
        private File createImageFile() throws IOException {
            // Same naming and temp-file rule as the activity's createImageFile.
            String imageFileName = "img_" + DateUtils.getCurrentTime() + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }
    }

    /**
     * 将图片下载到本地
     */
    private class SaveImage extends AsyncTask<String, Void, String> {
        /**
         * Saves under the external storage root, or the app files directory when it is not
         * mounted, as Download/<current epoch milliseconds>.jpg.
         */
        @Override
        protected String doInBackground(String... params) {
            String path = null;
            try {
                if (SDisExists()) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    path = getFilesDir().getAbsolutePath();
                }
                File fileDir = new File(path + "/Download");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File targetFile = new File(path + "/Download/" + new Date().getTime() + ".jpg");
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // 20000 ms bounds only the connection setup.
                conn.setConnectTimeout(20000);
                int code = conn.getResponseCode();
                InputStream is = null;
                // For any status other than 200 no stream is opened, so the copy below ends in the
                // catch branch and the failure text is returned.
                if (code == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                }
                byte[] buffer = new byte[4096];
                int len = -1;
                // try-with-resources closes the file and the finally disconnects, whether or not
                // the copy succeeds.
                try (FileOutputStream os = new FileOutputStream(targetFile)) {
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    conn.disconnect();
                }
                resulturl = "图片已保存至：" + targetFile.getAbsolutePath();
            } catch (Exception e) {
                resulturl = "保存失败！" + e.getLocalizedMessage();
            }
            return resulturl;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the success or failure text can be shown as a toast.
            Toast.makeText(PageWebActivity.this, s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 屏幕切换发送自动方法
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait clears fullscreen and forces the status bar back; landscape, as set by
        // fullScreen for video, hides it.
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: ///竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    /**
     * Blocks on the network through getBitmap and sets both result and isQR, which the long-press
     * handler and doQRcode read later.
     */
    private boolean decodeImage(final String imgeUrl) {
        result = DecodeImage.handleQRCodeFormBitmap(getBitmap(imgeUrl));
        if (result == null) {
            isQR = false;
        } else {
            isQR = true;
        }
        return isQR;
    }

    /**
     * 根据图片URL路径得到Bitmap对象
     *
     * @param imageUrl
     * @return
     */
    public static Bitmap getBitmap(String imageUrl) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The names "amap", "baidumap" and "qqmap" are the same keys getAvailableMap reports; any
     * other name only stores the destination.
     */
    public void mapStart(String name, String lat, String lon, String title) {
        mToLat = lat;
        mToLon = lon;
        mToName = title;
        if (name.equals("amap")) {
            intoGaoDeMap();
        } else if (name.equals("baidumap")) {
            intoBaiDuMap();
        } else if (name.equals("qqmap")) {
            openTencent(mToLat, mToLon, mToName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapEvent(MessageEventmap messageEventmap) {
        Log.e("地图", messageEventmap.getMessage());
        if (messageEventmap.getMessage().equals("高德")) {
            intoGaoDeMap();
        } else if (messageEventmap.getMessage().equals("百度")) {
            intoBaiDuMap();
        } else if (messageEventmap.getMessage().equals("腾讯")) {
            openTencent(mToLat, mToLon, mToName);
        }
    }

    public void intoGaoDeMap() {
        // Looks up the package name before firing the route Intent, so a missing app produces a
        // toast instead of a failed startActivity.
        if (isExist(PageWebActivity.this, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            // Only the destination name is URI-encoded; the coordinates are inserted as given.
            intent.setData(Uri.parse("amapuri://route/plan/?dlat=" + mToLat + "&dlon=" + mToLon + "&dname=" + Uri.encode(mToName) + "&dev=0&t=0"));
            startActivity(intent);
        } else {
            //未安装
            Toast.makeText(this, "高德地图未安装", Toast.LENGTH_SHORT).show();
        }
    }

    private void openTencent(String lat, String lon, String title) {
        //终点经纬度
        if (isExist(PageWebActivity.this, "com.tencent.map")) {
            Intent mintent = new Intent(Intent.ACTION_VIEW);
            //选取起点发布导航
            mintent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=" + "我的位置" + "&fromcoord=" + "0" + ',' + "0" + "&to=" + "" + Uri.encode(title) + "" + "&tocoord=" + "" + lat + "," + lon + "&policy=0&referer=myapp"));
            startActivity(mintent);
        } else {
            Toast.makeText(this, "腾讯地图未安装", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 导航调用百度地图
     */
    public void intoBaiDuMap() {
        //终点经纬度
        if (isExist(PageWebActivity.this, "com.baidu.BaiduMap")) {
            //调起百度
            Intent intent = new Intent();
            // Region and origin are left empty and the destination is written as latlng:lat,lon
            // plus the encoded name.
            intent.setData(Uri.parse("baidumap://map/direction?region=&origin=&destination=latlng:" + mToLat + "," + mToLon + "|name:" + Uri.encode(mToName) + "&mode=driving"));
            startActivity(intent);
        } else {
            //未安装
            Toast.makeText(this, "百度地图未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断地图App是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isExist(Context context, String packageName){
        // Builds a list of every installed package name and checks membership, so each call scans
        // the whole installed list.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Checks the three map packages in a fixed order and emits one entry with a "type" key per
     * installed app; with none installed the result is "[]".
     */
    public  String getAvailableMap() {
        List<mapNameBean> list = new LinkedList<>();
        if(isExist(this, "com.autonavi.minimap")){
            list.add(new mapNameBean("amap"));
        }
        if(isExist(this, "com.baidu.BaiduMap")){
            list.add(new mapNameBean("baidumap"));
        }
        if(isExist(this, "com.tencent.map")){
            list.add(new mapNameBean("qqmap"));
        }
        JSONArray jsonArray=new JSONArray();
        int length = list.size();
        for(int i = 0;i<length;i++){
            JSONObject json=new JSONObject();
            json.put("type",list.get(i).getTname());
            jsonArray.put(json);
        }

        return jsonArray.toString();
    }

    /**
     * Gives other classes the bridge WebView; it is null until initView has run.
     */
    public WebView getWebview(){
        return webview;
    }

}
