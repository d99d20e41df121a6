package com.dorvenor.plugin.simo.custom.framework.viewmodel;

/**
 * Holds a screen's data for as long as its ViewModelStore keeps it.
 */
public abstract class ViewModel {

    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
