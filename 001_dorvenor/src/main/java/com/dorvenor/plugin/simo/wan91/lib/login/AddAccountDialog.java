/*
 * Collects a nickname for a new sub-account and sends it with NetApi.add91WanSmall. On success it
 * hands the response string to the caller's AddAccountCallBack and closes. On error it shows the
 * error message and stays open so the user can try again. Both the cancel button and the back key
 * simply close the dialog.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.BaseDialog;

public class AddAccountDialog extends BaseDialog {

    AddAccountCallBack callBack;

    public AddAccountDialog(@NonNull Context context, AddAccountCallBack callBack) {
        super(context);
        this.callBack = callBack;
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_add_account;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        //退出
        view.findViewById(R.id.jy_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        final EditText edtAccountName = view.findViewById(R.id.jy_edt_account_name);
        //添加小号按钮
        view.findViewById(R.id.jy_tv_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickName = edtAccountName.getText().toString().trim();
                // The check runs on the trimmed text, so " a " becomes "a", has length 1, and is
                // rejected with a toast before any request is sent.
                if (TextUtils.isEmpty(nickName) || nickName.length() < 2) {
                    ToastUtil.makeText(mContext, "请输入小号明字");
                    return;
                }
                NetApi.add91WanSmall(nickName, new JsonCallback<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log91.w(s);
                        // The callback runs before dismiss; AccountChooseDialog uses it to reload
                        // its sub-account list.
                        callBack.callBack(s);
                        dismiss();
                    }

                    @Override
                    public void onError(Exception error) {
                        // The dialog is not dismissed here, so the typed name remains for a retry.
                        ToastUtil.makeText(mContext, error.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Package-private; the account argument receives the raw response string from the add request,
     * not the typed nickname.
     */
    interface AddAccountCallBack {
        void callBack(String account);

    }
}
