/*
 * An agreement row with a checkbox and two links. It inflates its layout, opens the privacy dialog
 * from either link, and saves the checkbox state through SharedPreferencesUtils. It restores that
 * saved state when built and again whenever checkPrivacyListener is called. Callers use
 * getAgreementStatus as a gate before going on.
 */
package com.dorvenor.plugin.simo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.layout.PercentRelativeLayout;
import com.dorvenor.plugin.simo.wan91.lib.user.PravacyDialog;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;

public class PrivacyView extends PercentRelativeLayout {

    private TextView tv_privacy,tv_user_agreement;
    private CheckBox cb_agree_agreement;
    private Context mContext;
    PrivacyViewListener privacyViewListener;

    public PrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The view is inflated with attachToRoot false and then added by hand, so it becomes a
        // child of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.jy_privacy_view, this, false);
        addView(view);
        initView(view);
    }

    private void initView(View view){
        cb_agree_agreement = view.findViewById(R.id.cb_jy_agree_agreement);
        tv_privacy = view.findViewById(R.id.tv_jy_privacy);
        tv_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new PravacyDialog(getContext()).show();
            }
        });

        tv_user_agreement = view.findViewById(R.id.tv_jy_user_agreement);
        tv_user_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open the same PravacyDialog.
                new PravacyDialog(getContext()).show();
            }
        });

        cb_agree_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // The callback is optional. It is only set through checkPrivacyListener, so it
                // stays null until a caller passes one.
                if (privacyViewListener != null){
                    privacyViewListener.onChecked(flag);
                }
                // Every check change is saved, so the state carries over to the next PrivacyView.
                SharedPreferencesUtils.getInstance().putPrivacyChecked(mContext,flag);
                if(flag){
                    cb_agree_agreement.setBackgroundResource(R.mipmap.jy_icon_check_selected);
                }else {
                    cb_agree_agreement.setBackgroundResource(R.mipmap.jy_icon_check_normal);
                }
            }
        });

        // Runs before any listener is attached. It only loads the saved state into the checkbox.
        checkPrivacyListener(view.getContext(),null);
    }

    /**
     * A null listener keeps the one already stored instead of clearing it. The saved flag is set
     * on the checkbox, and if that changes the checked state, the change listener above runs again
     * and saves the same value.
     */
    public void checkPrivacyListener(Context context, PrivacyViewListener privacyViewListener){
        if (privacyViewListener != null){
            this.privacyViewListener = privacyViewListener;
        }

        boolean flag = SharedPreferencesUtils.getInstance().getPrivacyChecked(context);
        cb_agree_agreement.setChecked(flag);
    }

    /**
     * Returns true only when the box is checked. Otherwise it shows a toast asking the user to
     * accept the user agreement first, and returns false.
     */
    public boolean getAgreementStatus(){
        if (cb_agree_agreement.isChecked()){
            return true;
        }

        ToastUtil.makeText(mContext,"请先同意用户协议");
        return false;
    }

    public interface PrivacyViewListener{
        void onChecked(boolean flag);
    }

}
