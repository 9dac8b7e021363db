/*
 * Read-only shape of a response with a nested data object carrying an id and img1; with no setters
 * or constructor, fields stay at their defaults unless set reflectively.
 */
package com.cyvenor.haicheng.bean;

public class ADBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String img1;

        public int getId() {
            return id;
        }

        public String getImg1() {
            return img1;
        }
    }
}
