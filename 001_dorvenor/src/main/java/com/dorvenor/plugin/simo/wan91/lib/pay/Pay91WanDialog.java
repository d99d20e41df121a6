/*
 * Shows a confirmation sheet for a payment and reports back through ChannelPayListenner when the
 * user confirms. showPayDialog sets the caller's map and the pay type before show(), because the
 * show listener reads both to fill in the texts. With a null map the texts keep their layout
 * values. The pay button calls the listener and then dismisses, and the back button only
 * dismisses.
 */
package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.bean.UserInfo;
import com.dorvenor.plugin.simo.wan91.lib.constant.JYWamPayConstant;
import com.dorvenor.plugin.simo.wan91.lib.listener.ChannelPayListenner;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.login.DorveNorUserInfo;
import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.MoneyUtil;
import com.dorvenor.plugin.simo.windows.BaseDialog;

import java.util.Map;

public class Pay91WanDialog extends BaseDialog {


    /**
     * Caller's order map, read only for "money" (the amount line) and "productName" (the goods
     * line).
     */
    private Map<String, String> payMap;
    private int payType;
    /**
     * Called without arguments on confirmation, so it gets nothing back from this dialog.
     */
    private ChannelPayListenner callBack;

    public Pay91WanDialog(@NonNull Context context, ChannelPayListenner callBack) {
        super(context);
        this.callBack = callBack;
    }

    public void setPayMap(Map<String, String> payMap) {
        this.payMap = payMap;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_pay;
    }

    @Override
    public void initView(View view) {
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (payMap != null) {
                    ((TextView) findViewById(R.id.jy_pay_type_tv)).setText(String.format("您的支付方式：%s", payType == JYWamPayConstant.DORVENOR_PAY_9BI ? "9币" : "9劵"));
                    TextView jy_pay_account_tv = findViewById(R.id.jy_pay_account_tv);
                    UserInfo userInfo = DorveNorUserInfo.getUserInfo(mContext);
                    // A missing user record shows the text "null" instead of throwing.
                    jy_pay_account_tv.setText(String.format("您的充值账号：%s", userInfo == null?"null":userInfo.getAccount()));
                    ((TextView) findViewById(R.id.jy_pay_game_tv)).setText(String.format("充值游戏：%s", AppUtil.getAPPName(mContext)));
                    ((TextView) findViewById(R.id.jy_pay_cost_tv)).setText(String.format("充值金额：%s元", MoneyUtil.fromFenToYuan(payMap.get("money"), 2)));
                    ((TextView) findViewById(R.id.jy_pay_goods_tv)).setText(String.format("充值所得：%s", payMap.get("productName")));
                }
            }
        });
        view.findViewById(R.id.jy_btn_pay).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Confirmation is reported before the dialog closes; leaving through jy_back_title
                // closes it without telling the listener.
                callBack.callBack();
                dismiss();
            }
        });
        view.findViewById(R.id.jy_back_title).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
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
    }

    public static void showPayDialog(Activity activity, Map<String, String> payMap, int payType, ChannelPayListenner callBack) {
        Pay91WanDialog pay91WanDialog = new Pay91WanDialog(activity, callBack);
        pay91WanDialog.setPayMap(payMap);
        pay91WanDialog.setPayType(payType);
        pay91WanDialog.show();
    }
}
