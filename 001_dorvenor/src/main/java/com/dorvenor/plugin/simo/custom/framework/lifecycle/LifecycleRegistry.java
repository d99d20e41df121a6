/*
 * Holds one owner's current State, starting at INITIALIZED; each event sets it to the event's
 * target and then every registered observer is told the new state.
 */
package com.dorvenor.plugin.simo.custom.framework.lifecycle;

import com.dorvenor.plugin.simo.custom.framework.arch.FastSafeIterableMap;

import java.util.Map;

/**
 * Keeps the owner's state and tells each observer when it changes.
 */
public class LifecycleRegistry extends Lifecycle {

    private final FastSafeIterableMap<StateObserver, LifecycleOwner> mObservers = new FastSafeIterableMap<>();

    private final LifecycleOwner mOwner;

    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        mOwner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        // No check against the current state, so any event may follow any other, and observers are
        // notified even when the state did not change.
        mState = event.target;
        for (Map.Entry<StateObserver, LifecycleOwner> entry : mObservers) {
            entry.getKey().onStateChanged(mState);
        }
    }

    @Override
    public void addObserver(StateObserver observer) {
        // A new observer hears the current state at once; adding one that is already registered
        // does nothing and sends no call.
        if (mObservers.putIfAbsent(observer, mOwner) == null) {
            observer.onStateChanged(mState);
        }
    }

    @Override
    public void removeObserver(StateObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return mState;
    }
}
