/*
 * injectIfNeededIn gives an owner a new callbacks object, and each callback maps one
 * activity-style step to its Lifecycle event and passes it to the owner's registry. dispatch casts
 * getLifecycle() to LifecycleRegistry, so an owner whose lifecycle is some other Lifecycle
 * subclass makes every callback throw ClassCastException.
 */
package com.dorvenor.plugin.simo.custom.framework.lifecycle;

import android.os.Bundle;

/**
 * Turns the activity-style callbacks a YTSFragment reports into events of its LifecycleRegistry.
 */
public class ReportFragment {

    public static void injectIfNeededIn(LifecycleCallbackOwner owner) {
        // Nothing here checks whether the owner already has callbacks; each call hands over a new
        // object.
        owner.setLifecycleCallbacks(new LifecycleCallbacks());
    }

    public static class LifecycleCallbacks {

        public void onActivityCreated(LifecycleOwner owner, Bundle savedInstanceState) {
            // The saved state is not used; only the event is sent.
            dispatch(owner, Lifecycle.Event.ON_CREATE);
        }

        public void onActivityStarted(LifecycleOwner owner) {
            dispatch(owner, Lifecycle.Event.ON_START);
        }

        public void onActivityResumed(LifecycleOwner owner) {
            dispatch(owner, Lifecycle.Event.ON_RESUME);
        }

        public void onActivityPaused(LifecycleOwner owner) {
            dispatch(owner, Lifecycle.Event.ON_PAUSE);
        }

        public void onActivityStopped(LifecycleOwner owner) {
            dispatch(owner, Lifecycle.Event.ON_STOP);
        }

        public void onActivityDestroyed(LifecycleOwner owner) {
            dispatch(owner, Lifecycle.Event.ON_DESTROY);
        }

        private static void dispatch(LifecycleOwner owner, Lifecycle.Event event) {
            ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(event);
        }
    }
}
