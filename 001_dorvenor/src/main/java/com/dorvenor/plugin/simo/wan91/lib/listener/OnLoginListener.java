/*
 * Single callback that hands a UserResult to the implementer.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

import com.dorvenor.plugin.simo.wan91.cp.UserResult;

public interface OnLoginListener {
    void onFinish(UserResult result);
}
