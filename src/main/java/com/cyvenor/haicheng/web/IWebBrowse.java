/*
 * Implemented by the web window; MyWebClient calls setErrorViewVisiable after each load and each
 * error.
 */
package com.cyvenor.haicheng.web;

/** 网页窗口对 MyWebClient 开放的操作 */
public interface IWebBrowse {
    void setErrorViewVisiable(boolean visiable);

    void reload();

    void close();
}
