/*
 * Parses the event's JSON data into a string map and hands that map to the shared plugin instance
 * as the game account.
 */
package com.dorvenor.plugin.api.business;

import com.dorvenor.plugin.api.DorveNorPlugin;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;

import java.util.Map;

public class GameAccountEvent extends ObservableEvent {

    @Override
    public void run() {
        Map<String,String> gameAccountMap = GsonUtil.parseJsonToBean(getData(),Map.class);
        DorveNorPlugin.getInstance().setGameAccount(gameAccountMap);
    }

}
