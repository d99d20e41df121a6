/*
 * Payment outcome callback: Bundle on success, code and message on failure.
 */
package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.os.Bundle;

public interface PayCallback {
    void onSuccess(Bundle bundle);
    void onFailure(int i, String message);
}
