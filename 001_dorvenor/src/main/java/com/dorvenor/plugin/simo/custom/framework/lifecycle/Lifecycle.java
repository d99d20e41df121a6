/*
 * Defines the observer contract and the state model: each Event names the State it leads to, and
 * State's declaration order is what isAtLeast compares.
 */
package com.dorvenor.plugin.simo.custom.framework.lifecycle;

/**
 * The state of a fragment or dialog, moved by the events LifecycleRegistry handles.
 */
public abstract class Lifecycle {

    public abstract void addObserver(StateObserver observer);

    public abstract void removeObserver(StateObserver observer);

    public abstract State getCurrentState();

    public interface StateObserver {
        void onStateChanged(State state);
    }

    public enum Event {
        /**
         * ON_PAUSE falls back to STARTED and ON_STOP to CREATED, so an event sets the state
         * directly rather than stepping through the states between.
         */
        ON_CREATE(State.CREATED), ON_START(State.STARTED), ON_RESUME(State.RESUMED),
        ON_PAUSE(State.STARTED), ON_STOP(State.CREATED), ON_DESTROY(State.DESTROYED);

        final State target;

        Event(State target) {
            this.target = target;
        }
    }

    public enum State {
        /**
         * DESTROYED comes first, so RESUMED.isAtLeast(STARTED) is true while
         * DESTROYED.isAtLeast(INITIALIZED) is false.
         */
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
