/*
 * Shows an exit confirmation dialog: BaseDialog supplies the layout through getLayout and lets
 * initView wire the cancel and ok buttons. Taps go through OnMultiClickListener and are passed on
 * to an optional Wan91DialogListener that setCallBack registers.
 */
package com.dorvenor.plugin.simo.windows;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.Wan91DialogListener;

public class DorveNorExitDialog extends BaseDialog {

    /**
     * Optional receiver of the button results; while it is null, taps only affect the dialog
     * itself.
     */
    private Wan91DialogListener callBack;

    public DorveNorExitDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_alert_exit_main_light;
    }

    @Override
    public void initView(View view) {
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

        TextView tv = view.findViewById(R.id.dialog_message);

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Cancel dismisses first and then reports with an empty string. The listener is
                // read at tap time, so setCallBack can be called after initView.
                dismiss();
                if (callBack != null) {
                    callBack.cancel("");
                }
            }
        });

        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The ok button leaves the dialog showing; any closing after ok() is up to the
                // listener.
                if (callBack != null) {
                    callBack.ok();
                }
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

    public void setCallBack(Wan91DialogListener callBack) {
        this.callBack = callBack;
    }
}
