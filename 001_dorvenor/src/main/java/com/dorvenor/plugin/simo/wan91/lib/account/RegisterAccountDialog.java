/*
 * Hosts two registration pages, one by account and one by phone, in a single fragment container
 * and switches between them through a shared callback. Both fragments are created in initView.
 * When the dialog shows, each fragment receives the callback and the page chosen by TYPE is
 * displayed. The callback value picks the page: 1 for account, 2 for phone, and any other value
 * closes the dialog.
 */
package com.dorvenor.plugin.simo.wan91.lib.account;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragment;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragmentTransaction;
import com.dorvenor.plugin.simo.custom.layout.PercentFrameLayout;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.account.fragment.JYRegisterByAccount;
import com.dorvenor.plugin.simo.wan91.lib.account.fragment.JYRegisterByPhone;
import com.dorvenor.plugin.simo.windows.BaseDialog;

public class RegisterAccountDialog extends BaseDialog {

    private PercentFrameLayout rl_fragment;

    private JYRegisterByPhone registerByPhone;
    private JYRegisterByAccount registerByAccount;

    private YTSFragment currentYTSFragment = null;

    /**
     * Read only in onShow, so setTYPE must be called before show(). Any value but 1, including the
     * default 0, opens the phone page.
     */
    private int TYPE;

    public RegisterAccountDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.jy_dialog_account_register;
    }

    @Override
    public void initView(View view) {
        getWindow().setDimAmount(0f);
        rl_fragment = view.findViewById(R.id.rl_fragment);
        // Binds the fragment layout manager to the container that switchNewPage later adds pages
        // into.
        getFragmentLayoutManager().setUp(rl_fragment);

        initView();

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The callbacks are wired on show, after initView has created both fragments, so
                // either page can switch to the other or close the dialog.
                registerByAccount.setCallBack(callBack);
                registerByPhone.setCallBack(callBack);
                if (TYPE == 1) {
                    callBack.call(1);
                } else {
                    callBack.call(2);
                }

            }
        });

    }


    @Override
    public void onBackPressed() {
        dismiss();
    }

    private void initView() {
        registerByAccount = new JYRegisterByAccount();
        registerByPhone = new JYRegisterByPhone();
    }

    private RegisterCallBack callBack = new RegisterCallBack() {
        @Override
        public void call(int page) {
            if (page == 1) {
                switchNewPage(registerByAccount);
            } else if (page == 2) {
                switchNewPage(registerByPhone);
            } else {
                dismiss();
            }

        }
    };


    private void switchNewPage(YTSFragment fragment) {
        //锁定显示页面时，点击无反应
        if (fragment == currentYTSFragment) {
            return;
        }
        YTSFragmentTransaction transaction = getFragmentLayoutManager().beginTransaction();
        // A page is added once; after that it is only shown or hidden, so the same fragment
        // instance is reused instead of being added again.
        if (fragment.isAdded()) {
            transaction.show(fragment).hide(currentYTSFragment);
        } else {
            transaction.add(rl_fragment, fragment).hide(currentYTSFragment);
        }
        transaction.commit();
        currentYTSFragment = fragment;
    }


    public interface RegisterCallBack {
        void call(int page);
    }


    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }
}
