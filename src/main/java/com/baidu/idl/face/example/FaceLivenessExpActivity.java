/*
 * Runs face liveness detection and then checks the captured face against a server-side face
 * comparison. When liveness succeeds, the source image with the highest key score is posted to a
 * comparison endpoint along with person fields from the launching intent. The returned similarity
 * is compared with one of two thresholds, chosen by the benchmark setting, and a pass ends the
 * activity with result "0". A detection timeout shows a blocking dialog and pauses detection, and
 * its two buttons either resume detection or leave. Every comparison failure shows one reusable
 * dialog whose confirm button closes the activity.
 */
package com.baidu.idl.face.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.idl.face.example.widget.DefaultDialog;
import com.baidu.idl.face.example.widget.TimeoutDialog;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.google.gson.Gson;
import com.cyvenor.haicheng.bean.ServiceBackEntity;
import com.cyvenor.haicheng.dialog.LoadingDialog;
import com.cyvenor.haicheng.http.BaseParam;
import com.cyvenor.haicheng.tools.SPUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The TimeoutDialog listener callbacks are onRecollect and onReturn, which are reached only after
 * showMessageDialog() has built and shown the timeout dialog.
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /**
     * Replaced with a new instance on every timeout, so the callbacks act on the most recently
     * shown dialog.
     */
    private TimeoutDialog mTimeoutDialog;

    /**
     * 提示对话框
     */
    private DefaultDialog mDefaultDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExampleApplication.addDestroyActivity(this, "FaceLivenessExpActivity");
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLiveness);
        // Both the OK status and the inherited mIsCompletion flag must hold before the image is
        // uploaded; a success status alone triggers nothing.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
            Log.e("识别", "1111111");
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            Log.e("识别", "22222");
            // 活体超时
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }


    /**
     * Image map keys must split on "_" into at least three parts, and the third part is parsed as
     * a float score; a shorter key throws during sorting. If the source map is null or empty,
     * bestImage stays null and getData is still called with it.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
        String bestImage = null;
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> listCrop = new ArrayList<>(base64ImageCropMap.entrySet());
            Collections.sort(listCrop, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    //降序排序
                    String num1 = o1.getKey().split("_")[2];
                    String num2 = o2.getKey().split("_")[2];
                    // Comparing num2 to num1 reverses the natural order, so the highest score
                    // comes first: for keys "a_b_0.93" and "a_b_0.87", the 0.93 entry sorts ahead.
                    return Float.valueOf(num2).compareTo(Float.valueOf(num1));

                }
            });

        }
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> listSrc = new ArrayList<>(base64ImageSrcMap.entrySet());
            Collections.sort(listSrc, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    //降序排序
                    String num1 = o1.getKey().split("_")[2];
                    String num2 = o2.getKey().split("_")[2];
                    return Float.valueOf(num2).compareTo(Float.valueOf(num1));
                }
            });
            // After the descending sort, index 0 holds the highest-scoring source image.
            ImageInfo imageInfo = listSrc.get(0).getValue();
            bestImage = imageInfo.getBase64();
        }
        getData(bestImage);
        Log.e("识别", "333333");
    }

    /**
     * Builds the request body from fixed values plus the intent extras person_id, person_name and
     * username, each read directly from the launching intent.
     */
    private void getData(String img) {
        Intent intent = getIntent();
        Map<String, String> map = new HashMap<>();

        map.put("agreement_id", "18");
        map.put("client_type", "1");
        Log.e("username", "7=" + intent.getStringExtra("username"));
        map.put("device_id", "client_test");
        map.put("device_model", "android model");
        map.put("file_type", "jpg");
        map.put("person_id", intent.getStringExtra("person_id"));
        map.put("person_name", intent.getStringExtra("person_name"));
        map.put("username", intent.getStringExtra("username"));
        map.put("version", "v1.1.1");
        map.put("file_data", img);
        JSONObject jsonObject = new JSONObject(map);
        LoadingDialog loadingDialog = LoadingDialog.showDialog(this);
        loadingDialog.show();
        // OkGo is initialised with the application on every call, immediately before the request
        // is built.
        OkGo.getInstance().init(getApplication());
        // Sends a JSON POST with a bearer token read from the "token" preference, and tags it with
        // this activity.
        OkGo.<String>post(BaseParam.HOST_URL + BaseParam.faceCompare)
                .headers("Authorization", "Bearer "+ SPUtil.getString(this, "token"))//请求头
                .headers("Content-type", "application/json")//请求头
                .tag(this)
                .upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("识别", "4="+response.body());
                        String info = response.body();
                        Gson gson = new Gson();
                        // The response body is parsed with Gson, and a code of 0 is required
                        // before the data is examined.
                        ServiceBackEntity entity = gson.fromJson(info, ServiceBackEntity.class);
                        int code = entity.getCode();
                        Log.e("识别", "6="+entity.getCode());
                        if (code == 0){
                            if (entity.getData() == null){
                                showMessageDialog("认证失败", entity.getMsg());
                            }else {
                                // The similarity and both thresholds arrive as strings and are
                                // parsed as doubles, so a non-numeric value throws here.
                                double similarity = Double.parseDouble(entity.getData().getSimilarity());
                                double thresholdE3 = Double.parseDouble(entity.getData().getRef_thres_e3());
                                double thresholdE4 = Double.parseDouble(entity.getData().getRef_thres_e4());
                                // The benchmark setting selects the threshold. For example, with
                                // similarity 85 and ref_thres_e3 80 under the thousand benchmark,
                                // the check passes and "0" is returned. The comparison is strict,
                                // so a similarity equal to the threshold fails. A benchmark
                                // matching neither constant produces no result and no dialog.
                                if (BaseParam.getFaceCompareBenchmark() == BaseParam.FACE_COMPARE_BENCHMARK_THOUSAND) {
                                    if (similarity > thresholdE3) {
                                        returnH5Activity("0");
                                    } else {
                                        showMessageDialog("认证失败", entity.getMsg());
                                    }
                                } else if (BaseParam.getFaceCompareBenchmark() == BaseParam.FACE_COMPARE_BENCHMARK_TENTHOUSAND) {
                                    if (similarity > thresholdE4) {
                                        returnH5Activity("0");
                                    } else {
                                        showMessageDialog("认证失败", entity.getMsg());
                                    }
                                }
                            }
                        }else {
                            showMessageDialog("认证失败", entity.getMsg());
                        }
                        // Reached after every branch above, so the loading dialog closes whether
                        // comparison passed or failed.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("识别", "5="+response.body());
                        // A transport failure gets a fixed network message instead of the server's
                        // msg.
                        showMessageDialog("认证失败", "网络异常，请重试");
                        loadingDialog.dismiss();
                    }
                });
    }


    /**
     * Hands the result string back to the launching activity as the "result" extra with RESULT_OK,
     * then closes this activity.
     */
    private void returnH5Activity(String str) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", str);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * @Description 识别超时对话框
     */
    private void showMessageDialog() {
        // The dialog cannot be cancelled by touching outside it or by back, so the user must
        // choose onRecollect or onReturn.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // 暂停识别
        onPause();
    }

    /**
     * @Description 显示提示对话框
     */
    private void showMessageDialog(String title, String message) {
        // The dialog is built only once. Its title and message come from the first call, and later
        // calls reuse it unchanged. Its confirm button both dismisses the dialog and finishes the
        // activity.
        if (mDefaultDialog == null) {
            DefaultDialog.Builder builder = new DefaultDialog.Builder(FaceLivenessExpActivity.this);
            builder.setTitle(title).setMessage(message).setNegativeButton("确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDefaultDialog.dismiss();
                            finish();
                        }
                    });
            mDefaultDialog = builder.create();
            mDefaultDialog.setCancelable(true);
        }

        // Dismissing before showing avoids stacking a second show on an already visible dialog.
        mDefaultDialog.dismiss();
        mDefaultDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        // 继续识别
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        // 返回识别
        finish();
    }
}
