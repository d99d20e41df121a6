/*
 * Forwards clicks to onMultiClick but drops repeat clicks on the same view id within 1000 ms.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener{
    //两次点击按钮之间的点击间隔不能少于1000毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * These fields are static, so every instance shares them, and any click on a different view id
     * passes at once.
     */
    private static long lastClickTime;//上次点击的时间，用于判断点击间隔的时间
    private static int lastViewId = -1;//上次点击的控件的Id

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        // 1秒内按钮多次点击无效
        long currentTime = System.currentTimeMillis();
        if (lastViewId != v.getId()) {//不是同一个控件，此次点击有效
            lastClickTime = currentTime;
            lastViewId = v.getId();
            onMultiClick(v);
            return;//结束，不做多余的操作
        }
        long timeD = currentTime - lastClickTime;
        // lastClickTime moves only when a click passes. For example, taps at 0, 600 and 1100 ms
        // fire at 0 and 1100.
        if (timeD >= MIN_CLICK_DELAY_TIME) {
            onMultiClick(v);
            lastClickTime = currentTime;
        }
    }
}
