package com.dorvenor.plugin.model;

/**
 * The JSON the game posts on the host's Observable: {"eventName": "...", "data": {...}}.
 */
public class BaseEvent {

    private String eventName;

    private Object data;

    public String getEventName() {
        return eventName;
    }

    public Object getData() {
        return data;
    }
}
