/*
 * An observable event whose run asks the shared plugin instance to exit.
 */
package com.dorvenor.plugin.api.business;

import com.dorvenor.plugin.api.DorveNorPlugin;

public class ExitEvent extends ObservableEvent {

    @Override
    public void run() {
        DorveNorPlugin.getInstance().exit();
    }

}
