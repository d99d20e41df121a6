/*
 * An observable event whose run tells the shared plugin instance to log out.
 */
package com.dorvenor.plugin.api.business;

import com.dorvenor.plugin.api.DorveNorPlugin;

public class LogoutEvent extends ObservableEvent {

    @Override
    public void run() {
        DorveNorPlugin.getInstance().logout();
    }

}
