/*
 * A text label that works as a resend button with a one-second countdown. init must run first to
 * build the timer; start then runs it and blocks clicks, and the timer's finish or cancel puts
 * back the original label and makes it clickable again.
 */
package com.dorvenor.plugin.simo.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.MessageFormat;

public class CountDownButton extends TextView {

    private CountDownTimer countDownTimer;
    private static final String TAG = CountDownButton.class.getCanonicalName();
    private final String hint;

    public CountDownButton(Context context, AttributeSet attr) {
        super(context, attr);
        // Keeps the label from the layout so that onFinish can restore it after the countdown.
        hint = getText().toString().trim();
    }

    public void init(int millis){
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left using integer division. For example, 59500 ms shows as
                // "59S".
                setText(MessageFormat.format("{0}S",millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                setClickable(true);
                setText(hint);
            }
        };
    }


    public void start(){
        if (countDownTimer != null){
            countDownTimer.start();
            setClickable(false);
        }
    }

    public void cancel(){
        if (countDownTimer != null){
            countDownTimer.cancel();
            // Calls onFinish by hand because a cancelled CountDownTimer does not call it, and that
            // call is what restores the label and clickability.
            countDownTimer.onFinish();
        }
    }
}
