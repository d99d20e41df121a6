package com.dorvenor.plugin.api.business;

/**
 * One action the game asks for through the host's Observable; data is the event's JSON payload.
 */
public abstract class ObservableEvent {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public abstract void run();
}
