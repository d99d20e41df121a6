/*
 * Looks the model up in the owner's store under the class's full name, and creates and stores a
 * new one only when the stored value is missing or not of that class.
 */
package com.dorvenor.plugin.simo.custom.framework.viewmodel;

/**
 * Gives the owner's view model of a class, creating it with its no-argument constructor the
 * first time.
 */
public class ViewModelProvider {

    private final ViewModelStore mViewModelStore;

    public ViewModelProvider(ViewModelStoreOwner owner) {
        mViewModelStore = owner.getViewModelStore();
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String key = modelClass.getName();
        ViewModel viewModel = mViewModelStore.get(key);
        // isInstance(null) is false, so a missing key falls through to creation.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        }
        try {
            // A class without a no-argument constructor, or one that cannot be reached or whose
            // constructor throws, ends in a RuntimeException.
            viewModel = modelClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        // Overwrites any value of another class stored under the same name.
        mViewModelStore.put(key, viewModel);
        return (T) viewModel;
    }
}
