// Stand-in for DSBridge's com.wendu.dsbridge.DWebView (not served by a registry), written from its
// callers: exposes Java objects to the page, calls the page's handlers and reports long-pressed images.
package com.wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;

import java.util.Arrays;

public class DWebView extends WebView {
    private LongClickCallBack mCallBack;

    public interface LongClickCallBack {
        void onLongClickCallBack(String imgUrl);
    }

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                if (mCallBack == null || result == null) {
                    return false;
                }
                int type = result.getType();
                if (type != HitTestResult.IMAGE_TYPE && type != HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }
                mCallBack.onLongClickCallBack(result.getExtra());
                return true;
            }
        });
    }

    /** Exposes the object's @JavascriptInterface methods to the page as window[namespace], "_dsbridge" by default. */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "_dsbridge" : namespace);
    }

    /** Calls the page's handler window[name] with the arguments as JSON values. */
    public void callHandler(String name, Object[] args) {
        String json = new JSONArray(Arrays.asList(args)).toString();
        evaluateJavascript("window." + name + " && window." + name + ".apply(null, " + json + ")", null);
    }

    public void setmCallBack(LongClickCallBack callBack) {
        mCallBack = callBack;
    }
}
