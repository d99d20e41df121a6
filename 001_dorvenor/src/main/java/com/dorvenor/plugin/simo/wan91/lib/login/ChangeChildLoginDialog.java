/*
 * Transition dialog for switching to a given sub-account, using the same layout and spinner as the
 * auto-login dialog. On show it loads the last saved main account and logs in with it at once,
 * with no delay. When the model reports a successful login, it builds a SmallRole from the stored
 * child id and nickname and passes it to LoginPresenter.chooseChildAccount. showDialog sets the id
 * and nickname before show because the success observer reads them. Login messages only show a
 * toast here and leave the dialog open.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.data.SmallRole;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.login.model.DorveNorLoginModel;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.windows.BaseDialog;

/**
 * 切换小号过度动画Dialog
 */
public class ChangeChildLoginDialog extends BaseDialog {

    /**
     * The switch label still leads to the full login dialog through toLogin.
     */
    private TextView autoAccount, changeAccount;

    public ChangeChildLoginDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.jy_dialog_auto_login;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        initData();
        autoAccount = view.findViewById(R.id.jy_auto_account_tv);
        changeAccount = view.findViewById(R.id.jy_auto_switch_tv);
        changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLogin();
            }
        });

        // getLastLogin feeds the initAccount observer, which starts the main-account login.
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
    private int child_id;
    private String child_nickname;

    /**
     * Observers are registered before onShow requests the last login, so the account result has a
     * listener.
     */
    private void initData() {
        loginModel = new ViewModelProvider(this).get(DorveNorLoginModel.class);
        //登录成功回调
        loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                //登录大号成功 再进入小号
                SmallRole smallRole = new SmallRole();
                // Only child_id and the nickname are filled in; if the setters were never called,
                // these are 0 and null.
                smallRole.setId(child_id);
                smallRole.setNickname(child_nickname);
                LoginPresenter.chooseChildAccount(smallRole);
                // In this dialog the isLogining flag is cleared only on the success path, before
                // closing.
                GameSDKConstant.isLogining = false;
                dismiss();
            }
        });
        loginModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Unlike AutoLoginDialog, a message does not return to the login dialog; this
                // dialog stays up with its spinner running.
                ToastUtil.makeText(mContext, s);
            }
        });
        loginModel.initAccount().observe(this, new Observer<DorveNorAccount>() {
            @Override
            public void onChanged(final DorveNorAccount account) {
                // The label text changes, then login starts immediately.
                autoAccount.setText("正在切换小号");
                loginModel.doLoginByAccount(account.getAccount(), account.getPwd());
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
        // There is no delayed task to cancel here, so dismiss only stops the spinner.
        super.dismiss();
        stopRotateAnim();
    }

    private void startRotateAnim() {
        this.mRotateAnim.start();
    }

    private void stopRotateAnim() {
        if (this.mRotateAnim.isRunning()) {
            this.mRotateAnim.cancel();
            // Resets the angle so that a reused view starts upright.
            this.loading_anim.setRotation(0.0F);
        }
    }


    public void toLogin() {
        GameLoginDialog.showLoginDialog((Activity) mContext);
        dismiss();
    }

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public String getChild_nickname() {
        return child_nickname;
    }

    public void setChild_nickname(String child_nickname) {
        this.child_nickname = child_nickname;
    }

    /**
     * Entry point: id and name must be set before show, because the success observer reads them
     * after the login completes.
     */
    public static void showDialog(Activity mContext, int id, String name) {
        ChangeChildLoginDialog loginDialog = new ChangeChildLoginDialog(mContext);
        loginDialog.setChild_id(id);
        loginDialog.setChild_nickname(name);
        loginDialog.show();
    }
}
