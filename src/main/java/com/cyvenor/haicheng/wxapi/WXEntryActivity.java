/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to handleIntent, which calls
 * onResp with the result. onResp turns login, binding and mini program results into EventBus
 * events and finishes.
 */
package com.cyvenor.haicheng.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cyvenor.haicheng.bean.EventBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/** 微信的回调页面: 登录, 绑定和小程序的结果交给 PageWebActivity */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("微信回调", resp.getType() + "--" + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            // A cancelled or denied authorization posts nothing, so the page gets no callback.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Any state other than "wechat_binding", null included, maps to the login event;
                // e.g. state "wechat_login" posts "wechat_login_code".
                String event = "wechat_binding".equals(auth.state) ? "wechat_binding_code" : "wechat_login_code";
                EventBus.getDefault().post(new EventBean(event, auth.code));
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            // Mini program results are posted whatever errCode is, carrying extMsg.
            EventBus.getDefault().post(new EventBean("wechat_mini_pay", ((WXLaunchMiniProgram.Resp) resp).extMsg));
        }
        // Runs for every response type, so this bridging screen does not stay open.
        finish();
    }
}
