/*
 * Backs the forgot-password dialog: it requests an SMS code for an account and phone through
 * NetApi. Results go out through two lazily created LiveData fields, one for messages and one for
 * success.
 */
package com.dorvenor.plugin.simo.wan91.lib.account;

import com.dorvenor.plugin.simo.custom.framework.livedata.MutableLiveData;
import com.dorvenor.plugin.simo.wan91.core.BaseViewModel;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;

public class JYResetPwdModel extends BaseViewModel {

    MutableLiveData<String> loginListData;
    MutableLiveData<String> toast;

    public MutableLiveData<String> getToast() {
        if (toast == null) {
            toast = new MutableLiveData<>();
        }
        return toast;
    }

    public MutableLiveData<String> getSuccData() {
        if (loginListData == null) {
            loginListData = new MutableLiveData<>();
        }
        return loginListData;
    }


    /**
     * 发送验证码
     *
     * @param account 账号
     * @param phone   手机号
     */
    public void sendSMS(String account, String phone) {
        // The callbacks write toast and loginListData directly, so both getters must have run
        // first, as they do when PwdForgetDialog subscribes.
        NetApi.sendSmsByForgetPwd(account, phone,
                new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        toast.postValue(e.getMessage());
                    }

                    @Override
                    public void onResponse(String sms) {
                        loginListData.postValue(sms);
                    }
                });
    }

    public void checkVerifyCode(String phone, String code) {
        // Posts null through getSuccData() without any network call, so observers get a change
        // notification carrying a null value.
        getSuccData().postValue(null);
    }


}
