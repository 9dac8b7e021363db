/*
 * Hosts the main screen: a five-tab bottom bar that drives a ViewPager of WebFragment pages, each
 * loaded from its own BaseParam URL. onCreate checks notification permission and, if it is off,
 * offers a dialog that opens system settings. It then requests storage and phone-state
 * permissions, registers with the messaging SDK, builds the tab views and pager, and fetches ad
 * metadata, caching it in SPUtil when the server id is newer. Static fields expose the latest
 * instance and its pager to other classes. onResume sends the user to the login page when no token
 * is stored. onActivityResult completes a pending web file-chooser callback.
 */
package com.cyvenor.haicheng;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.githang.statusbar.StatusBarCompat;
import com.hjq.gson.factory.GsonFactory;
import com.cyvenor.haicheng.activity.PageWebActivity;
import com.cyvenor.haicheng.adapter.FragmentAdapter;
import com.cyvenor.haicheng.base.BaseActivity;
import com.cyvenor.haicheng.bean.ADBean;
import com.cyvenor.haicheng.fragment.WebFragment;
import com.cyvenor.haicheng.http.BaseParam;
import com.cyvenor.haicheng.http.HttpApi;
import com.cyvenor.haicheng.http.OnResponsListener;
import com.cyvenor.haicheng.tools.FileUtils;
import com.cyvenor.haicheng.tools.SPUtil;
import com.cyvenor.haicheng.view.NoScrollViewPager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    /**
     * Path of a photo taken with the camera, and the path its compressed copy is written to;
     * afterChosePic reads both when a camera result comes back.
     */
    public String filePath = "";
    public String compressPath = "";
    /**
     * Pending callback waiting for chosen file Uris; onActivityResult hands it one value (possibly
     * null) and then clears it.
     */
    public ValueCallback<Uri[]> mUMA;
    /**
     * Only tested for null in the camera branch of onActivityResult; when it is null, a camera
     * result is delivered as null.
     */
    public String mCM;
    /**
     * The five pages are added to mTabs in this order, so fragment N is tab index N-1;
     * webFragment2 is tab 1, which change() notifies when the user leaves it.
     */
    public WebFragment webFragment1;
    public WebFragment webFragment2;
    public WebFragment webFragment3;
    public WebFragment webFragment4;
    public WebFragment webFragment5;
    public FrameLayout video_view;
    private ImageView index_img;
    private ImageView index2_img;
    private ImageView index3_img;
    private ImageView index4_img;
    private ImageView index5_img;
    private LinearLayout index;
    private LinearLayout index2;
    private LinearLayout index3;
    private LinearLayout index4;
    private LinearLayout index5;
    private TextView index_text;
    private TextView index2_text;
    private TextView index3_text;
    private TextView index4_text;
    private TextView index5_text;
    // 微信
    private IWXAPI api;
    private static final int REQUEST_PERMISSION = 0;

    private NoScrollViewPager viewpager;
    private List<Fragment> mTabs;
    /**
     * Static copy of viewpager so changePage can switch pages without an instance; it holds the
     * pager of the most recently initialised activity.
     */
    private static NoScrollViewPager noScrollViewPager;

    private static MainActivity mainActivity;

    /**
     * Returns the activity assigned at the end of onCreate, or null if no MainActivity has
     * finished onCreate yet.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkNotificationEnabled();
        requestPermissions();
        // 注册微信
        regToWx();
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        initView();
        // Must follow initView because it uses viewpager, and its final change(0) touches the tab
        // icons and labels found there.
        initViewPager();

        downLoadPic();
        // Assigned last, so while the earlier steps run, getInstance still returns the previous
        // instance or null.
        mainActivity = this;
    }

    private void regToWx() {
        // 通过 WXAPIFactory 工厂，获取 IWXAPI 的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // 将应用的 appId 注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * On API 23 and above, both permissions are requested together if either is missing; below API
     * 23 nothing is requested here.
     */
    private void requestPermissions() {
        PackageManager pkgManager = getPackageManager();

        // 读写 sd card 权限
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // 读取手机状态权限
        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!sdCardWritePermission || !phoneSatePermission)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
        }
    }

    /**
     * 检查通知权限是否开启
     */
    private void checkNotificationEnabled() {
        boolean isEnabled = isNotificationEnabled(this);
        Log.i("GetuiSdkDemo", "is notification enabled: " + isEnabled);
        if (!isEnabled) {
            // Shown on every creation while notifications stay disabled.
            goSetting();
        }
    }

    /**
     * 判断通知权限是否开启
     */
    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 没有通知权限时弹窗
     */
    private void goSetting() {
        // Inflated without a parent because setContentView on the dialog window attaches it.
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_go_setting, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        // show() runs before the content is replaced, so the custom layout becomes the window
        // content and findViewById below finds its buttons.
        dialog.show();
        dialog.getWindow().setContentView(v);

        dialog.findViewById(R.id.tv_go_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent localIntent = new Intent();

                //直接跳转到应用通知设置的代码：

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    localIntent.putExtra("app_package", getPackageName());
                    localIntent.putExtra("app_uid", getApplicationInfo().uid);
                } else {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));

                }

                // Needed because the intent opens a settings screen outside this app's task.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(localIntent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 加载广告
     */
    private void downLoadPic() {

        Log.e("开始下载", "-----------");
        initParam();
        // Adds os=android to the inherited httpParams after initParam, before the request is sent.
        httpParams.put("os", "android");
        HttpApi.generalRequest(BaseParam.loadPic, false, true, this, httpParams, new OnResponsListener() {
            @Override
            public void onSuccess(String content) {
                Log.e("开始下载", "下载中-----------" + content);
                ADBean adBean = GsonFactory.getSingletonGson().fromJson(content, ADBean.class);
                int adVersionCode = SPUtil.getInt(MainActivity.this, "picVersionCode", 0);
                Log.e("开始下载", "下载中判断" + adVersionCode + "--" + adBean.getData().getId() + adBean.getData().getImg1());
                // The stored version defaults to 0. Example: stored 3, server id 4, so the raw
                // JSON is saved as adJson and picVersionCode becomes 4. A server id of 3 or less
                // leaves the cache untouched.
                if (adVersionCode < adBean.getData().getId()) {
                    SPUtil.putString(MainActivity.this, "adJson", content);
                    SPUtil.putInt(MainActivity.this, "picVersionCode", adBean.getData().getId());
                }
            }

            @Override
            public void onField(String content) {

            }
        });

    }

    private void checkLogin() {
        // 未登录跳转到login
        if (TextUtils.isEmpty(SPUtil.getString(this, "token", ""))) {
            Intent intent = new Intent(this, PageWebActivity.class);
            intent.putExtra("url", BaseParam.login_web_url);
            startActivity(intent);
        }
    }


    private void initView() {
        video_view = findViewById(R.id.video_view);
        viewpager = findViewById(R.id.viewpager);
        // Shared with the static changePage; it is overwritten each time an activity runs
        // initView.
        noScrollViewPager = viewpager;
        index = findViewById(R.id.index);
        index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(0);
            }
        });
        index2 = findViewById(R.id.index2);
        index2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(1);
            }
        });
        index3 = findViewById(R.id.index3);
        index3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(2);
            }
        });
        index4 = findViewById(R.id.index4);
        index4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(3);
            }
        });
        index5 = findViewById(R.id.index5);
        index5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(4);
            }
        });
        index_img = findViewById(R.id.index_img);
        index_text = findViewById(R.id.index_text);
        index2_img = findViewById(R.id.index2_img);
        index2_text = findViewById(R.id.index2_text);
        index3_img = findViewById(R.id.index3_img);
        index3_text = findViewById(R.id.index3_text);
        index4_img = findViewById(R.id.index4_img);
        index4_text = findViewById(R.id.index4_text);
        index5_img = findViewById(R.id.index5_img);
        index5_text = findViewById(R.id.index5_text);
    }

    /**
     * Switches to tab position (0-4): updates the bar styling, then moves the pager. Leaving for
     * any tab other than 1 sends tabListener to tab 1's page, but only if that fragment already
     * has a webview. A position outside 0-4 leaves every tab grey and is still passed to
     * setCurrentItem.
     */
    private void change(int position) {
        // 切离第二个页面时通知该页面的网页
        if (webFragment2.getWebview()!=null&&position!=1){
            webFragment2.getWebview().callHandler("tabListener",new Object[]{});
        }
        // Every tab is first reset to its grey unselected icon, so only the case below ends up
        // highlighted.
        index_img.setImageDrawable(getResources().getDrawable(R.drawable.index_un));
        index2_img.setImageDrawable(getResources().getDrawable(R.drawable.haichengtv_un));
        index3_img.setImageDrawable(getResources().getDrawable(R.drawable.banshifuwu_un));
        index4_img.setImageDrawable(getResources().getDrawable(R.drawable.suishoupai_un));
        index5_img.setImageDrawable(getResources().getDrawable(R.drawable.mine_un));
        index_text.setTextColor(Color.parseColor("#999999"));
        index2_text.setTextColor(Color.parseColor("#999999"));
        index3_text.setTextColor(Color.parseColor("#999999"));
        index4_text.setTextColor(Color.parseColor("#999999"));
        index5_text.setTextColor(Color.parseColor("#999999"));
        switch (position) {
            case 0:
                index_text.setTextColor(Color.parseColor("#4a7cd0"));
                index_img.setImageDrawable(getResources().getDrawable(R.drawable.index));
                break;
            case 1:
                index2_text.setTextColor(Color.parseColor("#4a7cd0"));
                index2_img.setImageDrawable(getResources().getDrawable(R.drawable.haichengtv));
                break;
            case 2:
                index3_text.setTextColor(Color.parseColor("#4a7cd0"));
                index3_img.setImageDrawable(getResources().getDrawable(R.drawable.banshifuwu));
                break;
            case 3:
                index4_text.setTextColor(Color.parseColor("#4a7cd0"));
                index4_img.setImageDrawable(getResources().getDrawable(R.drawable.suishoupai));
                break;
            case 4:
                index5_text.setTextColor(Color.parseColor("#4a7cd0"));
                index5_img.setImageDrawable(getResources().getDrawable(R.drawable.mine));
                break;
            default:
                break;
        }
        viewpager.setCurrentItem(position);
    }

    private void initViewPager() {
        // With five pages, a limit of 5 keeps every page alive, so a web page is not recreated or
        // reloaded when the user switches back to it.
        viewpager.setOffscreenPageLimit(5);
        viewpager.setNoScroll(true);
        mTabs = new ArrayList<Fragment>();
        webFragment1 = new WebFragment();
        webFragment2 = new WebFragment();
        webFragment3 = new WebFragment();
        webFragment4 = new WebFragment();
        webFragment5 = new WebFragment();
        Bundle bundle = new Bundle();
        Bundle bundle2 = new Bundle();
        Bundle bundle3 = new Bundle();
        Bundle bundle4 = new Bundle();
        Bundle bundle5 = new Bundle();
        // Each page receives its URL under the "url" argument key before the fragments are handed
        // to the adapter.
        bundle.putString("url", BaseParam.index_web_url);
        bundle2.putString("url", BaseParam.tv_web_url);
        bundle3.putString("url", BaseParam.banshi_web_url);
        bundle4.putString("url", BaseParam.zone_web_url);
        bundle5.putString("url", BaseParam.mine_web_url);
        webFragment1.setArguments(bundle);
        webFragment2.setArguments(bundle2);
        webFragment3.setArguments(bundle3);
        webFragment4.setArguments(bundle4);
        webFragment5.setArguments(bundle5);
        mTabs.add(webFragment1);
        mTabs.add(webFragment2);
        mTabs.add(webFragment3);
        mTabs.add(webFragment4);
        mTabs.add(webFragment5);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mTabs);
        viewpager.setAdapter(adapter);
        // Selects and highlights the first tab once the adapter is set.
        change(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLogin();
        // Paired with MobclickAgent.onPause below so that usage time is tracked while the screen
        // is visible.
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Set by the first back press and cleared by a timer 2000 ms later. It is static, so it is
     * shared across instances.
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and opens a two-second window. A second press inside
        // that window finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                Timer timer = new Timer();
                // Each first press creates its own Timer; the reset runs on that timer's
                // background thread.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10003 is handled here. A result other than RESULT_OK leaves results
        // null, so the callback still receives null. If mUMA is already null, the method returns
        // before calling super.
        if (requestCode == 10003) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (mUMA == null) {
                    return;
                }
                // An OK result with no data Intent is treated as a camera capture; otherwise the
                // data string is parsed as the single chosen Uri.
                if (data == null) {
                    //Camera
                    if (mCM != null) {
                        Uri photo = afterChosePic(filePath, compressPath);
                        results = photo == null ? null : new Uri[]{photo};
                    }
                } else {
                    //file
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

            }
            // Delivered even when null so the pending chooser is completed; it is then cleared so
            // the same callback is not invoked twice.
            mUMA.onReceiveValue(results);
            mUMA = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses originPath into compressPath and returns a file Uri for the compressed copy, or
     * null if compression throws.
     */
    private Uri afterChosePic(String originPath, String compressPath) {
        File file = null;
        try {
            file = FileUtils.compressFile(originPath, compressPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null file, whether compression threw or returned null, gives a null Uri, which the
        // caller turns into a null result array.
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Reloads the page at tab index (0-4); any other index throws from List.get. It does nothing
     * before initViewPager has built mTabs.
     */
    public void refresh(int index) {
        if (mTabs != null) {
            WebFragment frag = (WebFragment) mTabs.get(index);
            frag.refresh();
        }
    }

    /**
     * Only moves the pager; change() is not called, so the bottom bar's highlight stays on the old
     * tab. It does nothing until some activity has run initView.
     */
    public static void changePage(int index) {
        if (noScrollViewPager != null) {
            noScrollViewPager.setCurrentItem(index);
        }
    }
}
