/*
 * Collects the server base URL, the web page base, the paths built on them and which face-compare
 * threshold level is in effect.
 */
package com.cyvenor.haicheng.http;

public class BaseParam {
    /** 接口地址, 由 -Dhaicheng.host=http://127.0.0.1:端口/ 指到本机 */
    public static String HOST_URL = System.getProperty("haicheng.host", "https://api.haicheng.example/");
    public static final String WEB_URL = "https://h5.haicheng.example/";

    /**
     * Relative paths; HttpApi prefixes them with HOST_URL.
     */
    public static final String loadPic = "app/loadPic";
    public static final String faceCompare = "face/faceCompare";

    /**
     * Hash routes of the single web app, so each page is one fragment of WEB_URL.
     */
    public static final String login_web_url = WEB_URL + "#/login";
    public static final String register_web_url = WEB_URL + "#/register";
    public static final String index_web_url = WEB_URL + "#/index";
    public static final String tv_web_url = WEB_URL + "#/tv";
    public static final String banshi_web_url = WEB_URL + "#/banshi";
    public static final String zone_web_url = WEB_URL + "#/zone";
    public static final String mine_web_url = WEB_URL + "#/mine";

    /** 人脸比对阈值: 千分之一误识率 (ref_thres_e3) 或万分之一 (ref_thres_e4) */
    public static final int FACE_COMPARE_BENCHMARK_THOUSAND = 1;
    public static final int FACE_COMPARE_BENCHMARK_TENTHOUSAND = 2;
    /**
     * Mutable and static: it defaults to the thousand level, and any code can switch it.
     */
    public static int faceCompareBenchmark = FACE_COMPARE_BENCHMARK_THOUSAND;

    public static int getFaceCompareBenchmark() {
        return faceCompareBenchmark;
    }
}
