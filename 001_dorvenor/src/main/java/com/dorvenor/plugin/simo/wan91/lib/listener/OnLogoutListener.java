/*
 * Single callback that hands a LogoutResult to the implementer.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

import com.dorvenor.plugin.simo.wan91.cp.LogoutResult;

public interface OnLogoutListener {
    void onLogoutResult(LogoutResult result);
}
