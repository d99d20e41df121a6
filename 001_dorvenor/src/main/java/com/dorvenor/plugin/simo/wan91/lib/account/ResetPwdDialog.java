/*
 * Handles the final step of password recovery: it collects a new password twice and sends it, with
 * the account, phone and SMS code from PwdForgetDialog, to NetApi.updatePassword. Each field has
 * an eye icon that toggles between masked and visible input, tracked by one flag per field. The
 * on-screen back button asks for confirmation through DorveNorExitDialog before closing, while the
 * system back key closes at once.
 */
package com.dorvenor.plugin.simo.wan91.lib.account;

import android.content.Context;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.Wan91DialogListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.BaseDialog;
import com.dorvenor.plugin.simo.windows.DorveNorExitDialog;

public class ResetPwdDialog extends BaseDialog {

    /**
     * Set once in the constructor and sent unchanged with the new password.
     */
    private String account, phone, code;

    private EditText pwd1, pwd2;

    /**
     * One flag per field, both false at first; true means the last toggle masked that field.
     */
    private boolean isClose1, isClose2;

    public ResetPwdDialog(Context context, String account, String phone, String code) {
        super(context);

        this.account = account;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public int getLayout() {
        return R.layout.jy_dialog_reset_pwd;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        view.findViewById(R.id.jy_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The exit dialog's ok closes both it and this dialog. Cancel leaves both open,
                // since its body is empty.
                DorveNorExitDialog exitDialog = new DorveNorExitDialog(mContext);
                exitDialog.setCallBack(new Wan91DialogListener() {
                    @Override
                    public void ok() {
                        exitDialog.dismiss();
                        dismiss();
                    }

                    @Override
                    public void cancel(String message) {

                    }
                });
                exitDialog.show();
            }
        });

        view.findViewById(R.id.jy_btn_confirm).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                resetPwd();
            }
        });

        pwd1 = view.findViewById(R.id.et_jy_reset_pwd_first);
        pwd2 = view.findViewById(R.id.et_jy_reset_pwd_second);

        view.findViewById(R.id.iv_wan91_pwd_eye1).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                changeEyes((ImageView) v, pwd1, 1);
            }
        });
        view.findViewById(R.id.iv_wan91_pwd_eye2).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                changeEyes((ImageView) v, pwd2, 2);
            }
        });
    }


    /**
     * A type of 1 selects pwd1's flag, and any other value selects pwd2's. With the flag false, as
     * on the first tap, the field switches to masked password input and the closed-eye icon, and
     * the flag becomes true. The next tap reverses this with the visible-password variation and
     * the open-eye icon.
     */
    public void changeEyes(ImageView eyes, EditText et, int type) {
        boolean isState = false;
        if (type == 1) {
            isState = isClose1;
        } else {
            isState = isClose2;
        }
        if (isState) {
            et.setInputType(EditorInfo.TYPE_NUMBER_VARIATION_NORMAL | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyes.setImageResource(R.mipmap.wan91_eye_open);
            // Places the cursor at the end of the text after the input type changes.
            Selection.setSelection(et.getText(), et.length());
            if (type == 1) {
                isClose1 = false;
            } else {
                isClose2 = false;
            }
        } else {
            et.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            eyes.setImageResource(R.mipmap.wan91_eye_close);
            Selection.setSelection(et.getText(), et.length());
            if (type == 1) {
                isClose1 = true;
            } else {
                isClose2 = true;
            }
        }
    }

    /**
     * The checks run in the order empty, mismatch, length, and the first failure is shown. Both
     * values are trimmed, so " abc123 " and "abc123" count as equal. Six characters is the
     * shortest length accepted.
     */
    private void resetPwd() {
        String pwdName1 = pwd1.getText().toString().trim();
        String pwdName2 = pwd2.getText().toString().trim();

        if (TextUtils.isEmpty(pwdName1) || TextUtils.isEmpty(pwdName2)) {
            ToastUtil.makeText(mContext, "密码不能为空");
            return;
        }

        if (!pwdName1.equals(pwdName2)) {
            ToastUtil.makeText(mContext, "两次密码不相同");
            return;
        }

        if (pwdName1.length() < 6) {
            ToastUtil.makeText(mContext, "账号密码应该长度应该大于6位");
            return;
        }

        // Both copies go to the server along with the recovery code. Errors are shown as toasts
        // and leave the dialog open for another try, while success only closes it.
        NetApi.updatePassword(account, phone, code, pwdName1, pwdName2,
                new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext, e.getMessage());

                    }

                    @Override
                    public void onResponse(String result) {
                        dismiss();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
