/*
 * Response shape with a numeric code, a message and a data object holding a similarity and two
 * thresholds, which match the two benchmark levels in BaseParam.
 */
package com.cyvenor.haicheng.bean;

public class ServiceBackEntity {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * All three values are strings, so callers parse them to numbers before comparing.
     */
    public static class DataBean {
        private String similarity;
        private String ref_thres_e3;
        private String ref_thres_e4;

        public String getSimilarity() {
            return similarity;
        }

        public String getRef_thres_e3() {
            return ref_thres_e3;
        }

        public String getRef_thres_e4() {
            return ref_thres_e4;
        }
    }
}
