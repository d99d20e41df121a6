/*
 * Picks a portrait or landscape layout from the screen orientation and loads the notice address
 * into its web view. It listens on EventBus only while shown: show registers and dismiss
 * unregisters before closing. A ClosePop event from any sender therefore dismisses it, and no
 * events reach it after dismissal.
 */
package com.dorvenor.plugin.simo.wan91.lib.user;

import android.content.Context;
import android.view.View;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.event.bean.ClosePop;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.utils.SDKUtils;
import com.dorvenor.plugin.simo.windows.BaseDialog;
import com.dorvenor.plugin.simo.windows.H5GameWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the notice page (GameSDKConstant.NoticeUrl); the page closes it with a ClosePop message.
 */
public class NoticeWebDialog extends BaseDialog {

    public NoticeWebDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        // The orientation is checked each time the layout is asked for, not cached.
        if (SDKUtils.isScreenOriatationPortrait(mContext)) {
            return R.layout.jy_notify_web_dialog_portrait;
        }
        return R.layout.jy_notify_web_dialog;
    }

    @Override
    public void initView(View view) {
        H5GameWebView webView = view.findViewById(R.id.jy_web_notice);
        webView.loadUrl(GameSDKConstant.NoticeUrl);
    }

    @Override
    public void show() {
        super.show();
        // The check keeps a second show from registering twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClosePop event) {
        dismiss();
    }
}
