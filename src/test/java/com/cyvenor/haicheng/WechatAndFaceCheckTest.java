/*
 * Drives the WeChat callback path and the face-check activity. JsApi calls start each flow, the
 * tests call WXEntryActivity.onResp or the liveness SDK's completion callback by hand, and then
 * check what reaches the page, the server and the dialogs. The face tests answer through
 * AppTest.serve, so their requests and headers land in received.
 */
package com.cyvenor.haicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.baidu.idl.face.example.FaceLivenessExpActivity;
import com.baidu.idl.face.example.widget.DefaultDialog;
import com.baidu.idl.face.example.widget.TimeoutDialog;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.cyvenor.haicheng.activity.PageWebActivity;
import com.cyvenor.haicheng.dialog.LoadingDialog;
import com.cyvenor.haicheng.http.BaseParam;
import com.cyvenor.haicheng.tools.SPUtil;
import com.cyvenor.haicheng.web.JsApi;
import com.cyvenor.haicheng.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WechatAndFaceCheckTest extends AppTest {
    /**
     * Address loaded by the PageWebActivity under test.
     */
    private static final String URL = "https://h5.haicheng.example/#/face";

    private static JsApi js(PageWebActivity page) {
        // The bridge object the page's web view exposes to JavaScript.
        return (JsApi) web(page.getWebview()).getJavascriptInterface("_dsbridge");
    }

    private static SendAuth.Resp auth(String state, String code) {
        // errCode stays at its default, the SDK's success value, so WXEntryActivity forwards the
        // code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.code = code;
        return resp;
    }

    @Test
    public void wechatAnswersReachThePage() {
        PageWebActivity page = page(URL);
        // The login request carries state wechat_login, which the hand-built response repeats.
        js(page).wechatLogin();
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent());
        entry.onResp(auth("wechat_login", "c1"));
        // The code reaches the page as a wechatLoginCallback call loaded as a javascript: URL, and
        // the callback screen closes.
        assertEquals("javascript:wechatLoginCallback('c1')", web(page.getWebview()).getLastLoadedUrl());
        assertTrue(entry.isFinishing());

        js(page).wechatBinding();
        start(WXEntryActivity.class, new Intent()).onResp(auth("wechat_binding", "c2"));
        // State wechat_binding sends the code to getWechatCodeCallback instead.
        assertEquals("javascript:getWechatCodeCallback('c2')", web(page.getWebview()).getLastLoadedUrl());

        js(page).openMiniProgram("gh_haicheng", "pages/pay");
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "paid";
        // A mini program response forwards extMsg to wxMiniPayCallback.
        start(WXEntryActivity.class, new Intent()).onResp(mini);
        assertEquals("javascript:wxMiniPayCallback('paid')", web(page.getWebview()).getLastLoadedUrl());
    }

    /** Plays the liveness SDK: two captured images, the better one scored 0.9. */
    private static void complete(FaceLivenessExpActivity face) {
        // Keys follow bestImage_<score>_<score>, giving bestImage_0.5_0.5 and bestImage_0.9_0.9.
        // The same map is passed as both image sets.
        HashMap<String, ImageInfo> images = new HashMap<>();
        for (String score : new String[]{"0.5", "0.9"}) {
            ImageInfo image = new ImageInfo();
            image.setBase64("img" + score);
            images.put("bestImage_" + score + "_" + score, image);
        }
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "ok", images, images, 0);
    }

    @Test
    public void faceCheckAboveTheThresholdReturnsToThePage() throws Exception {
        PageWebActivity page = page(URL);
        js(page).faceCheck("u1", "p1", "张三");
        // The face check starts with request code 888 and carries the user and person extras.
        ShadowActivity.IntentForResult check = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(888, check.requestCode);
        // The token is stored before the request, so the upload carries it as a Bearer header.
        SPUtil.putString(page, "token", "tok");
        // Similarity 90 with thresholds 80 and 95 passes under the default benchmark. The same
        // numbers fail in the next test once BaseParam.faceCompareBenchmark is switched, so which
        // threshold applies depends on that field.
        serve("{\"code\":0,\"msg\":\"ok\",\"data\":{\"similarity\":\"90\",\"ref_thres_e3\":\"80\",\"ref_thres_e4\":\"95\"}}");
        FaceLivenessExpActivity face = start(FaceLivenessExpActivity.class, check.intent);
        complete(face);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog covers the upload and is gone once the activity finishes.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor(face::isFinishing);
        assertFalse(loading.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        // Success returns RESULT_OK with result "0".
        assertEquals("0", shadowOf(face).getResultIntent().getStringExtra("result"));
        String request = received.get(0);
        // The upload sends the higher-scored image, img0.9, and the person id. The loop then
        // checks that the image data never reaches the log.
        assertTrue(request.startsWith("Bearer tok ") && request.contains("\"file_data\":\"img0.9\"") && request.contains("\"person_id\":\"p1\""));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg.contains("img0.9"));
        }

        shadowOf(page).receiveResult(check.intent, Activity.RESULT_OK, shadowOf(face).getResultIntent());
        // Passing the result back to the page reloads it once.
        assertEquals(1, web(page.getWebview()).getReloadInvocations());
    }

    @Test
    public void faceCheckFailsOnALowSimilarityNoDataAnErrorCodeOrAServerError() throws Exception {
        String[][] answers = {
                {"200", "{\"code\":0,\"msg\":\"相似度不足\",\"data\":{\"similarity\":\"90\",\"ref_thres_e3\":\"80\",\"ref_thres_e4\":\"95\"}}", "相似度不足"},
                {"200", "{\"code\":0,\"msg\":\"无数据\"}", "无数据"},
                {"200", "{\"code\":1,\"msg\":\"token 失效\"}", "token 失效"},
                {"500", "", "网络异常，请重试"}};
        // The static benchmark is switched for all four cases and restored in finally, so other
        // tests see the default.
        BaseParam.faceCompareBenchmark = BaseParam.FACE_COMPARE_BENCHMARK_TENTHOUSAND;
        try {
            for (String[] answer : answers) {
                // Each case gets a fresh server and a fresh face activity started without extras.
                serve(Integer.parseInt(answer[0]), answer[1].getBytes(StandardCharsets.UTF_8));
                FaceLivenessExpActivity face = start(FaceLivenessExpActivity.class, new Intent());
                complete(face);
                // Each failure shows a DefaultDialog titled 认证失败 with the server's msg, or a
                // network message for the 500.
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
                assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "认证失败"));
                assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer[2]));
                // The activity stays open until 确认 is pressed.
                assertFalse(face.isFinishing());
                click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
                assertTrue(face.isFinishing());
            }
        } finally {
            BaseParam.faceCompareBenchmark = BaseParam.FACE_COMPARE_BENCHMARK_THOUSAND;
        }
    }

    @Test
    public void livenessTimeoutOffersRecollectOrReturn() {
        FaceLivenessExpActivity face = start(FaceLivenessExpActivity.class, new Intent());
        // A timeout shows a TimeoutDialog.
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "timeout", null, null, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeoutDialog && dialog.isShowing());
        // Recollect dismisses the dialog and keeps the activity.
        click(dialog.getWindow().getDecorView(), "重新采集");
        assertFalse(dialog.isShowing() || face.isFinishing());
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "timeout", null, null, 0);
        // Return finishes the activity.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "返回");
        assertTrue(face.isFinishing());
    }
}
