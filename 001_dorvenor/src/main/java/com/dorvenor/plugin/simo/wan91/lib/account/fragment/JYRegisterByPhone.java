/*
 * Fragment for the phone-number register form in the same dialog flow as the account form. It uses
 * its own fragment-scoped JYRegisterModel. initData observes that model: a register result sends
 * callback code 3 to the host, and each toast message is shown. initView wires the back action to
 * code 3 and the switch to the account form to code 1, and it looks up the form's views.
 */
package com.dorvenor.plugin.simo.wan91.lib.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragment;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.account.JYRegisterModel;
import com.dorvenor.plugin.simo.wan91.lib.account.RegisterAccountDialog;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.widgets.PrivacyView;

public class JYRegisterByPhone extends YTSFragment implements View.OnClickListener {
    private EditText etAccount, etPassword1, etPassword2;
    private ImageView iv_eye;
    private boolean isClose = true;
    JYRegisterModel jyRegisterModel;
    private PrivacyView privacyView;
    private RegisterAccountDialog.RegisterCallBack callBack;

    /**
     * Must be called before the view is shown, since both navigation handlers and the register
     * observer call callBack directly.
     */
    public void setCallBack(RegisterAccountDialog.RegisterCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jy_layout_register_phone, container, false);
        initData();
        initView(view);
        return view;
    }

    /**
     * Scopes the model to this fragment; unlike the account form, a register result here only
     * sends code 3 to the host, with no event and no account dialog.
     */
    private void initData() {
        jyRegisterModel = new ViewModelProvider(this).get(JYRegisterModel.class);
        jyRegisterModel.getRegisterData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                callBack.call(3);
            }
        });
        jyRegisterModel.getToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.makeText(mContext, s);
            }
        });
    }

    private void initView(View view) {
        Button btn_register = view.findViewById(R.id.btn_platform_register_ph);
        btn_register.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!privacyView.getAgreementStatus()) {
                    return;
                }
            }
        });
        view.findViewById(R.id.jy_back_title).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                callBack.call(3);
            }
        });
        // Code 1 asks the host to switch to the account form, the counterpart of code 2 sent from
        // JYRegisterByAccount.
        view.findViewById(R.id.tv_jy_register_toAccount).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                callBack.call(1);
            }
        });
        // Views are looked up after the click handlers are set; the register handler reads
        // privacyView only on a tap, by which time this assignment has run.
        privacyView = view.findViewById(R.id.jy_privacyView);
        etAccount = view.findViewById(R.id.jy_register_account);
        etPassword1 = view.findViewById(R.id.jy_register_pwd1);
        etPassword2 = view.findViewById(R.id.jy_register_pwd2);
    }

    /**
     * Relies on onCreateView having run first, since privacyView is assigned only there.
     */
    @Override
    public void onShow() {
        super.onShow();
        privacyView.checkPrivacyListener(mContext, null);
    }

    @Override
    public void onClick(View v) {

    }
}
