/*
 * An observable event whose run starts the plugin's SDK login flow.
 */
package com.dorvenor.plugin.api.business;

import com.dorvenor.plugin.api.DorveNorPlugin;

public class UserLoginEvent extends ObservableEvent {

    @Override
    public void run() {
        DorveNorPlugin.getInstance().loginSDK();
    }

}
