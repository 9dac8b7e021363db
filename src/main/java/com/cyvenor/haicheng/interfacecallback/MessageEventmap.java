/*
 * Immutable event carrying one map name, posted on EventBus by the map chooser.
 */
package com.cyvenor.haicheng.interfacecallback;

/** 地图选择事件: "高德", "百度" 或 "腾讯" */
public class MessageEventmap {
    private final String message;

    public MessageEventmap(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
