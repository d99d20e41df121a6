package com.dorvenor.bridge;

import android.os.Bundle;

/** The host's side: where a plug-in reports its results. */
public interface SDKInterface {
    void initSuccess();

    void initFail();

    void loginResult(int code, String msg, Bundle info);

    void logoutResult(int code, String msg);

    void exitResult(int code);

    void payResult(int code, String msg, Bundle info);
}
