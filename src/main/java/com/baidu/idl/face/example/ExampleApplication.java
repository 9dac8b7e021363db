/*
 * Keeps a static, insertion-ordered map from page name to activity; adding under a name already
 * present replaces the earlier activity.
 */
package com.baidu.idl.face.example;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/** 记录采集流程中的页面, 流程结束时一起关闭 */
public class ExampleApplication {
    private static final Map<String, Activity> destroyMap = new LinkedHashMap<>();

    public static void addDestroyActivity(Activity activity, String activityName) {
        destroyMap.put(activityName, activity);
    }
}
