/*
 * Shows the first step of password recovery: the user enters an account and phone, requests an SMS
 * code, then enters the code and moves on. It subscribes to JYResetPwdModel, so request errors
 * appear as toasts and a successful send rewrites the tip with the masked number. All validation
 * happens in the dialog before any model call. Once the code passes a format check, a
 * ResetPwdDialog receives the account, phone and code, and this dialog closes.
 */
package com.dorvenor.plugin.simo.wan91.lib.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.PhoneFormatUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.widgets.CountDownButton;
import com.dorvenor.plugin.simo.windows.BaseDialog;

public class PwdForgetDialog extends BaseDialog {

    private EditText pwdAccount;
    private EditText pwdPhone;
    private EditText verifyCode;
    private TextView tv_tips;

    private CountDownButton verifyTimer;

    private JYResetPwdModel resetModel;

    public PwdForgetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_forget_pwd;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        // Observing with this dialog as owner creates both LiveData fields through the getters,
        // which sendSMS needs before its callback fires.
        resetModel = new ViewModelProvider(this).get(JYResetPwdModel.class);
        resetModel.getToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.makeText(mContext, s);
            }
        });

        resetModel.getSuccData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // The tip is built from the phone field as it is when notified, not from the
                // posted value.
                String targetPhone = pwdPhone.getText().toString().trim();
                // The regex keeps the first three and last four digits of an 11-digit run, e.g.
                // 13812345678 becomes 138****5678.
                String tipsText =
                        "验证码将以短信形式发送至" + targetPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") + "，请注意查收";

                SpannableString tips = new SpannableString(tipsText);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2CACF4"));
                // The prompt prefix is 12 characters long, so indices 12 to 23 cover exactly the
                // 11-character masked number and colour only that part.
                tips.setSpan(colorSpan, 12, 23, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_tips.setText(tips);
            }
        });

        view.findViewById(R.id.jy_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.jy_btn_next).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                toResetPwd();
            }
        });

        pwdAccount = view.findViewById(R.id.jy_forget_account);
        pwdPhone = view.findViewById(R.id.jy_forget_phone);
        verifyCode = view.findViewById(R.id.jy_forget_verify_code);
        tv_tips = view.findViewById(R.id.jy_tv_modify_pwd_tips);
        verifyTimer = view.findViewById(R.id.tv_jy_verify_code);
        // Sets the countdown length to 60 * 1000. The countdown only starts in getVerifyCode,
        // after all checks pass.
        verifyTimer.init(60 * 1000);
        verifyTimer.setFocusable(true);
        verifyTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        dismiss();
    }


    /**
     * Validates the account, then that a phone is present, then the phone format, and shows the
     * first failure. The timer starts before the request, so it runs even if sending fails.
     */
    private void getVerifyCode() {
        String account = pwdAccount.getText().toString().trim();
        String phone = pwdPhone.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.makeText(mContext, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.makeText(mContext, "请输入手机号");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }
        verifyTimer.start();
        resetModel.sendSMS(account, phone);

    }

    /**
     * Mirrors the checks in getVerifyCode and adds the code. An empty code shares one message with
     * an empty phone, and codes shorter than six characters are refused while six or more pass.
     * The code is not checked against the server here; it is carried to ResetPwdDialog and sent
     * with the new password.
     */
    private void toResetPwd() {
        String account = pwdAccount.getText().toString().trim();
        String phone = pwdPhone.getText().toString().trim();
        String code = verifyCode.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtil.makeText(mContext, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtil.makeText(mContext, "未输入手机号或验证码");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }
        if (code.length() < 6) {
            ToastUtil.makeText(mContext, "验证码错误格式错误");
            return;
        }

        // Hands the three values on to the new-password step and closes this one.
        ResetPwdDialog resetPwdDialog = new ResetPwdDialog(mContext, account, phone, code);
        resetPwdDialog.show();
        dismiss();

    }
}
