/*
 * A lightweight page object that holds a view, its own lifecycle registry and view model store,
 * and a child YTSFragmentManager for nested pages. The hosting manager, set through
 * setFragmentLayoutManager, drives it with onShow, onHide and onFinish. Each of these forwards
 * first to the child manager and then to the lifecycle callbacks given to setLifecycleCallbacks,
 * reporting resumed, paused, or stopped followed by destroyed. attach reports created and started,
 * so the callbacks must be set before attach for those to reach them. show and finish delegate to
 * the hosting manager, so that manager has to be set first.
 */
package com.dorvenor.plugin.simo.custom.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenor.plugin.simo.custom.framework.lifecycle.Lifecycle;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.LifecycleCallbackOwner;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.LifecycleOwner;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.LifecycleRegistry;
import com.dorvenor.plugin.simo.custom.framework.lifecycle.ReportFragment;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelStore;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelStoreOwner;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;

public class YTSFragment implements View.OnTouchListener,LifecycleOwner,
        ViewModelStoreOwner,LifecycleCallbackOwner{

    /**
     * Registry returned by getLifecycle, bound to this instance when the object is built.
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * May stay null, and then every lifecycle notification in this class is skipped.
     */
    private ReportFragment.LifecycleCallbacks lifecycleCallbacks;

    protected Context mContext;

    private View mView;

    private String mTag;

    /**
     * Holds pages nested inside this one; it is created eagerly, so getChildFragmentManager never
     * returns null.
     */
    private YTSFragmentManager ytsFragmentManager = new YTSFragmentManager();

    /**
     * The manager hosting this page; show and finish dereference it, so it must be set before they
     * are called.
     */
    private YTSFragmentManager fragmentLayoutManager;

    private ViewModelStore mViewModelStore = new ViewModelStore();

    private OnNextFocusViewListener onNextFocusViewListener;

    private ViewModelStoreOwner commonStoreOwner;

    /**
     * True from onShow until the next onHide or onFinish.
     */
    private boolean showing;

    /**
     * Only read and written through isAdded and setAdded.
     */
    private boolean added;

    public YTSFragment() {
        // Field initializers have already run here, so the registry, child manager and view model
        // store exist when ReportFragment receives this instance.
        ReportFragment.injectIfNeededIn(this);
    }

    /**
     * Default returns false for every view and direction.
     */
    public boolean needNextFocusView(View focusView, int direction) {
        return false;
    }


    /**
     * Returning true consumes back; the default false lets YTSFragmentManager.onBackPressed go on
     * to the pages below.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Default builds no view and returns null.
     */
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    private void initLifeCycle(){
        // Without callbacks, attach does nothing beyond storing the context.
        if (null!= lifecycleCallbacks){
            lifecycleCallbacks.onActivityCreated(this, null);
            lifecycleCallbacks.onActivityStarted(this);
        }
    }

    /**
     * Stores the context and then reports created, with a null saved state, followed by started,
     * in that order.
     */
    protected void attach(Context context){
        mContext = context;
        initLifeCycle();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Because onTouch always returns true, this makes the view consume every touch it
        // receives.
        view.setOnTouchListener(this);
    }

    public boolean isAdded(){
        return added;
    }

    public void setAdded(boolean added){
        this.added = added;
    }

    public void setView(View view){
        mView = view;
        // A null view clears mView but keeps the previous context.
        if (null!= view){
            mContext = view.getContext();
        }
    }

    public View getView(){
        return mView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 请求设置焦点 并且消耗事件
     */
    public boolean requestTargetFocus(){
        // Default requests no focus and reports the event as not consumed.
        return false;
    }

    public YTSFragmentManager getChildFragmentManager() {
        return ytsFragmentManager;
    }

    @Override
    public void setLifecycleCallbacks(ReportFragment.LifecycleCallbacks lifecycleCallbacks){
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    public void show(YTSFragment fragment) {
        // Adds the page on top in the hosting manager, not in this page's own child manager.
        getFragmentLayoutManager().show(fragment);
    }

    public void setOnNextFocusViewListener(OnNextFocusViewListener onNextFocusViewListener) {
        this.onNextFocusViewListener = onNextFocusViewListener;
    }

    public OnNextFocusViewListener getOnNextFocusViewListener() {
        return onNextFocusViewListener;
    }

    public void finish(){
        // Removes this page from its hosting manager.
        getFragmentLayoutManager().finish(this);
    }

    public void finish(Class clazz){
        // Removes visible pages from the top of the hosting manager until one whose class is
        // exactly clazz is found and shown.
        getFragmentLayoutManager().finish(clazz);
    }

    /**
     * Child pages are shown before resumed is reported for this page.
     */
    public void onShow() {
        showing = true;
        getChildFragmentManager().onShow();
        if (null!= lifecycleCallbacks){
            lifecycleCallbacks.onActivityResumed(this);
        }
    }

    /**
     * Child pages are hidden before paused is reported for this page.
     */
    public void onHide() {
        showing = false;
        getChildFragmentManager().onHide();
        if (null!= lifecycleCallbacks){
            lifecycleCallbacks.onActivityPaused(this);
        }
    }

    /**
     * Reports stopped and then destroyed, and clears the view model store last, after the child
     * pages and callbacks have been notified.
     */
    public void onFinish() {
        showing = false;
        getChildFragmentManager().onFinish();
        if (null!= lifecycleCallbacks){
            lifecycleCallbacks.onActivityStopped(this);
            lifecycleCallbacks.onActivityDestroyed(this);
        }

        mViewModelStore.clear();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Default focus target is the page's root view, which is null until setView is given one.
     */
    public View getFirstFocusView() {
        return mView;
    }

    public YTSFragmentManager getFragmentLayoutManager() {
        // Null until setFragmentLayoutManager is called.
        return fragmentLayoutManager;
    }

    public void setFragmentLayoutManager(YTSFragmentManager fragmentLayoutManager) {
        this.fragmentLayoutManager = fragmentLayoutManager;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    public void setCommonStoreOwner(ViewModelStoreOwner commonStoreOwner) {
        this.commonStoreOwner = commonStoreOwner;
    }

    public ViewModelStoreOwner getCommonStoreOwner() {
        return commonStoreOwner;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag){
        this.mTag = mTag;
    }

}
