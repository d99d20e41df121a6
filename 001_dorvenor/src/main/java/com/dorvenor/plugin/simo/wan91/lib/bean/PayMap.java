package com.dorvenor.plugin.simo.wan91.lib.bean;

import java.io.Serializable;
import java.util.Map;

/** The order parameters the game hands to pay. */
public class PayMap implements Serializable {
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
