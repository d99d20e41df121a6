/*
 * Declares hooks matching the Activity lifecycle, plus activity-result and permission-result
 * callbacks, so one object can receive all of them.
 */
package com.dorvenor.plugin.simo.wan91.application;

import android.content.Intent;

/**
 * 支持扩展各Activity生命周期接口。
 */
public interface ActivityLifecycle {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
