/*
 * Shows a loading dialog with a spinning image and no dimmed backdrop. initView, which BaseDialog
 * calls, sets the image and builds a looping rotation animator once. show starts that animator,
 * and dismiss cancels it and resets the angle, so the spinner turns only while the dialog is open.
 */
package com.dorvenor.plugin.simo.windows;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;

public class JYLoadingDialog extends BaseDialog {

    private ImageView loading_anim;
    private TextView loading_tips;
    private ObjectAnimator mRotateAnim;

    public JYLoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.jy_loading_dialog;
    }

    @Override
    public void initView(View view) {
        //去除遮罩效果
        getWindow().setDimAmount(0);
        loading_anim = view.findViewById(R.id.jy_loading_anim);
        loading_tips = view.findViewById(R.id.jy_tv_loading_tips);
        Drawable drawable = view.getResources().getDrawable(R.drawable.jy_anim_loading_white);
        loading_anim.setImageDrawable(drawable);
        //旋转
        mRotateAnim = ObjectAnimator.ofFloat(loading_anim, "rotation", new float[]{0f, 360f});
        // One full turn from 0 to 360 degrees every 750 ms, repeated without end at constant
        // speed; a display of 2 seconds shows about 2.7 turns.
        mRotateAnim.setDuration(750);
        mRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        mRotateAnim.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnim.setInterpolator(new LinearInterpolator());
    }

    private void startRotateAnim() {
        mRotateAnim.start();
    }


    private void stopRotateAnim() {
        // The reset only happens when the animator is running; setting rotation to 0 makes the
        // next show start from upright.
        if (mRotateAnim.isRunning()) {
            mRotateAnim.cancel();
            loading_anim.setRotation(0);
        }
    }

    @Override
    public void show() {
        super.show();
        // Relies on initView having created mRotateAnim before show is called.
        startRotateAnim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopRotateAnim();
    }
}
