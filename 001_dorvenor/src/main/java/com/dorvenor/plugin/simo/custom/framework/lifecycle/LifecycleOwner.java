package com.dorvenor.plugin.simo.custom.framework.lifecycle;

/**
 * Has a lifecycle that live data follows.
 */
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
