/*
 * Drives a page's loading indicator, title bar and error view from X5 WebView callbacks. The
 * setters wire in these views, and each one is null-checked, so an unset view is skipped.
 * onPageStarted clears the error flag and shows loading, and an error sets the flag.
 * onPageFinished then hides loading, copies a non-empty page title and shows or hides the error
 * view from the flag.
 */
package com.cyvenor.haicheng.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/** 显示加载中, 把网页标题放进标题栏, 加载失败时显示错误页 */
public class MyWebClient extends WebViewClient {
    private TextView tvTitle;
    private View loadingView;
    private IWebBrowse webBrowse;
    /**
     * Whether the current load failed. It lives from onPageStarted to onPageFinished, so a later
     * successful load hides the error view again.
     */
    private boolean isError;

    public MyWebClient(Context context) {
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public void setView(View view) {
        this.loadingView = view;
    }

    public void setWebBrowse(IWebBrowse webBrowse) {
        this.webBrowse = webBrowse;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isError = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // An empty or missing title leaves the previous bar text in place.
        if (tvTitle != null && !TextUtils.isEmpty(view.getTitle())) {
            tvTitle.setText(view.getTitle());
        }
        if (webBrowse != null) {
            webBrowse.setErrorViewVisiable(isError);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        isError = true;
        if (webBrowse != null) {
            webBrowse.setErrorViewVisiable(true);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures count, so a failed image or script leaves the page shown. The
        // values are forwarded to the older overload, and the "" + concatenation turns them into
        // strings.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), "" + error.getDescription(), "" + request.getUrl());
        }
    }
}
