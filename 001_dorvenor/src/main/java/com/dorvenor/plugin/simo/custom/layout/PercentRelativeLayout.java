/*
 * Adds nothing to RelativeLayout: each constructor passes its arguments straight to the matching
 * super constructor, so children are laid out exactly as RelativeLayout lays them out.
 */
package com.dorvenor.plugin.simo.custom.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The SDK's RelativeLayout, used by its layouts and views.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
