/*
 * A phone-binding dialog. The code button checks the number and asks the server for an SMS, then
 * starts a 60-second countdown once the request succeeds. The bind button sends the number and
 * code to NetApi.bindPhone. On success it sets the global GameSDKConstant.isPhoneBind flag and
 * closes the dialog. Every way of closing goes through dismiss, which opens the notice dialog
 * unless the dialog was opened from a payment flow.
 */
package com.dorvenor.plugin.simo.windows;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.certificate.CertificateManager;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.PhoneFormatUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.widgets.CountDownButton;

/**
 * 手机绑定
 */
public class BindPhoneDialog extends BaseDialog {

    /**
     * The countdown button. It is set up in initView and started only after the SMS request
     * succeeds.
     */
    private CountDownButton verifyCode;
    /**
     * When true, dismiss skips CertificateManager.showNoticeDialog.
     */
    private boolean isPay;

    public BindPhoneDialog(@NonNull Context context,boolean isPay) {
        super(context);
        this.isPay = isPay;
    }

    @Override
    public int getLayout() {
        return R.layout.dorvenor_dialog_bindphone;
    }

    @Override
    public void initView(final View view) {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

        TextView bindButton = view.findViewById(R.id.jy_tv_bind_phone);
        final EditText jy_et_phone = view.findViewById(R.id.jy_et_bind_phone);
        final EditText verify_code = view.findViewById(R.id.jy_et_verify_code);

        bindButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Sends the trimmed phone and code as typed. Any server error message is shown as
                // a toast.
                NetApi.bindPhone(jy_et_phone.getText().toString().trim(), verify_code.getText().toString().trim(), new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // Marks the phone as bound for the rest of the SDK.
                        GameSDKConstant.isPhoneBind = true;
                        ToastUtil.makeText(mContext,"绑定成功");
                        // Goes through the dismiss override, so the notice dialog still appears
                        // when isPay is false.
                        BindPhoneDialog.this.dismiss();
                    }
                });
            }
        });


//        获取手机验证码按钮
        verifyCode = view.findViewById(R.id.tv_jy_verify_code);
        // A 60000 ms timer counts down 60 seconds, shown as "59S" and so on. It does not start
        // until start is called.
        verifyCode.init(60000);
        verifyCode.setFocusable(true);
        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerifyCode(jy_et_phone.getText().toString().trim());
            }
        });

        view.findViewById(R.id.jy_tv_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Cancel also uses the dismiss override.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The follow-up notice runs after the dialog closes, whether it closed by success or by
        // cancel.
        if (!isPay){
            CertificateManager.showNoticeDialog(mContext,false);
        }
    }

    private void getVerifyCode(String phone){
        // An empty number and a number that fails the format check are both turned away with a
        // toast before any network call.
        if (TextUtils.isEmpty(phone)){
            ToastUtil.makeText(mContext,"请输入手机号");
            return;
        }

        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }

        NetApi.bindPhoneSms(phone, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.makeText(mContext,e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The countdown begins only after the server accepts the SMS request, so a failed
                // request leaves the button clickable for another try.
                verifyCode.start();
                ToastUtil.makeText(mContext,"请注意查收手机验证码");
            }
        });
    }

}
