package com.dorvenor.plugin.simo.custom.framework.viewmodel;

/**
 * Keeps the view models of a fragment or dialog.
 */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
