/*
 * Real-name verification dialog. On a click it reads the name and ID-card fields, trims them and
 * passes them to CertificateManager.realNameVerify. On success it shows a toast, closes itself and
 * asks CertificateManager to show the bind-phone dialog in its non-floating mode. On failure it
 * shows the exception message as a toast and stays open.
 */
package com.dorvenor.plugin.simo.wan91.certificate;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.windows.BaseDialog;

public class CertificateDialog extends BaseDialog {

    public CertificateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_certificate;
    }

    @Override
    public void initView(View rootView) {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });


        Button btn_platform_realname = rootView.findViewById(R.id.btn_platform_realname);
        EditText et_name = rootView.findViewById(R.id.et_name);
        EditText et_id_card = rootView.findViewById(R.id.et_id_card);

        btn_platform_realname.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Because of the trim, input made only of spaces arrives empty, so realNameVerify
                // shows its prompt toast, sends no request and leaves this dialog open.
                String cardNum = et_id_card.getText().toString().trim();
                String realName = et_name.getText().toString().trim();
                CertificateManager.realNameVerify(mContext, cardNum, realName, new JsonCallback<String>() {
                    @Override
                    public void onResponse(String data) {
                        ToastUtil.makeText(mContext,"认证成功");
                        // The dialog is dismissed before the bind-phone dialog is offered; with
                        // isFloat false, that dialog appears only if the phone is not bound and
                        // the account's first-bind flag is still set.
                        dismiss();
                        CertificateManager.showBindPhoneDialog(mContext,false);
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext, e.getMessage());
                    }
                });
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
    }
}
