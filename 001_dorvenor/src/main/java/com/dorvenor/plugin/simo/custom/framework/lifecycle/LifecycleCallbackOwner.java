package com.dorvenor.plugin.simo.custom.framework.lifecycle;

/**
 * Takes the callbacks through which ReportFragment reports its lifecycle.
 */
public interface LifecycleCallbackOwner {
    void setLifecycleCallbacks(ReportFragment.LifecycleCallbacks lifecycleCallbacks);
}
