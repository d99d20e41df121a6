/*
 * Parses the event's JSON data into a string map and passes that map to the plugin's role creation
 * handler.
 */
package com.dorvenor.plugin.api.business;

import com.dorvenor.plugin.api.DorveNorPlugin;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;

import java.util.Map;

public class RoleCreateEvent extends ObservableEvent {

    @Override
    public void run() {
        Map<String,String>  roleMap = GsonUtil.parseJsonToBean(getData(),Map.class);
        DorveNorPlugin.getInstance().roleCreate(roleMap);
    }

}
