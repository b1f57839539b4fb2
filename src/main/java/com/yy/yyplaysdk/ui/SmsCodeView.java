/*
 * Shows a code EditText next to a button that stays disabled until setCountDownEnable(true). A
 * click hands the shared HandlerTimeTickable, built over the button with 60, to the registered
 * listener, which decides when the countdown starts. countDownEnabled remembers the last enable
 * request, so resetState can restore the button after stopping the countdown.
 */
package com.yy.yyplaysdk.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yy.yyplaysdk.HandlerTimeTickable;

/**
 * 短信验证码输入框与获取验证码按钮，按钮发出验证码后倒计时 60 秒
 */
public class SmsCodeView extends LinearLayout {

    public interface CountButtonClickListener {
        void onCountButtonClick(HandlerTimeTickable handlerTimeTickable);
    }

    private final EditText editText;
    private final Button countButton;
    private final HandlerTimeTickable tickable;
    private boolean countDownEnabled;

    public SmsCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = PhoneInputView.addInput(this, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        countButton = new Button(context);
        countButton.setText("获取验证码");
        // Disabled from the start, so no code can be requested until setCountDownEnable(true) is
        // called.
        countButton.setEnabled(false);
        // Second child after the EditText, which tests reach as getChildAt(1).
        addView(countButton);
        tickable = new HandlerTimeTickable(countButton, 60);
    }

    public void setCountButtonClickListener(final CountButtonClickListener listener) {
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only forwards the tickable; with no listener set, the button has no
                // click handler at all.
                listener.onCountButtonClick(tickable);
            }
        });
    }

    /**
     * 允许或禁止获取验证码；禁止时停止倒计时，倒计时中不会提前恢复按钮
     */
    public void setCountDownEnable(boolean enable) {
        countDownEnabled = enable;
        if (!enable) {
            tickable.stop();
        }
        countButton.setEnabled(enable && !tickable.isTicking());
    }

    public String getText() {
        // Untrimmed, unlike PhoneInputView.getText; only the emptiness check in isValid trims.
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isValid() {
        if (getText().trim().isEmpty()) {
            // Marks the field with an error as a side effect, so calling isValid changes the view;
            // clearError removes the mark.
            editText.setError("请输入验证码");
            return false;
        }
        return true;
    }

    public void clearError() {
        editText.setError(null);
    }

    /**
     * 换了手机号：停止倒计时，按钮回到是否允许获取的状态
     */
    public void resetState() {
        tickable.stop();
        // Restores from the remembered flag rather than calling setCountDownEnable, since the
        // countdown has just been stopped and cannot hold the button disabled.
        countButton.setEnabled(countDownEnabled);
    }
}
