/*
 * Adds nothing to FrameLayout: each constructor passes its arguments straight to the matching
 * super constructor, so children are laid out exactly as FrameLayout lays them out.
 */
package com.dorvenor.plugin.simo.custom.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The SDK's FrameLayout, used by its layouts and views.
 */
public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
