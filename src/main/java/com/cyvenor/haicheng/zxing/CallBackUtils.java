/*
 * Holds one static CallBacksn, the last one set, and forwards menu actions to it. Calls made
 * before any is set, or after null is set, do nothing.
 */
package com.cyvenor.haicheng.zxing;

/** 保存当前页面的 CallBacksn, 菜单项通过它回调 */
public class CallBackUtils {
    private static CallBacksn mCallBack;

    public static void setCallBack(CallBacksn callBack) {
        mCallBack = callBack;
    }

    public static void doSavelocally() {
        if (mCallBack != null) {
            mCallBack.doSavelocally();
        }
    }

    public static void doQRcode() {
        if (mCallBack != null) {
            mCallBack.doQRcode();
        }
    }
}
