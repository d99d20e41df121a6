/*
 * Gives each SDK dialog its own lifecycle registry, view model store and fragment manager, so
 * pages hosted in it can observe and store state as if inside an activity. onCreate inflates the
 * subclass layout and passes it to initView. The dialog's start and stop callbacks are then turned
 * into lifecycle events: ON_CREATE, then ON_START and ON_RESUME when shown, and ON_PAUSE and
 * ON_STOP when hidden.
 */
package com.dorvenor.plugin.simo.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragmentManager;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.Lifecycle;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.LifecycleOwner;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.LifecycleRegistry;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelStore;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelStoreOwner;

/**
 * The base of the SDK's dialogs: inflates getLayout(), hands the view to initView, and is the
 * lifecycle, view model and fragment owner of the pages shown in it.
 */
public abstract class BaseDialog extends Dialog implements LifecycleOwner, ViewModelStoreOwner {
    /**
     * The context passed to the constructor, kept for subclasses.
     */
    protected Context mContext;

    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    private final ViewModelStore mViewModelStore = new ViewModelStore();

    /**
     * Created together with the dialog and set up in the constructor with this dialog as its
     * common store owner, so the fragments it manages share this dialog's view models.
     */
    private final YTSFragmentManager mFragmentManager = new YTSFragmentManager();

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mFragmentManager.setCommonStoreOwner(this);
    }

    public abstract int getLayout();

    public abstract void initView(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getLayout(), null);
        setContentView(view);
        // initView runs before ON_CREATE is sent, so observers never see a dialog whose views are
        // not yet wired.
        initView(view);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog has no separate resume callback, so it reports start and resume together each
        // time it is shown.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        // Pause and stop are sent before super.onStop, mirroring the start order, so observers
        // tear down while the dialog is still in its started state.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    /**
     * Returns the same manager for the dialog's whole life.
     */
    public YTSFragmentManager getFragmentLayoutManager() {
        return mFragmentManager;
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }
}
