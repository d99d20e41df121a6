/*
 * Drives the SDK login screen's state. It checks account/password or phone/SMS-code input, then
 * chains the login request, the user-info fetch and the small-list fetch as RxJava Observables. On
 * success it saves the credentials and posts the login result. Results and messages reach the UI
 * only through three lazily created live-data holders, so a view must call getLoginToast,
 * getLoginListData and initAccount before any login, SMS or popup method posts to those fields. It
 * also owns one account-switch PopupWindow, which initPopWindow builds once and which is shown or
 * hidden against the saved account list.
 */
package com.dorvenor.plugin.simo.wan91.lib.login.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.framework.livedata.MutableLiveData;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.core.BaseViewModel;
import com.dorvenor.plugin.simo.wan91.data.DorveNorToken;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorPhone;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerAccountManager;
import com.dorvenor.plugin.simo.wan91.lib.login.LoginPresenter;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.PhoneFormatUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

public class DorveNorLoginModel extends BaseViewModel {
    /**
     * Carries messages for the UI: validation errors, request failure messages and the SMS
     * confirmation. Only getLoginToast creates it.
     */
    MutableLiveData<String> loginToast;
    /**
     * Receives JYLoginManager's login result after either login chain ends with true.
     */
    MutableLiveData<LoginResult> loginListData;
    /**
     * Receives an account the UI should fill in, either from a popup selection or from
     * getLastLogin.
     */
    MutableLiveData<DorveNorAccount> initAccount;
    /**
     * Built once by initPopWindow. While it is null, showPopWindow and hidePopWindow do nothing.
     */
    private PopupWindow popupWindow;

    public MutableLiveData<String> getLoginToast() {
        // Created on the first call and reused after that, so every observer and every post share
        // one instance.
        if (loginToast == null) {
            loginToast = new MutableLiveData<>();
        }
        return loginToast;
    }

    public MutableLiveData<LoginResult> getLoginListData() {
        if (loginListData == null) {
            loginListData = new MutableLiveData<>();
        }
        return loginListData;
    }

    public MutableLiveData<DorveNorAccount> initAccount() {
        if (initAccount == null) {
            initAccount = new MutableLiveData<>();
        }
        return initAccount;
    }

    /**
     * 91 账号登录
     */
    public void doLoginByAccount(final String jyAccount, final String jyPwd) {
        //数据为空判断
        if (TextUtils.isEmpty(jyAccount) || TextUtils.isEmpty(jyPwd)) {
            loginToast.postValue("账号密码不能为空");
            return;
        }
        //账号 密码长度判断
        if (jyAccount.length() < 6 || jyPwd.length() < 6) {
            loginToast.postValue("账号密码应该长度应该大于6位");
            return;
        }
        // Three steps run in order: the login request emits a token, getUserInfo runs with that
        // token, then getSmallLists runs with the token JYLoginManager stored in the first step.
        // An error in any step skips the rest and goes to the error consumer.
        getObservableByAccount(jyAccount, jyPwd)
                .flatMap(new Function<DorveNorToken, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull DorveNorToken dorveNorToken) {
                        return LoginPresenter.getUserInfo(dorveNorToken);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) {

                        // The incoming Boolean is ignored, so this step runs whenever getUserInfo
                        // emits, whatever the value.
                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) {
                        // Only true saves anything. False ends the login without posting any
                        // message.
                        if (s) {
                            // Records 1 as the last login type; the phone path records 2.
                            SharedPreferencesUtils.getInstance().setLastLoginType(DorveNorSDK.getInstance().getContext(), 1);
                            DorveNorAccount account = new DorveNorAccount(jyAccount, jyPwd);
                            PlayerAccountManager.savaAccount(DorveNorSDK.getInstance().getContext(), account);
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log91.e(throwable.getMessage());
                        // The exception's own message is shown as is, so an exception without a
                        // message posts null.
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }

    /**
     * 账号登录信息请求
     */
    private Observable<DorveNorToken> getObservableByAccount(String jyAccount, String jyPwd) {
        // Wraps the callback-style NetApi.loginBy91 call. The request is sent only when the
        // Observable is subscribed, and it emits the token on response without ever calling
        // onComplete.
        return Observable.create(new ObservableOnSubscribe<DorveNorToken>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DorveNorToken> emitter) {
                NetApi.loginBy91(jyAccount, jyPwd, new JsonCallback<DorveNorToken>() {
                    @Override
                    public void onError(Exception e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(DorveNorToken token) {
                        // The token is stored before it is emitted because the getSmallLists step
                        // reads it back from JYLoginManager, not from the emitted value.
                        JYLoginManager.setLoginToken(token.getToken());
                        emitter.onNext(token);
                    }
                });
            }
        });
    }

    /**
     * 手机号登录
     */
    public void doLoginByPhone(String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            loginToast.postValue("未输入手机号或验证码");
            return;
        }
        // The number's format is checked before the code length, so a bad number is reported even
        // when the code is also too short.
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            loginToast.postValue("请检查手机号码是否正确");
            return;
        }
        // Codes of 6 or more characters pass; longer codes are not rejected here.
        if (verifyCode.length() < 6) {
            loginToast.postValue("验证码错误");
            return;
        }

        getObservableByPhone(phone, verifyCode)
                .flatMap(new Function<DorveNorToken, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull DorveNorToken dorveNorToken) {
                        return LoginPresenter.getUserInfo(dorveNorToken);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) {

                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) {
                        if (s) {
                            // Records 2 as the last login type, where the account path records 1.
                            SharedPreferencesUtils.getInstance().setLastLoginType(DorveNorSDK.getInstance().getContext(), 2);
                            DorveNorPhone phones = new DorveNorPhone(phone, "token");
                            PlayerAccountManager.savaPhone(DorveNorSDK.getInstance().getContext(), phones);
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log91.e(throwable.getMessage());
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }

    /**
     * 手机号登录信息请求
     */
    private Observable<DorveNorToken> getObservableByPhone(String phone, String verifyCode) {
        return Observable.create(new ObservableOnSubscribe<DorveNorToken>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DorveNorToken> emitter) {
                NetApi.loginByPhone(phone, verifyCode, new JsonCallback<DorveNorToken>() {
                    @Override
                    public void onError(Exception e) {
                        Log91.d("登录失败：" + e.getMessage());
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(DorveNorToken token) {
                        // Same order as the account path: the token is stored first because
                        // getSmallLists reads it from JYLoginManager.
                        JYLoginManager.setLoginToken(token.getToken());
                        emitter.onNext(token);
                    }
                });
            }
        });
    }

    public void initPopWindow(Context context, int width) {
        // Returns early once the popup is built, so repeated calls keep the first popup, adapter
        // and width.
        if (popupWindow != null) return;
        View view = LayoutInflater.from(context).inflate(R.layout.jy_pop_switch_account, null);
        ListView listView = view.findViewById(R.id.rv_login_account_list);
        AccountSwitchAdapter adapter = new AccountSwitchAdapter(context);
        listView.setAdapter(adapter);
        adapter.setItemClick(new AccountSwitchAdapter.ItemClick() {
            @Override
            public void onDelete(DorveNorAccount wanAccount) {
                // After a delete, the saved list is read again and loaded into the adapter. When
                // the last account is gone the popup closes, since nothing is left to pick.
                PlayerAccountManager.deleteAccount(context, wanAccount);
                adapter.setItems(PlayerAccountManager.getAccountList(context));
                adapter.notifyDataSetChanged();
                if (PlayerAccountManager.getAccountList(context).size() <= 0) {
                    hidePopWindow();
                }
            }

            @Override
            public void onSelect(DorveNorAccount wanAccount) {
                // The selection reaches the UI through initAccount rather than a direct callback.
                initAccount.postValue(wanAccount);
                hidePopWindow();
            }
        });
        // The focusable constructor argument makes the popup take input focus while it is shown.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, together with outside touch enabled, lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void showPopWindow(View view) {
        // An empty saved list shows a message instead of an empty popup. This check runs even when
        // initPopWindow was never called.
        if (PlayerAccountManager.getAccountList(view.getContext()).size() <= 0) {
            loginToast.postValue("您目前暂无其他账号");
            return;
        }
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Below Android N the popup drops down under the anchor. From N on it is placed at the
            // anchor's own top-left screen coordinates, so it covers the anchor instead of
            // appearing below it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(view);
            } else {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
            }
        }
    }

    public void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void sendSMS(String phone) {
        // Only the outcome of the request is reported. A failure posts the exception's message,
        // and success posts the fixed confirmation that JYLoginByPhone watches for to start its
        // countdown.
        NetApi.sendSMS(phone, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                Log91.d("获取验证码：" + e.getMessage());
                loginToast.postValue(e.getMessage());
            }

            @Override
            public void onResponse(String s) {
                loginToast.postValue("验证码发送成功");
            }
        });
    }

    public void getLastLogin(Context context) {
        List<DorveNorAccount> list = PlayerAccountManager.getAccountList(context);
        // Posts the first saved account. An empty list posts nothing and leaves the UI fields as
        // they are.
        if (list.size() > 0) {
            initAccount.postValue(list.get(0));
        }
    }
}
