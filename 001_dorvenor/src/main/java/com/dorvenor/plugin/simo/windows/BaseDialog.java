package com.dorvenor.plugin.simo.windows;

import android.app.Dialog;
import android.content.Context;

/** The base of the SDK's dialogs: a plain Dialog that keeps the context it was opened from. */
public class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }
}
