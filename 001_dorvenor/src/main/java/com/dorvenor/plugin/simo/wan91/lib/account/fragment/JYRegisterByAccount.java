/*
 * Fragment that registers an account from a user name and two password fields, inside the register
 * dialog flow. onCreateView inflates the layout, then initData obtains JYRegisterModel and
 * subscribes to it, and initView wires the buttons. A register tap passes the three trimmed fields
 * to the model. The model's live data then drives the result: a toast for each message, or, on
 * success, a UserRegister event, callback code 3 and an AccountChooseDialog. Navigation back to
 * the host goes only through RegisterCallBack codes: 3 for back and 2 for the phone form.
 */
package com.dorvenor.plugin.simo.wan91.lib.account.fragment;

import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenor.plugin.PluginConstants;
import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.event.bean.UserRegister;
import com.dorvenor.plugin.simo.custom.framework.fragment.YTSFragment;
import com.dorvenor.plugin.simo.custom.framework.livedata.Observer;
import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModelProvider;
import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.account.JYRegisterModel;
import com.dorvenor.plugin.simo.wan91.lib.account.RegisterAccountDialog;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.login.AccountChooseDialog;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.widgets.PrivacyView;

import org.greenrobot.eventbus.EventBus;

public class JYRegisterByAccount extends YTSFragment {
    private EditText etAccount, etPassword1, etPassword2;
    private boolean isClose = true;
    /**
     * Per-field eye flags, both false at first; true means changeEyes last set that field to the
     * masked password type.
     */
    private boolean isClose1, isClose2;
    private JYRegisterModel registerModel;
    private PrivacyView privacyView;
    /**
     * Set by the host through setCallBack; it must be set before any tap or register result
     * arrives, because every handler here calls it directly.
     */
    private RegisterAccountDialog.RegisterCallBack callBack;

    public void setCallBack(RegisterAccountDialog.RegisterCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jy_layout_register_account, container, false);
        initData();
        initView(view);
        return view;
    }

    /**
     * Scopes the model to this fragment through ViewModelProvider and registers two observers; it
     * runs before initView, so the model exists by the time the register button can first be
     * tapped.
     */
    private void initData() {
        registerModel = new ViewModelProvider(this).get(JYRegisterModel.class);
        registerModel.getRegisterData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                // On a successful registration, post a UserRegister event with value 1, send code
                // 3 to the host, then open the account chooser with the returned LoginResult.
                EventBus.getDefault().post(new UserRegister(1));
                callBack.call(3);
                AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, loginResult);
                accountChooseDialog.show();
            }
        });
        registerModel.getToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.makeText(mContext, s);
            }
        });
    }

    private void initView(View view) {
        Button btn_register = view.findViewById(R.id.btn_platform_register);
        btn_register.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Until the privacy agreement is accepted, the handler returns without calling the
                // model.
                if (!privacyView.getAgreementStatus()) {
                    return;
                }
                registerModel.registerAccount(etAccount.getText().toString().trim(),
                        etPassword1.getText().toString().trim(), etPassword2.getText().toString().trim());
            }
        });
        view.findViewById(R.id.jy_back_title).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                callBack.call(3);
            }
        });
        view.findViewById(R.id.tv_jy_register_toPhone).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                callBack.call(2);
            }
        });

        // privacyView is looked up after the listeners are set; that ordering holds because taps
        // can only arrive once this view has been returned and shown.
        privacyView = view.findViewById(R.id.jy_privacyView);
        etAccount = view.findViewById(R.id.jy_register_account);
        etPassword1 = view.findViewById(R.id.jy_register_pwd1);
        etPassword2 = view.findViewById(R.id.jy_register_pwd2);
        ImageView iv_eye1 = view.findViewById(R.id.iv_wan91_pwd_eye1);
        ImageView iv_eye2 = view.findViewById(R.id.iv_wan91_pwd_eye2);
        iv_eye1.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                changeEyes((ImageView) v, etPassword1, 1);
            }
        });
        iv_eye2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                changeEyes((ImageView) v, etPassword2, 2);
            }
        });

        // Only in debug builds, reveal a label with the SDK version code prefixed by v; for
        // example, a code of 12 shows "v12".
        if (Log91.isDEBUG()) {
            TextView tv = view.findViewById(R.id.btn_jy_dat_version);
            tv.setVisibility(View.VISIBLE);
            tv.setText("v" + PluginConstants.SDK_VERSION_CODE);
        }

    }

    /**
     * Toggles one password field between masked and shown and keeps the matching flag in step:
     * type 1 uses isClose1, any other value uses isClose2. Both flags start false, so the first
     * tap on an eye takes the else branch, applying the masked type and the closed-eye icon and
     * setting the flag true; the second tap reveals the text.
     */
    public void changeEyes(ImageView view, EditText et, int type) {
        if (type == 1 ? isClose1 : isClose2) {
            et.setInputType(0x00000090);
            view.setImageResource(R.mipmap.wan91_eye_open);
            // Moves the cursor back to the end of the text after the input type changes.
            Selection.setSelection(et.getText(), et.length());
            if (type == 1) {
                isClose1 = false;
            } else {
                isClose2 = false;
            }
        } else {
            // 0x81 is the text class combined with the password variation, which masks the
            // characters.
            et.setInputType(0x00000081);
            view.setImageResource(R.mipmap.wan91_eye_close);
            Selection.setSelection(et.getText(), et.length());
            if (type == 1) {
                isClose1 = true;
            } else {
                isClose2 = true;
            }
        }
    }

    /**
     * Registers the privacy listener again each time the fragment is shown; this relies on
     * onCreateView having already assigned privacyView.
     */
    @Override
    public void onShow() {
        super.onShow();
        privacyView.checkPrivacyListener(mContext, null);
    }
}
