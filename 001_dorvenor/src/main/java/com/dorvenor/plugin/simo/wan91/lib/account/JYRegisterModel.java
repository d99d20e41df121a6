/*
 * Validates registration input, then registers an account through NetApi and chains the follow-up
 * login steps with RxJava. Outcomes go out through two lazily created LiveData fields: messages
 * for bad input and failures go to the toast LiveData, and the final login result goes to the
 * register LiveData. Callers should get both through the getters before calling registerAccount,
 * because that method writes to the fields directly.
 */
package com.dorvenor.plugin.simo.wan91.lib.account;

import android.text.TextUtils;

import com.dorvenor.plugin.simo.custom.framework.livedata.MutableLiveData;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.core.BaseViewModel;
import com.dorvenor.plugin.simo.wan91.data.DorveNorToken;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerAccountManager;
import com.dorvenor.plugin.simo.wan91.lib.login.LoginPresenter;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

public class JYRegisterModel extends BaseViewModel {

    MutableLiveData<LoginResult> registerModel;
    MutableLiveData<String> registerToast;

    /**
     * Creates the toast LiveData on the first call and returns the same instance afterwards, so
     * every observer shares one stream.
     */
    public MutableLiveData<String> getToast() {
        if (registerToast == null) {
            registerToast = new MutableLiveData<>();
        }
        return registerToast;
    }

    /**
     * Uses the same lazy pattern for the LiveData that receives the login result after a
     * successful registration.
     */
    public MutableLiveData<LoginResult> getRegisterData() {
        if (registerModel == null) {
            registerModel = new MutableLiveData<>();
        }
        return registerModel;
    }

    /**
     * 注册账号
     *
     * @param account          注册账号
     * @param password         账号密码
     * @param confirm_password 确认密码
     */
    public void registerAccount(final String account, final String password,
                                final String confirm_password) {

        // The checks run in the order empty, mismatch, length, and each failure posts one message
        // and stops. The direct use of registerToast relies on getToast() having created it
        // already.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(confirm_password)) {
            registerToast.postValue("账号密码不能为空");
            return;
        }
        if (!password.equals(confirm_password)) {
            registerToast.postValue("两次密码不相同");
            return;
        }

        // An account or password under six characters is rejected; exactly six passes, e.g.
        // "abcdef".
        if (account.length() < 6 || password.length() < 6) {
            registerToast.postValue("账号密码应该长度应该大于6位");
            return;
        }

        // Wraps the callback-based request as an Observable that emits the token once on success.
        // A network error is posted as a toast and emits nothing, so the steps chained below do
        // not run.
        Observable.create((ObservableOnSubscribe<DorveNorToken>) emitter -> {
            NetApi.registerAccount(account, password, confirm_password,
                    new JsonCallback<DorveNorToken>() {
                        @Override
                        public void onError(Exception e) {
                            getToast().postValue(e.getMessage());
                        }

                        @Override
                        public void onResponse(DorveNorToken wanToken) {

                            // The token is stored before emitting because the second flatMap reads
                            // it back through JYLoginManager rather than from the stream.
                            JYLoginManager.setLoginToken(wanToken.getToken());
                            SharedPreferencesUtils.getInstance().setIsRegisterBind
                                    (DorveNorSDK.getInstance().getContext(), account, true);

                            emitter.onNext(wanToken);
                        }
                    });
        }).flatMap(LoginPresenter::getUserInfo)
                .flatMap(aBoolean -> LoginPresenter.getSmallLists(JYLoginManager.getLoginToken()))
                .subscribe(new Consumer<Boolean>() {
                    // Runs once the small-list step yields its Boolean. Only true saves the
                    // account and password locally, but the login result is posted either way;
                    // registerModel must already exist through getRegisterData().
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            DorveNorAccount dorveNorAccount = new DorveNorAccount(account, password);
                            PlayerAccountManager.savaAccount(DorveNorSDK.getInstance().getContext(), dorveNorAccount);
                        }
                        registerModel.postValue(JYLoginManager.getLoginResult());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error thrown in the user-info or small-list steps ends the chain
                        // here, where it is logged and shown as a toast.
                        Log91.e(throwable.getMessage());
                        registerToast.postValue(throwable.getMessage());
                    }
                });
    }
}
