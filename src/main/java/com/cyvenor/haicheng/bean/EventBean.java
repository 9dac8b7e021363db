/*
 * Immutable pair of an event name and one string parameter, both fixed at construction and exposed
 * through getters.
 */
package com.cyvenor.haicheng.bean;

public class EventBean {
    private final String eventName;
    private final String param;

    public EventBean(String eventName, String param) {
        this.eventName = eventName;
        this.param = param;
    }

    public String getEventName() {
        return eventName;
    }

    public String getParam() {
        return param;
    }
}
