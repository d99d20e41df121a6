/*
 * Shows a dialog whose layout holds a com.tencent.smtt WebView and loads the fixed privacy address
 * into it in initView; it keeps no state and listens for no events.
 */
package com.dorvenor.plugin.simo.wan91.lib.user;

import android.content.Context;
import android.view.View;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.windows.BaseDialog;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows the privacy and user agreement page (ApiConstant.PRIVACY_URL).
 */
public class PravacyDialog extends BaseDialog {

    public PravacyDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.jy_webview_layout;
    }

    @Override
    public void initView(View view) {
        WebView webView = view.findViewById(R.id.wb_jy_privacy);
        webView.loadUrl(ApiConstant.PRIVACY_URL);
    }
}
