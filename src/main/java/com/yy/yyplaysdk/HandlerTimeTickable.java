/*
 * Countdown that reposts itself to the main looper every second, and stop puts back the button
 * text captured at construction. With 60 seconds, start shows 60s at once, then 59s down to 1s,
 * and one second after 1s it restores the button.
 */
package com.yy.yyplaysdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：验证码发出后按钮禁用并显示剩余秒数，结束后恢复
 */
public class HandlerTimeTickable implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView button;
    /**
     * Captured once here, so any text change after construction is overwritten when the countdown
     * ends.
     */
    private final CharSequence text;
    private final int seconds;
    private int left;

    public HandlerTimeTickable(TextView button, int seconds) {
        this.button = button;
        this.text = button.getText();
        this.seconds = seconds;
    }

    public void start() {
        left = seconds;
        button.setEnabled(false);
        // The first tick runs at once, so the number shows without a one-second gap.
        run();
    }

    @Override
    public void run() {
        if (left > 0) {
            button.setText(left + "s");
            left--;
            handler.postDelayed(this, 1000);
        } else {
            stop();
        }
    }

    public void stop() {
        // Removing pending posts lets stop end a countdown early without a stray tick afterwards.
        handler.removeCallbacks(this);
        left = 0;
        button.setText(text);
        button.setEnabled(true);
    }

    public boolean isTicking() {
        return left > 0;
    }
}
