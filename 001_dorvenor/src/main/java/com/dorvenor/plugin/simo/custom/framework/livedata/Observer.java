package com.dorvenor.plugin.simo.custom.framework.livedata;

/**
 * Gets each value of a MutableLiveData while its owner is started.
 */
public interface Observer<T> {
    void onChanged(T t);
}
