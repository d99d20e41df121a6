package com.dorvenor.bridge;

import android.app.Activity;

/**
 * What a host hands to a plug-in's launch: its activity, the class loader the plug-in was loaded
 * by, and the other arguments (for DorveNorPlugin: the event Observable, the SDKInterface and the
 * debug switch).
 */
public class LaunchParameter {
    private final Activity activity;
    private final ClassLoader classLoader;
    private final Object[] others;

    public LaunchParameter(Activity activity, ClassLoader classLoader, Object... others) {
        this.activity = activity;
        this.classLoader = classLoader;
        this.others = others;
    }

    public Activity getActivity() {
        return activity;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Object[] getOthers() {
        return others;
    }
}
