/*
 * Single-method callback that YTSFragment stores through setOnNextFocusViewListener.
 */
package com.dorvenor.plugin.simo.custom.framework.fragment;

import android.view.View;

public interface OnNextFocusViewListener {

    /**
     * 返回下一个可以获取焦点的view
     */
    View nextFocusView();

}
