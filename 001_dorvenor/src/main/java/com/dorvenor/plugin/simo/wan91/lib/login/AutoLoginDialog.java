/*
 * Shows a "welcome back" dialog with a spinning loader and logs in with the last saved account
 * after a short delay. It observes three DorveNorLoginModel streams. initAccount fills in the
 * account name and schedules the login 2500 ms later. A login result closes this dialog and opens
 * AccountChooseDialog in auto mode. A login message shows a toast and falls back to
 * GameLoginDialog. Loading the last account starts on show, and dismiss cancels any pending
 * delayed login and stops the spinner, so tapping switch-account within the delay prevents the
 * login.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.login.model.DorveNorLoginModel;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.windows.BaseDialog;

/**
 * 自动登录Dialog
 */
public class AutoLoginDialog extends BaseDialog {

    private TextView autoAccount, changeAccount;

    public AutoLoginDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.jy_dialog_auto_login;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        // The observers are registered here, before onShow asks the model for the last login, so
        // that the account result has a listener waiting for it.
        initData();
        autoAccount = view.findViewById(R.id.jy_auto_account_tv);
        changeAccount = view.findViewById(R.id.jy_auto_switch_tv);
        changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLogin();
            }
        });

        // getLastLogin feeds the initAccount observer in initData, which starts the delayed login.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //获取上次登录的账号信息 自动登录
                loginModel.getLastLogin(mContext);
            }
        });

        loading_anim = view.findViewById(R.id.jy_loading_anim);
        Drawable drawable = view.getResources().getDrawable(R.drawable.jy_anim_loading_white);
        loading_anim.setImageDrawable(drawable);
        // One full turn every 750 ms with a repeat count of -1, which means it repeats forever;
        // the linear interpolator keeps the speed constant. show starts it and dismiss cancels it.
        mRotateAnim = ObjectAnimator.ofFloat(loading_anim, "rotation", new float[]{
                0.0F, 360.0F});
        mRotateAnim.setDuration(750L);
        mRotateAnim.setRepeatCount(-1);
        mRotateAnim.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnim.setInterpolator(new LinearInterpolator());

    }

    private ImageView loading_anim;   //加载动画
    private ObjectAnimator mRotateAnim;
    private DorveNorLoginModel loginModel;  //登录Model
    /**
     * Used only for the delayed login runnable, so clearing all of its callbacks in dismiss
     * cancels exactly that login.
     */
    private final Handler autoLoginHandler = new Handler();  //延时自动登录，关闭时取消

    private void initData() {
        loginModel = new ViewModelProvider(this).get(DorveNorLoginModel.class);
        //登录成功回调
        loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                //加载小号列表
                dismiss();
                AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, loginResult);
                // Auto mode makes the chooser's back button return to GameLoginDialog.
                accountChooseDialog.setAuto(true);
                accountChooseDialog.show();
            }
        });
        loginModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Any model message is treated as a failed auto login: it is shown as a toast,
                // then toLogin replaces this dialog with the login dialog.
                ToastUtil.makeText(mContext, s);
                //返回到登录界面
                toLogin();
            }
        });
        loginModel.initAccount().observe(this, new Observer<DorveNorAccount>() {
            @Override
            public void onChanged(final DorveNorAccount account) {
                // For example, "abc，欢迎回来" appears first, and 2500 ms later the stored account and
                // password are sent to doLoginByAccount.
                autoAccount.setText(account.getAccount() + "，欢迎回来");
                //自动登录
                autoLoginHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginModel.doLoginByAccount(account.getAccount(), account.getPwd());
                    }
                }, 2500);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        startRotateAnim();
    }

    @Override
    public void dismiss() {
        // Pending runnables are removed before closing, so a scheduled login cannot fire after the
        // user has switched to manual login.
        autoLoginHandler.removeCallbacksAndMessages(null);
        super.dismiss();
        stopRotateAnim();
    }

    private void startRotateAnim() {
        this.mRotateAnim.start();
    }

    private void stopRotateAnim() {
        // Cancelling leaves the image at whatever angle it reached, so the rotation is reset to 0
        // for a clean start on the next show.
        if (this.mRotateAnim.isRunning()) {
            this.mRotateAnim.cancel();
            this.loading_anim.setRotation(0.0F);
        }
    }


    /**
     * The login dialog opens first, then this one closes, which also cancels the pending auto
     * login.
     */
    public void toLogin() {
        GameLoginDialog.showLoginDialog((Activity) mContext);
        dismiss();
    }

    public static void showAutoDialog(Activity mContext) {
        new AutoLoginDialog(mContext).show();
    }
}
