/*
 * Keeps the hosted pages in a LinkedHashMap from each YTSFragment to its view, in insertion order,
 * and treats that map as a stack whose last entry is the top. Changes go through
 * YTSFragmentTransaction objects made by beginTransaction, each holding this manager and the live
 * map, and are finished by commit. The read paths (focus, lookup, back handling, and the show,
 * hide and finish fan-out) copy the entry set into a list and walk it from the end. The newest
 * pages are therefore visited first, and changing the map during a walk does not disturb it. The
 * visibility of each page's view decides which pages count as active.
 */
package com.dorvenor.plugin.simo.custom.framework.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 模拟FragmentManager 提供给YTSFragment开发者
 */
public class YTSFragmentManager {

    private static final String TAG = "FragmentManager";

    /**
     * Container that pages are added to; set it with setUp before use, since dispatchKeyEvent
     * dereferences it directly.
     */
    private ViewGroup mRoot;

    /**
     * Insertion order is stack order, so the last entry is the topmost page.
     */
    private LinkedHashMap<YTSFragment,View> fragmentMap = new LinkedHashMap<>();

    /**
     * Only stored here and returned by the protected getCommonStoreOwner.
     */
    private ViewModelStoreOwner commonStoreOwner;

    public YTSFragmentManager() {

    }

    public void setUp(ViewGroup viewGroup) {
        mRoot = viewGroup;
    }

    public ViewGroup getRoot() {
        return mRoot;
    }

    public void release() {

    }

    /**
     * Replaces the root's content with the fragment in one committed transaction.
     */
    public void switchNewPage(YTSFragment fragment){
        YTSFragmentTransaction ytsFragmentTransaction = beginTransaction();
        ytsFragmentTransaction.replace(mRoot, fragment);
        ytsFragmentTransaction.commit();
    }

    /**
     * Returns the topmost page whose view is VISIBLE, or null when none is.
     */
    public YTSFragment getFocusedFragment(){
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        // listIterator(size) starts after the last element, so previous() walks from the top down.
        // For example, pages A, B and C with C hidden return B.
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            if(entry.getValue().getVisibility() == View.VISIBLE){
                return entry.getKey();
            }
        }
        return null;
    }
    /**
     * Adds the page on top of the root, and earlier pages stay in the map.
     */
    public void show(YTSFragment fragment) {
        YTSFragmentTransaction ytsFragmentTransaction = beginTransaction();
        ytsFragmentTransaction.add(mRoot, fragment);
        ytsFragmentTransaction.commit();
    }

    /**
     * Removes just this fragment, whatever its position in the stack.
     */
    public void finish(YTSFragment fragment) {
        YTSFragmentTransaction ytsFragmentTransaction = beginTransaction();
        ytsFragmentTransaction.remove(fragment);
        ytsFragmentTransaction.commit();
    }

    /**
     * 从栈顶起移除可见的fragment，直到遇到指定类型的fragment并显示它
     */
    public void finish(Class fragmentClass) {

        // For example, with A, B, C and D all visible, finish(B.class) removes D and C, shows B
        // and stops, leaving A untouched. Hidden pages are skipped and never removed. If no
        // visible page has that exact class, every visible page is removed.
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        // One transaction gathers every removal and the final show, and it is committed once after
        // the loop.
        YTSFragmentTransaction ytsFragmentTransaction = beginTransaction();
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            if(entry.getValue().getVisibility() != View.VISIBLE){
                continue;
            }
            YTSFragment fragment = entry.getKey();
            // The match is on the exact class, so a subclass of fragmentClass is removed rather
            // than shown.
            if (fragment.getClass()==fragmentClass){
                ytsFragmentTransaction.show(fragment);
                break;
            }else{
                ytsFragmentTransaction.remove(fragment);
            }
        }

        ytsFragmentTransaction.commit();

    }

    /**
     * Returns the topmost page whose class is exactly clazz, visible or not, or null.
     */
    public YTSFragment getYTSFragment(Class clazz) {
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            YTSFragment fragment = entry.getKey();
            if (fragment.getClass()==clazz){
                return fragment;
            }
        }
        return null;
    }

    public YTSFragment findFragmentByTag(String tag) {
        // A null or empty tag matches nothing.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            YTSFragment fragment = entry.getKey();
            // Every hosted page needs a non-null tag here because getTag() is dereferenced, and
            // the match ignores case.
            if (fragment.getTag().equalsIgnoreCase(tag)) {
                return fragment;
            }
        }
        return null;
    }


    public boolean dispatchKeyEvent(KeyEvent event) {
        // Sends the key only to the root's last child, the most recently added view, and returns
        // false when the root is empty.
        if (mRoot.getChildCount()>0){
            return mRoot.getChildAt(mRoot.getChildCount()-1).dispatchKeyEvent(event);
        }

        return false;
    }

    public void setCommonStoreOwner(ViewModelStoreOwner commonStoreOwner) {
        this.commonStoreOwner = commonStoreOwner;
    }

    /**
     * Walks pages from the top, giving each page's child manager the first chance even when the
     * page is hidden; the page itself is asked only if its view is visible. For example, if hidden
     * top page C has a child that consumes back, the method returns true without asking B.
     */
    public boolean onBackPressed() {
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            YTSFragment fragment = entry.getKey();
            if (fragment.getChildFragmentManager().onBackPressed()){
                return true;
            }
            if (entry.getValue().getVisibility() == View.VISIBLE && fragment.onBackPressed()){
                return true;
            }
        }
        return false;
    }

    protected ViewModelStoreOwner getCommonStoreOwner() {
        return commonStoreOwner;
    }

    public YTSFragmentTransaction beginTransaction() {
        // Each call returns a new transaction holding this manager and the live map.
        return new YTSFragmentTransactionImpl(this,fragmentMap);
    }

    /**
     * Only pages whose views are visible are notified, topmost first.
     */
    public void onShow() {
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            YTSFragment fragment = entry.getKey();
            if (entry.getValue().getVisibility() == View.VISIBLE) {
                fragment.onShow();
            }
        }
    }

    /**
     * Only pages whose views are visible are notified, topmost first.
     */
    public void onHide() {
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            YTSFragment fragment = entry.getKey();
            if (entry.getValue().getVisibility() == View.VISIBLE) {
                fragment.onHide();
            }
        }
    }

    /**
     * Notifies visible pages only and leaves every entry in the map, so hidden pages receive no
     * onFinish.
     */
    public void onFinish() {
        ArrayList<Map.Entry<YTSFragment, View>> mapList = new ArrayList<>(fragmentMap.entrySet());
        ListIterator<Map.Entry<YTSFragment,View>> iterable = mapList.listIterator(fragmentMap.size());
        while (iterable.hasPrevious()){
            Map.Entry<YTSFragment,View> entry = iterable.previous();
            YTSFragment fragment = entry.getKey();
            if (entry.getValue().getVisibility() == View.VISIBLE) {
                fragment.onFinish();
            }
        }
    }

}
