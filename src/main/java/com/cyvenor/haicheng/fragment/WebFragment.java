/*
 * Hosts one web page per tab in a DWebView that onCreateView creates, wires to JsApi for
 * JavaScript calls and loads from the "url" argument. Its chrome client hands full-screen video to
 * MainActivity's video_view. It turns file-input requests into a chooser whose result MainActivity
 * delivers later, keeping the pending callback and the file paths in MainActivity's fields.
 */
package com.cyvenor.haicheng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvenor.haicheng.MainActivity;
import com.cyvenor.haicheng.tools.DateUtils;
import com.cyvenor.haicheng.web.JsApi;
import com.cyvenor.haicheng.web.MyWebClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.wendu.dsbridge.DWebView;

import java.io.File;
import java.io.IOException;

/** 首页的一个标签: 在 DWebView 中加载参数 "url" */
public class WebFragment extends Fragment {
    /**
     * Null until onCreateView runs.
     */
    private DWebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new web view is made each time the view is created, so page state does not survive
        // view recreation.
        webview = new DWebView(getActivity());
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // With a null namespace, JsApi's methods join the default namespace on the JavaScript
        // side.
        webview.addJavascriptObject(new JsApi(getActivity(), webview), null);
        webview.setWebViewClient(new MyWebClient(getActivity()));
        webview.setWebChromeClient(new TabChromeClient());
        // Requires arguments with a "url" string; without arguments this throws
        // NullPointerException.
        webview.loadUrl(getArguments().getString("url"));
        return webview;
    }

    public DWebView getWebview() {
        return webview;
    }

    /**
     * Before the view exists this does nothing.
     */
    public void refresh() {
        if (webview != null) {
            webview.reload();
        }
    }

    private class TabChromeClient extends WebChromeClient {
        // 视频全屏放在 MainActivity 的 video_view 中
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            MainActivity main = (MainActivity) getActivity();
            // Hides the page and moves the player view into the activity's container;
            // onHideCustomView undoes each step.
            webview.setVisibility(View.GONE);
            main.video_view.setVisibility(View.VISIBLE);
            main.video_view.addView(view);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            MainActivity main = (MainActivity) getActivity();
            webview.setVisibility(View.VISIBLE);
            main.video_view.setVisibility(View.GONE);
            main.video_view.removeAllViews();
            super.onHideCustomView();
        }

        // 上传文件: 结果由 MainActivity.onActivityResult (10003) 交回网页
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            MainActivity main = (MainActivity) getActivity();
            // A fixed temp folder on external storage; mkdirs does nothing if it already exists.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/QWB/temp");
            dir.mkdirs();
            main.compressPath = dir.getPath() + File.separator + "compress.png";
            // Removes any previous compressed file, so the path starts empty for this pick.
            new File(main.compressPath).delete();
            // A callback still pending from an earlier chooser is first answered with null, which
            // tells that page the pick was cancelled, and then replaced.
            if (main.mUMA != null) {
                main.mUMA.onReceiveValue(null);
            }
            main.mUMA = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Stays empty if the photo file cannot be made, so the chooser then offers only file
            // picking.
            Intent[] intentArray = new Intent[0];
            try {
                File photoFile = File.createTempFile("img_" + DateUtils.getCurrentTime() + "_", ".jpg",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                // Both the file: URI and the plain path are stored for MainActivity to use with
                // the result.
                main.mCM = "file:" + photoFile.getAbsolutePath();
                main.filePath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                intentArray = new Intent[]{takePictureIntent};
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Accepts any MIME type.
            contentSelectionIntent.setType("*/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // The camera intent, if made, is offered beside the file picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            main.startActivityForResult(chooserIntent, 10003);
            // Returning true tells the web view the chooser is handled and the callback will be
            // answered later.
            return true;
        }
    }
}
