/*
 * A horizontal LinearLayout holding one phone-type EditText that takes the free width. Every edit
 * goes through the overridable textChanged, which passes the new text to the single
 * ToggleValidListener if one is set. getText and isValid both work on trimmed text. resetState
 * replays the current text to the listener without any edit.
 */
package com.yy.yyplaysdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 手机号输入框，内容每次变化都通知 ToggleValidListener
 */
public class PhoneInputView extends LinearLayout {

    public interface ToggleValidListener {
        void onToggleValid(CharSequence s);
    }

    protected final EditText editText;
    private ToggleValidListener mListener;

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in the constructor, so a subclass that adds views after super() places them to
        // the right of this field.
        editText = addInput(this, "请输入手机号", InputType.TYPE_CLASS_PHONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for setText calls, which is how tests typing into
                // getEditText reach the listener.
                textChanged(s);
            }
        });
    }

    /**
     * 占满 parent 余下宽度的输入框
     */
    static EditText addInput(LinearLayout parent, String hint, int inputType) {
        EditText input = new EditText(parent.getContext());
        input.setHint(hint);
        input.setInputType(inputType);
        // SmsCodeView reuses this helper, so both views share the layout of a stretching field
        // followed by a button.
        parent.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return input;
    }

    protected void textChanged(CharSequence s) {
        if (mListener != null) {
            mListener.onToggleValid(s);
        }
    }

    public void setmListener(ToggleValidListener listener) {
        mListener = listener;
    }

    public String getText() {
        // Trimmed, so surrounding spaces never reach callers or the isValid pattern.
        return editText.getText().toString().trim();
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isValid() {
        // matches needs the whole trimmed text to fit: exactly 11 digits starting with 1, e.g. "
        // 13800000001 " passes while "1380000" and "+8613800000001" fail.
        return getText().matches("1\\d{10}");
    }

    public void clearError() {
        editText.setError(null);
    }

    /**
     * 按当前内容重新通知监听者
     */
    public void resetState() {
        textChanged(editText.getText());
    }
}
