/*
 * Abstract builder of page changes for YTSFragmentManager. add, replace, remove, show, hide and
 * addToBackStack each return the transaction so calls can be chained, and commit ends it with an
 * int result. The add overloads differ only in an optional tag and hidden flag.
 */
package com.dorvenor.plugin.simo.custom.framework.fragment;

import android.view.ViewGroup;

import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;

public abstract class YTSFragmentTransaction {

    public abstract YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment);

    public abstract YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment, String tag);

    public abstract YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment, boolean hidden);

    public abstract YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment, String tag,boolean hidden);

    public abstract YTSFragmentTransaction replace(ViewGroup viewGroup, YTSFragment fragment);

    public abstract YTSFragmentTransaction remove(YTSFragment fragment);

    public abstract YTSFragmentTransaction show(YTSFragment fragment);

    public abstract YTSFragmentTransaction hide(YTSFragment fragment);

    public abstract YTSFragmentTransaction show(YTSFragment fragment, boolean addTobackStack);

    public abstract YTSFragmentTransaction addToBackStack(@Nullable String s);

    /**
     * The meaning of the returned int is left to implementations.
     */
    public abstract int commit();

}
