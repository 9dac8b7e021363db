/*
 * Initialises the OkGo client once when the process starts and holds the shared list of open
 * pages.
 */
package com.cyvenor.haicheng.base;

import android.app.Activity;
import android.app.Application;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /** 打开中的页面, BaseActivity 在创建和销毁时维护 */
    public static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.getInstance().init(this);
    }

    /** 关闭所有页面 */
    public static void finishAll() {
        // Iterates over a copy so the list may change while pages finish without breaking the
        // loop; pages already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
