/*
 * Phone-number and SMS-code login screen that passes input to a DorveNorLoginModel and reacts to
 * what the model posts. initData runs before initView, so the model's live-data holders exist
 * before any click can post to them. The observers open an account chooser on a login result, show
 * each message as a toast, and start the code countdown on the SMS success message. The login and
 * get-code buttons do nothing until the privacy agreement is accepted.
 */
package com.dorvenor.plugin.simo.wan91.lib.login.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragment;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerAccountManager;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.login.AccountChooseDialog;
import com.dorvenor.plugin.simo.wan91.lib.utils.PhoneFormatUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.widgets.CountDownButton;
import com.dorvenor.plugin.simo.widgets.PrivacyView;

public class JYLoginByPhone extends YTSFragment {
    /**
     * Obtained from ViewModelProvider with this fragment as owner, and used for both login and SMS
     * requests.
     */
    private DorveNorLoginModel loginModel;
    private PrivacyView privacyView;
    private EditText jyLoginPhone;
    private EditText jyLoginVerify;
    private CountDownButton verifyCode;
    private View line1;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jy_layout_login_phone, container, false);
        // Order matters: initData calls the model's getters, which create the live-data fields the
        // model later posts to.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        loginModel = new ViewModelProvider(this).get(DorveNorLoginModel.class);

        loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult listResult) {
                // Each login result opens a new AccountChooseDialog.
                new AccountChooseDialog(JYLoginByPhone.this.mContext, listResult).show();
            }
        });

        loginModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Matches the exact text sendSMS posts on success. The countdown starts only in
                // that case, and the message is still shown as a toast afterwards.
                if ("验证码发送成功".equals(s)) {
                    verifyCode.start();
                }
                ToastUtil.makeText(JYLoginByPhone.this.mContext, s);
            }
        });

        loginModel.initAccount().observe(this, new Observer<DorveNorAccount>() {
            @Override
            public void onChanged(DorveNorAccount wanAccount) {
            }
        });
    }

    private void initView(View view) {
        Button platformLogin = view.findViewById(R.id.btn_platform_login);
        platformLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // privacyView is assigned further down in initView, which works because this code
                // runs only on a click. With the agreement unchecked, the click does nothing.
                if (privacyView.getAgreementStatus()) {
                    loginModel.doLoginByPhone(jyLoginPhone.getText().toString().trim(), jyLoginVerify.getText().toString().trim());
                }
            }
        });

        privacyView = view.findViewById(R.id.jy_privacyView);
        View registerView = view.findViewById(R.id.tv_wan91_login_register);
        registerView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
            }
        });
        jyLoginPhone = view.findViewById(R.id.edt_jy_login_phone);
        jyLoginVerify = view.findViewById(R.id.edt_jy_login_verify);
        verifyCode = view.findViewById(R.id.tv_jy_verify_code);
        // Passes 60 × 1000 = 60000 to the countdown button.
        verifyCode.init(60 * 1000);
        verifyCode.setFocusable(true);
        // Uses a plain click listener, unlike the OnMultiClickListener on the other buttons.
        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (privacyView.getAgreementStatus()) {
                    getVerifyCode(jyLoginPhone.getText().toString().trim());
                }
            }
        });
        line1 = view.findViewById(R.id.jy_login_line1);
        line1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                line1.getWidth();
            }
        });
    }

    /**
     * Repeats the model's empty and format checks before sending, so an invalid number never
     * reaches NetApi.sendSMS. The countdown stays idle because no success message is posted.
     */
    private void getVerifyCode(String trim) {
        if (TextUtils.isEmpty(trim)) {
            ToastUtil.makeText(mContext, "请输入手机号");
            return;
        }

        if (!PhoneFormatUtils.isPhoneLegal(trim)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }
        loginModel.sendSMS(trim);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rechecks the privacy view each time the fragment is shown, then fills the phone field
        // from PlayerAccountManager.getPhone, replacing any text typed earlier.
        privacyView.checkPrivacyListener(mContext, null);
        jyLoginPhone.setText(PlayerAccountManager.getPhone(mContext));
    }

}
