/*
 * Fragment for account-and-password login. Taps on the login button go through only when the
 * privacy agreement is checked. They show a loading dialog and pass the trimmed fields to
 * DorveNorLoginModel. The model answers through LiveData: a LoginResult opens AccountChooseDialog,
 * a message shows a toast, and both hide the loading dialog, while a published account fills the
 * input fields. A popup of saved accounts is sized to the width of line1 and anchored to it. Each
 * onShow refreshes the privacy listener and asks the model for the last login.
 */
package com.dorvenor.plugin.simo.wan91.lib.login.model;

import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragment;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.account.PwdForgetDialog;
import com.dorvenor.plugin.simo.wan91.lib.account.RegisterAccountDialog;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerAccountManager;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.login.AccountChooseDialog;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.widgets.PrivacyView;
import com.dorvenor.plugin.simo.windows.JYLoadingDialog;

import java.util.List;

/**
 * desc   : 账号登录的登录方式
 */
public class JYLoginByAccount extends YTSFragment implements View.OnClickListener {
    //密码是否隐藏
    private boolean isClose = true;
    private PrivacyView privacyView;
    /**
     * Account and password inputs, set in initView and written by the initAccount observer.
     */
    EditText etAccount, etPassword;
    ImageView iv_eye;
    View line1;
    private DorveNorLoginModel loginModel;
    private JYLoadingDialog loadingDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs before initView, but its observers only fire later, after the fields they
        // touch are set.
        View view = inflater.inflate(R.layout.jy_layout_login_account, container, false);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        // ViewModelProvider(this) ties the model to this fragment.
        loginModel = new ViewModelProvider(this).get(DorveNorLoginModel.class);
        loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult result) {
                // Both the success and the message observer hide the loading dialog, so a result
                // of either kind ends the spinner.
                hideLoading();
                AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, result);
                accountChooseDialog.show();
            }
        });
        loginModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                hideLoading();
                ToastUtil.makeText(mContext, msg);
            }
        });
        // Fills both fields, including the saved password, from whatever account the model
        // publishes.
        loginModel.initAccount().observe(this, new Observer<DorveNorAccount>() {
            @Override
            public void onChanged(DorveNorAccount wanAccount) {
                etAccount.setText(wanAccount.getAccount());
                etPassword.setText(wanAccount.getPwd());
            }
        });
    }

    private void initView(View container) {
        Button btn_player_login = container.findViewById(R.id.btn_platform_login);
        btn_player_login.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                //判断隐私协议是否勾选
                if (privacyView.getAgreementStatus()) {
                    showLoading();
                    // Only trimming is done here; empty input is passed on as-is, so any checks
                    // are left to the model.
                    loginModel.doLoginByAccount(etAccount.getText().toString().trim(), etPassword.getText().toString().trim());
                }
            }
        });
        //隐私协议
        privacyView = container.findViewById(R.id.jy_privacyView);
        //用户名
        etAccount = container.findViewById(R.id.edt_jy_platform_login_account);
        //密码
        etPassword = container.findViewById(R.id.edt_jy_platform_login_pwd);
        //密码输入框后面的小眼睛
        iv_eye = container.findViewById(R.id.iv_wan91_login_eye);
        // The eye icon is handled by this fragment's onClick.
        iv_eye.setOnClickListener(this);
        //注册
        View register = container.findViewById(R.id.tv_wan91_login_register);
        //忘记密码
        View forget = container.findViewById(R.id.tv_wan91_login_forget);
        register.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                RegisterAccountDialog accountDialog = new RegisterAccountDialog(mContext);
                accountDialog.setTYPE(1);
                accountDialog.show();
            }
        });
        forget.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                new PwdForgetDialog(mContext).show();
            }
        });
        line1 = container.findViewById(R.id.jy_login_line1);
        //布局加载完毕之后回调
        line1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = line1.getWidth();
                loginModel.initPopWindow(mContext, width);
            }
        });


        View ivAccountDrop = container.findViewById(R.id.iv_jy_login_switch_account);
        List<DorveNorAccount> accountList = PlayerAccountManager.getAccountList(mContext);
        // Checked once at view creation: with no saved accounts the dropdown icon is hidden.
        if (accountList.size() <= 0) {
            ivAccountDrop.setVisibility(View.GONE);
        }
        ivAccountDrop.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The popup opens anchored to line1, the same view whose width sized it.
                loginModel.showPopWindow(line1);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the eye icon is handled; other ids fall through with no effect.
        int i = v.getId();
        if (i == R.id.iv_wan91_login_eye) {
            // isClose true means the password is masked; each tap swaps the input type and icon
            // and flips the flag.
            if (isClose) {
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                iv_eye.setImageResource(R.mipmap.wan91_eye_open);
                // Puts the cursor back at the end of the text after the input type change.
                Selection.setSelection(etPassword.getText(), etPassword.length());
                isClose = false;
            } else {
                etPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                iv_eye.setImageResource(R.mipmap.wan91_eye_close);
                Selection.setSelection(etPassword.getText(), etPassword.length());
                isClose = true;
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshUI();
    }

    @Override
    public void onHide() {
        // Hiding the fragment also dismisses any loading dialog left open by a pending login.
        super.onHide();
        hideLoading();
    }

    public void refreshUI() {
        // Refreshes the privacy view's listener with a null callback.
        privacyView.checkPrivacyListener(mContext, null);
        loginModel.getLastLogin(mContext);
    }

    private void showLoading() {
        // Created on first use and reused for later logins.
        if (loadingDialog == null) {
            loadingDialog = new JYLoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Creates the dialog if none exists yet, so dismiss always has an object to act on.
        if (loadingDialog == null) {
            loadingDialog = new JYLoadingDialog(mContext);
        }
        loadingDialog.dismiss();
    }

}
