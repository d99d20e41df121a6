/*
 * Main login dialog with two tabs, account/password and phone number, each a YTSFragment hosted in
 * rl_fragment through the dialog's fragment layout manager. Clicking a tab restyles both labels
 * and swaps the visible fragment. On show, the opening tab follows the stored last login type.
 * While shown, the dialog is registered on the default EventBus and closes itself on a
 * UserRegister or UserLogin event; dismiss unregisters it.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.event.bean.UserLogin;
import com.dorvenor.plugin.simo.custom.event.bean.UserRegister;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragment;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragmentTransaction;
import com.dorvenor.plugin.simo.custom.layout.PercentFrameLayout;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.login.model.JYLoginByAccount;
import com.dorvenor.plugin.simo.wan91.lib.login.model.JYLoginByPhone;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.windows.BaseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏登录
 */
public class GameLoginDialog extends BaseDialog {
    /**
     * Both pages are created once in initLoginView and reused across tab switches, so each keeps
     * its state while hidden.
     */
    private JYLoginByAccount loginByAccount;
    private JYLoginByPhone loginByPhone;
    private PercentFrameLayout rl_fragment;
    /**
     * Null until the first page is shown; switchNewPage compares against it to skip reselecting
     * the current page.
     */
    private YTSFragment currentYTSFragment = null;
    private TextView wan91PwdLogin, wan91PhoneLogin;

    public GameLoginDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_game_login;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        wan91PwdLogin = view.findViewById(R.id.wan91_pwd_login);
        wan91PhoneLogin = view.findViewById(R.id.wan91_phone_login);
        //点击事件
        wan91PwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(wan91PwdLogin);
                switchNewPage(loginByAccount);
            }
        });
        wan91PhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(wan91PhoneLogin);
                switchNewPage(loginByPhone);
            }
        });
        rl_fragment = view.findViewById(R.id.rl_fragment);
        // The manager must be set up with the container before any transaction, and the first
        // transaction comes only from onShow or a tab click.
        getFragmentLayoutManager().setUp(rl_fragment);
        // Both fragments must exist before the show listener or a click passes them to
        // switchNewPage.
        initLoginView();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //判断默认页面
                int lastLoginType = SharedPreferencesUtils.getInstance().getLastLoginType(mContext);
                // A stored value of 1 selects the account tab; any other value selects the phone
                // tab.
                if (lastLoginType == 1) {
                    //账号登录
                    setTextSizeAndSelect(wan91PwdLogin);
                    switchNewPage(loginByAccount);
                } else {
                    //手机号登录
                    setTextSizeAndSelect(wan91PhoneLogin);
                    switchNewPage(loginByPhone);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The guard skips registering again if show runs twice, which EventBus would otherwise
        // reject for an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        // Unregistering comes before closing so no further event reaches this dialog; the guard
        // makes a second dismiss skip the unregister step.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    /**
     * MAIN mode delivers the event on the UI thread, so dismiss is safe even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserRegister event) {
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLogin event) {
        dismiss();
    }

    public static void showLoginDialog(Activity mContext) {
        new GameLoginDialog(mContext).show();
    }

    //设置字体大小和选中状态
    public void setTextSizeAndSelect(TextView targetView) {
        wan91PhoneLogin.setSelected(false);
        wan91PhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        wan91PhoneLogin.setTextColor(Color.parseColor("#8D8D8D"));


        wan91PwdLogin.setSelected(false);
        wan91PwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        wan91PwdLogin.setTextColor(Color.parseColor("#8D8D8D"));

        targetView.setSelected(true);
        targetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//字体大小
        targetView.setTextColor(Color.parseColor("#494949"));
    }

    private void initLoginView() {
        loginByAccount = new JYLoginByAccount();
        loginByPhone = new JYLoginByPhone();
    }

    //切换窗口
    private void switchNewPage(YTSFragment newYTSFragment) {
        // Tapping the tab that is already shown does nothing.
        if (newYTSFragment == currentYTSFragment) {
            return;
        }
        YTSFragmentTransaction ytsFragmentTransaction = getFragmentLayoutManager().beginTransaction();

        // A fragment that was already added is shown again; on first use it is added into
        // rl_fragment. In both cases the previous fragment is hidden, not removed, so each page is
        // added at most once.
        if (newYTSFragment.isAdded()) {
            ytsFragmentTransaction.show(newYTSFragment).hide(currentYTSFragment);
        } else {
            ytsFragmentTransaction.add(rl_fragment, newYTSFragment).hide(currentYTSFragment);
        }
        ytsFragmentTransaction.commit();
        // Updated after the commit so the next switch hides this page.
        currentYTSFragment = newYTSFragment;
    }
}
