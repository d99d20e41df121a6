/*
 * Each setValue raises a version counter, and every observer wrapper keeps the last version it
 * delivered, so a value reaches an observer at most once and only while its owner is STARTED or
 * RESUMED. The wrappers are also lifecycle observers: every state change runs the same version
 * check again, and DESTROYED removes the wrapper from both lists.
 */
package com.dorvenor.plugin.simo.custom.framework.livedata;

import android.os.Handler;
import android.os.Looper;

import com.dorvenor.plugin.simo.custom.framework.lifecycle.Lifecycle;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that is handed on the main thread to the observers whose owner is started; an owner
 * that starts later gets the latest value, and a destroyed owner's observers are dropped.
 */
public class MutableLiveData<T> {

    /**
     * Main-looper handler, so postValue can be called from any thread and still delivers on the
     * main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<ObserverWrapper> mObservers = new ArrayList<>();

    private T mValue;

    /**
     * Starts at 0 and grows by one per setValue.
     */
    private int mVersion;

    /**
     * Each call makes a new wrapper, so observing with the same observer twice delivers every
     * value twice.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        ObserverWrapper wrapper = new ObserverWrapper(owner, observer);
        mObservers.add(wrapper);
        // The registry calls onStateChanged at once, but a new wrapper starts at the current
        // version, so a value set before observe is not delivered: after setValue("a") the version
        // is 1, and the new wrapper also starts at 1.
        owner.getLifecycle().addObserver(wrapper);
    }

    public void postValue(final T value) {
        // Each post delivers its own value, in posting order.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    /**
     * Delivers on the calling thread, right away.
     */
    public void setValue(T value) {
        mValue = value;
        mVersion++;
        // Walks a copy so that observing, or being destroyed, from inside onChanged does not
        // disturb the loop.
        for (ObserverWrapper wrapper : new ArrayList<>(mObservers)) {
            wrapper.considerNotify();
        }
    }

    public T getValue() {
        return mValue;
    }

    private class ObserverWrapper implements Lifecycle.StateObserver {
        final LifecycleOwner mOwner;
        final Observer<? super T> mObserver;
        int mLastVersion;

        ObserverWrapper(LifecycleOwner owner, Observer<? super T> observer) {
            mOwner = owner;
            mObserver = observer;
            mLastVersion = mVersion;
        }

        @Override
        public void onStateChanged(Lifecycle.State state) {
            // A destroyed owner's wrapper is removed and never delivers again.
            if (state == Lifecycle.State.DESTROYED) {
                mObservers.remove(this);
                mOwner.getLifecycle().removeObserver(this);
                return;
            }
            considerNotify();
        }

        void considerNotify() {
            // Both conditions must hold: a newer value and an owner at STARTED or later; a stopped
            // owner gets the latest value once it starts again.
            if (mLastVersion < mVersion && mOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                mLastVersion = mVersion;
                mObserver.onChanged(mValue);
            }
        }
    }
}
