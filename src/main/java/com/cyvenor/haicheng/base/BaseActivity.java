/*
 * Base for pages: it registers each activity in the application-wide list on create and removes it
 * on destroy, so finishAll can reach every live page.
 */
package com.cyvenor.haicheng.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
    /**
     * Null until initParam is called.
     */
    protected Map<String, String> httpParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /** 新建请求参数 */
    protected void initParam() {
        httpParams = new HashMap<>();
    }
}
