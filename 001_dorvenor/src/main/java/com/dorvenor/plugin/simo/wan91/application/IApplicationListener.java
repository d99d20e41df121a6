/*
 * Hooks a proxy class implements; DorveNorApplication calls attach first, then create, and
 * forwards configuration changes.
 */
package com.dorvenor.plugin.simo.wan91.application;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
