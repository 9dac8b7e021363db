/*
 * Immutable holder for a single name string set at construction.
 */
package com.cyvenor.haicheng.bean;

public class mapNameBean {
    private final String tname;

    public mapNameBean(String tname) {
        this.tname = tname;
    }

    public String getTname() {
        return tname;
    }
}
