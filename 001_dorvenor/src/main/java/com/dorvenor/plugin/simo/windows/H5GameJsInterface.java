/*
 * Bridges JavaScript in the game page to native SDK actions through one method, jsCallAndroid,
 * which takes a JSON string. The integer "type" field picks one action: some branches post
 * EventBus events for other parts of the SDK to handle, and others call SDK, AppUtil or static
 * state directly, often with the "msg" string as their argument. H5GameWebView creates an
 * instance, hands it to setWebView and registers it, and every branch that needs a Context reads
 * it from that view. Unmatched types do nothing, and malformed JSON only prints a stack trace.
 */
package com.dorvenor.plugin.simo.windows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvenor.plugin.simo.custom.event.bean.ClosePop;
import com.dorvenor.plugin.simo.custom.event.bean.H5PayEvent;
import com.dorvenor.plugin.simo.custom.event.bean.PopChangeChild;
import com.dorvenor.plugin.simo.custom.event.bean.TokenInvalid;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.certificate.CertificateManager;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.floatView.FloatViewManager;
import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class H5GameJsInterface {

    /**
     * Name under which addJavascriptInterface exposes this object to page scripts, so they call
     * androidUtils.jsCallAndroid(json).
     */
    public static final String INTERFACE_NAME = "androidUtils";
    protected WebView mWebView;
    public static final int LOG_H5 = -1;
    /**
     * Type codes matched against the JSON "type" field; the codes from 5 through 17 are compared
     * as literals in jsCallAndroid.
     */
    public static final int PAY = 1;
    public static final int QUIT = 2;
    public static final int SWITCH_SMALL = 3;
    public static final int AUTO = 4;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public H5GameJsInterface() {
    }

    @JavascriptInterface
    public void jsCallAndroid(String json) {
        printLog(json);
        try {
            // optInt returns 0 when "type" is missing or can't be read as a number, and 0 matches
            // no branch, so such messages are ignored.
            JSONObject object = new JSONObject(json);
            // 支付
            if (object.optInt("type", 0) == PAY) {
                // The whole message, not just "msg", is mapped onto H5PayEvent before it is
                // posted.
                H5PayEvent event = GsonUtil.parseJsonToBean(json, H5PayEvent.class);
                EventBus.getDefault().post(event);
            }
            // 退出登录
            else if (object.optInt("type", 0) == QUIT) {
                DorveNorSDK.getInstance().logout();
                EventBus.getDefault().post(new ClosePop());
            }

            // 切换小号
            else if (object.optInt("type", 0) == SWITCH_SMALL) {
                String msg = object.optString("msg", "");
                // For this type the payload is the "msg" string parsed as its own JSON, and only a
                // non-null result is posted.
                PopChangeChild entity = GsonUtil.parseJsonToBean(msg, PopChangeChild.class);
                if (entity != null) {
                    EventBus.getDefault().post(entity);
                }
            }
            // 自动登录
            else if (object.optInt("type", 0) == AUTO) {
                // The flag comes from a substring search of the raw text, so
                // {"type":4,"msg":"true"} turns auto login on, and so does "true" appearing in any
                // other field; every other type-4 message turns it off.
                if (json.contains("true")) {
                    SharedPreferencesUtils.getInstance().setAutoLogin(mWebView.getContext(), true);
                }else
                {
                    SharedPreferencesUtils.getInstance().setAutoLogin(mWebView.getContext(), false);
                }
            }

            //QQ
            else if(object.optInt("type", 0) == 5) {
                String msg = object.optString("msg","");
                // A missing "msg" is passed as an empty string; this holds for the other msg-based
                // branches too.
                AppUtil.openQQ2(mWebView.getContext(),msg);
            }
            // 不处理
            else if(object.optInt("type", 0) == 6) {

            }

            //拨打电话
            else if(object.optInt("type", 0) == 7) {
                String msg = object.optString("msg","");
                AppUtil.toCallPhone(mWebView.getContext(),msg);
            }

            //复制到剪贴板
            else if(object.optInt("type", 0) == 8) {
                String msg = object.optString("msg","");
                // The three copy branches differ only in the confirmation text that is handed to
                // copy2ClickBoard.
                AppUtil.copy2ClickBoard(mWebView.getContext(),msg,"已复制到剪贴板");
            }

            //复制微信公众号
            else if(object.optInt("type", 0) == 9) {
                String msg = object.optString("msg","");
                AppUtil.copy2ClickBoard(mWebView.getContext(),msg,"已复制微信公众号到剪贴板");
            }
            //token失效
            else if(object.optInt("type", 0) == 10) {
                EventBus.getDefault().post(new TokenInvalid());
            }
            //绑定手机号
            else if(object.optInt("type", 0) == 11) {
                // Only sets a shared static flag in GameSDKConstant; no event is posted.
                GameSDKConstant.isPhoneBind = true;
            }
            //关闭弹窗
            else if(object.optInt("type",0) == 12) {
                EventBus.getDefault().post(new ClosePop());
            }

            //复制
            else if(object.optInt("type", 0) == 13) {
                String msg = object.optString("msg","");
                AppUtil.copy2ClickBoard(mWebView.getContext(),msg,"复制成功");
            }
            //实名认证
            else if(object.optInt("type", 0) == 16) {
                CertificateManager.showNoticeDialog(mWebView.getContext(),true);
            }
            //关闭小悬浮球
            else if(object.optInt("type", 0) == 17) {
                // The cast requires that the WebView was built with an Activity context; a
                // ClassCastException here is not caught by the JSONException handler.
                FloatViewManager.closeFloat((Activity) mWebView.getContext());
            }
        } catch (JSONException e) {
            // A parse failure ends the call after the stack trace is printed; nothing is sent back
            // to the page.
            e.printStackTrace();
        }
    }

    private void printLog(String msg) {
        // Every incoming message is logged at warn level, under tag 91wan, before it is parsed.
        Log.w("91wan", "[WebviewJS_call_android]--->" + msg);
    }

    /**
     * 判断apk是否存在
     *
     * @param context 上下文
     * @param intent  意图
     * @return 存在/不存在
     */
    private boolean checkApkExist(Context context, Intent intent) {

        // Flags value 0 asks for all activities that match the intent; a non-empty list means at
        // least one app can handle it.
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
