/*
 * Drives the SDK login lifecycle around shared flags in GameSDKConstant (isLogin, isLogining,
 * isPhoneBind) and the stored logout flag in SharedPreferencesUtils. doLogin picks the auto-login
 * dialog or the normal login dialog from those flags and the saved accounts. getUserInfo and
 * getSmallLists wrap network calls as Observables that store their results in JYLoginManager
 * before emitting true, so they can be chained into a login pipeline. chooseChildAccount finishes
 * a login for a chosen SmallRole and reports it to the game through CPCallback. doLogout,
 * popChangeChild and TokenInvalid2Login each clear login state, hide the float view, set the
 * logout flag and report a LogoutResult.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvenor.plugin.simo.custom.event.bean.PopChangeChild;
import com.dorvenor.plugin.simo.custom.event.bean.UserLogin;
import com.dorvenor.plugin.simo.wan91.api.CPCallback;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.certificate.CertificateManager;
import com.dorvenor.plugin.simo.wan91.cp.LogoutResult;
import com.dorvenor.plugin.simo.wan91.cp.UserResult;
import com.dorvenor.plugin.simo.wan91.data.JYUserInfo;
import com.dorvenor.plugin.simo.wan91.data.DorveNorToken;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.data.SmallLists;
import com.dorvenor.plugin.simo.wan91.data.SmallRole;
import com.dorvenor.plugin.simo.wan91.data.SmallUserResult;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.bean.UserInfo;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.floatView.FloatViewManager;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerAccountManager;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 直接调用JYWan的方法
 */
public class LoginPresenter {
    private static LoginPresenter loginModel;
    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static LoginPresenter instance() {
        if (loginModel == null) {
            loginModel = new LoginPresenter();
        }
        return loginModel;
    }


    public void doLogin(Activity activity) {
        // Marks a login as in progress before either dialog opens; a successful doLogout sets it
        // back to false.
        GameSDKConstant.isLogining = true;
        //微信登录开关的是否展示微信登录
        SharedPreferencesUtils.getInstance().getIsThreeLogin(activity);
        //是否自动登录
        boolean isAutoLogin = SharedPreferencesUtils.getInstance().getAutoLogin(activity);
        //不是手动注销
        boolean isLogout = SharedPreferencesUtils.getInstance().getIsLogout(activity);
        // Inverted so that true means the user did not log out manually; doLogout, popChangeChild
        // and TokenInvalid2Login store the flag as true, and a successful chooseChildAccount
        // stores it as false.
        isLogout = !isLogout;
        List<DorveNorAccount> accountList = PlayerAccountManager.getAccountList(activity);
        boolean isExistAccount = accountList.size() > 0;
        // Example: auto-login on, last session ended by chooseChildAccount (stored flag false,
        // true here) and one saved account opens AutoLoginDialog. Any logout since then, or an
        // empty account list, opens GameLoginDialog instead.
        if (isAutoLogin && isLogout && isExistAccount) {
            AutoLoginDialog.showAutoDialog(activity);
        } else {
            GameLoginDialog.showLoginDialog(activity);
        }
    }

    public void doLogout(Activity activity) {
        // With no login token, no request is sent and only a toast is shown.
        if (TextUtils.isEmpty(JYLoginManager.getLoginToken())) {
            ToastUtil.makeText(activity, "没有登录，注销失败");
            return;
        }
        NetApi.logout(JYLoginManager.getLoginToken(), new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                // On failure the error is only logged; the login flags, the float view and the
                // stored logout flag keep their values.
                Log91.d("注销失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String json) {
                // Clears both flags, hides the float view and stores the logout flag, so the next
                // doLogin skips the auto-login dialog, and only then tells the game.
                GameSDKConstant.isLogining = false;
                GameSDKConstant.isLogin = false;
                FloatViewManager.getInstance(activity).hide();
                SharedPreferencesUtils.getInstance().setIsLogout(activity, true);
                CPCallback.onLogoutListener(new LogoutResult(1, "注销成功"));
            }
        });
    }

    public boolean isLogin() {
        return false;
    }


    /**
     * 获取用户信息，绑定手机号信息
     */
    public static ObservableSource<Boolean> getUserInfo(DorveNorToken token) {
        // The subscribe body runs on each subscription. On success it emits a single true after
        // the user info is stored; an empty token or a network failure ends the stream with
        // onError instead.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> emitter) throws Throwable {
                if (!TextUtils.isEmpty(token.getToken())) {
                    NetApi.get91WanUserInfo(token.getToken(), new JsonCallback<JYUserInfo>() {
                        @Override
                        public void onError(Exception e) {
                            Log91.d("登录失败：" + e.getMessage());
                            emitter.onError(e);
                        }

                        @Override
                        public void onResponse(JYUserInfo json) {
                            JYLoginManager.setUserInfo(json);
                            //是否绑定了手机号信息
                            GameSDKConstant.isPhoneBind = !TextUtils.isEmpty(json.getPhone());
                            emitter.onNext(true);
                        }
                    });
                } else {
                    emitter.onError(new Exception("token获取失败"));
                }
            }
        });
    }

    /**
     * 获取小号列表
     *
     * @param access_token token令牌
     */
    public static ObservableSource<Boolean> getSmallLists(String access_token) {
        // Same pattern as getUserInfo: the network request starts on subscription, and an empty
        // access_token fails at once with onError, without a request.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> emitter) throws Throwable {
                if (!TextUtils.isEmpty(access_token)) {
                    NetApi.get91WanSmallList(access_token, new JsonCallback<SmallLists>() {
                        @Override
                        public void onError(Exception e) {
                            Log91.d("登录失败：" + e.getMessage());
                            emitter.onError(e);
                        }

                        @Override
                        public void onResponse(SmallLists json) {
                            for (SmallRole smallRole : json.getLists()) {
                                Log91.d("小号列表：" + smallRole.toString());
                            }
                            // The list is stored before onNext, so later steps in a chain can read
                            // it from JYLoginManager.
                            JYLoginManager.setSmallList(json.getLists());
                            emitter.onNext(true);
                        }
                    });
                } else {
                    emitter.onError(new Exception("获取小号列表失败"));
                }
            }
        });
    }

    /**
     * 切换小号
     */
    public static void chooseChildAccount(SmallRole smallRole) {
        // The request identifies the chosen role only by its id; the result is applied in
        // onResponse.
        NetApi.chooseSmall(smallRole.getId(), new JsonCallback<SmallUserResult>() {
            @Override
            public void onError(Exception e) {
                // A failure shows the error message as a toast and changes no login state.
                ToastUtil.makeText(DorveNorSDK.getInstance().getActivity(), e.getMessage());
            }

            @Override
            public void onResponse(SmallUserResult json) {
                JYLoginManager.setSmallToken(json.getSmall_token());
                // Relies on the LoginResult already held by JYLoginManager from the main login.
                // Account, token, user id and age status come from it, while small_id and nickname
                // come from smallRole.
                LoginResult result = JYLoginManager.getLoginResult();
                Activity activity = DorveNorSDK.getInstance().getActivity();
                UserInfo userInfo = new UserInfo();
                userInfo.account = result.getUserInfo().getAccount();
                userInfo.token = result.getToken();
                userInfo.user_id = String.valueOf(result.getUserInfo().getUser_id());
                userInfo.small_id = String.valueOf(smallRole.getId());
                userInfo.nickname = smallRole.getNickname();
                // Persisted so that a later DorveNorUserInfo.getUserInfo returns this role's
                // record.
                DorveNorUserInfo.saveUserInfo(activity, userInfo);
                Log91.e(smallRole.toString());
                UserResult userResult = new UserResult();
                userResult.setResultCode(1);
                userResult.setResultMsg("登录成功");
                // The game receives the role's id as its user id, not the main account's user_id.
                userResult.setUserId(String.valueOf(smallRole.getId()));
                userResult.setToken(result.getToken());
                userResult.setAgeStatus(result.getUserInfo().getAge_status());
                // The game is told first; then the login flag, the UserLogin event, the float view
                // and the certificate check follow. The logout flag is cleared last, so the next
                // doLogin may offer auto-login.
                CPCallback.onLoginCallback(userResult);
                GameSDKConstant.isLogin = true;
                EventBus.getDefault().post(new UserLogin());
                FloatViewManager.getInstance(activity).show();
                CertificateManager.certificateSwitch(activity);
                SharedPreferencesUtils.getInstance().setIsLogout(activity, false);
            }
        });
    }

    /**
     * 通知渠道切换角色
     */
    public static void popChangeChild(PopChangeChild popChangeChild) {
        // Tears down the current login for the game with a switch message, marks a login as in
        // progress, then opens the dialog for the id and nickname carried in the event.
        Activity activity = DorveNorSDK.getInstance().getActivity();
        GameSDKConstant.isLogin = false;
        FloatViewManager.getInstance(activity).hide();
        SharedPreferencesUtils.getInstance().setIsLogout(activity, true);
        GameSDKConstant.isLogining = true;
        CPCallback.onLogoutListener(new LogoutResult(1, "切换小号"));
        ChangeChildLoginDialog.showDialog(activity, popChangeChild.getId(), popChangeChild.getNickname());
    }

    /**
     * 重新登录
     */
    public static void TokenInvalid2Login() {
        // Same teardown as a successful doLogout, but with no network call, and isLogining left
        // unchanged.
        GameSDKConstant.isLogin = false;
        SharedPreferencesUtils.getInstance().setIsLogout(DorveNorSDK.getInstance().getActivity(), true);
        ToastUtil.makeText(DorveNorSDK.getInstance().getActivity(), "token失效，请重新登录");
        FloatViewManager.getInstance(DorveNorSDK.getInstance().getActivity()).hide();
        CPCallback.onLogoutListener(new LogoutResult(1, "token失效"));
    }


}
