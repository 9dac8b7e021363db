/*
 * Sends every request as a JSON POST through OkGo, tagged with the context, optionally with a
 * spinner and the saved bearer token. It reports the raw body to an OnResponsListener: onSuccess
 * on success, onField on error.
 */
package com.cyvenor.haicheng.http;

import android.content.Context;

import com.cyvenor.haicheng.dialog.LoadingDialog;
import com.cyvenor.haicheng.tools.SPUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

import java.util.Map;

public class HttpApi {
    /**
     * 以 JSON 提交到 HOST_URL + url
     *
     * @param showLoading 请求中显示加载框
     * @param withToken   带上保存的 token
     */
    public static void generalRequest(String url, boolean showLoading, boolean withToken, Context context,
                                      Map<String, String> params, final OnResponsListener listener) {
        // Created before the call so both callbacks can close it; null when showLoading is false.
        final LoadingDialog loadingDialog = showLoading ? LoadingDialog.showDialog(context) : null;
        // Tagged with the context, so requests can be cancelled by that tag.
        PostRequest<String> request = OkGo.<String>post(BaseParam.HOST_URL + url).tag(context);
        if (withToken) {
            // The token is read at call time from SharedPreferences.
            request.headers("Authorization", "Bearer " + SPUtil.getString(context, "token"));
        }
        // Params become a flat JSON object of string values.
        request.upJson(new JSONObject(params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                listener.onField(response.body());
            }
        });
    }
}
