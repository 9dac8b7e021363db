/*
 * Implemented by a page and registered in CallBackUtils, which forwards to it.
 */
package com.cyvenor.haicheng.zxing;

/** 长按图片菜单的回调 */
public interface CallBacksn {
    void doSavelocally();

    void doQRcode();
}
