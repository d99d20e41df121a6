/*
 * Keeps one manager per Activity in a static field; asking for another Activity drops the old
 * manager's event subscription and makes a new one. show adds the ball's view to the Activity's
 * content frame once and registers for EventBus messages. hide hides the ball and dismisses the
 * page. The dialog opened from the ball is held in floatPage, so closePage can dismiss it when an
 * event arrives.
 */
package com.dorvenor.plugin.simo.wan91.lib.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.event.bean.ClosePop;
import com.dorvenor.plugin.simo.custom.event.bean.PopChangeChild;
import com.dorvenor.plugin.simo.custom.event.bean.TokenInvalid;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.login.LoginPresenter;
import com.dorvenor.plugin.simo.windows.H5GameWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The float ball over the game while a user is logged in. A tap opens the user center page
 * (ApiConstant.FLOAT_URL); the page's messages close it, switch to a small account or report an
 * invalid token.
 */
public class FloatViewManager {
    private static FloatViewManager instance;
    private final Activity mActivity;
    private View floatView;
    private Dialog floatPage;

    private FloatViewManager(Activity activity) {
        mActivity = activity;
    }

    public static FloatViewManager getInstance(Activity activity) {
        // A new Activity replaces the manager; the old manager's view is left as it is in the old
        // Activity's layout.
        if (instance == null || instance.mActivity != activity) {
            if (instance != null && EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().unregister(instance);
            }
            instance = new FloatViewManager(activity);
        }
        return instance;
    }

    public static void closeFloat(Activity activity) {
        getInstance(activity).hide();
    }

    public void show() {
        // No ball is shown before login; GameSDKConstant.isLogin is the shared flag.
        if (!GameSDKConstant.isLogin) {
            return;
        }
        // The view is inflated once per manager, so later calls only make it visible again and add
        // no second view.
        if (floatView == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            floatView = LayoutInflater.from(mActivity).inflate(R.layout.wan91_floating_menu, content, false);
            floatView.findViewById(R.id.wan91_float_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage();
                }
            });
            content.addView(floatView);
        }
        floatView.setVisibility(View.VISIBLE);
        // The check avoids EventBus's error when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * hide does not unregister from EventBus; the registration lasts until the manager is
     * replaced.
     */
    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        closePage();
    }

    private void openPage() {
        // Each tap builds a fresh dialog and web page.
        floatPage = new Dialog(mActivity);
        floatPage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        floatPage.setContentView(R.layout.jy_dialog_float);
        H5GameWebView webView = floatPage.findViewById(R.id.wb_wan91_float);
        webView.loadUrl(ApiConstant.FLOAT_URL);
        floatPage.show();
    }

    private void closePage() {
        if (floatPage != null) {
            floatPage.dismiss();
            // Cleared so that a second closePage does nothing.
            floatPage = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClosePop event) {
        closePage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenInvalid event) {
        closePage();
        // The page is closed first, then control passes to LoginPresenter for a new login.
        LoginPresenter.TokenInvalid2Login();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopChangeChild event) {
        closePage();
        LoginPresenter.popChangeChild(event);
    }
}
