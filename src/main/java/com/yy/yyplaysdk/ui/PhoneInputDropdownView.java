/*
 * Extends the phone input with a button placed to the right of the text field. A click on it calls
 * the listener's onRightClick. An edit that empties the field calls onEditTextEmpty first and then
 * the inherited onToggleValid.
 */
package com.yy.yyplaysdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PhoneInputDropdownView extends PhoneInputView {

    public interface RightClickListener extends ToggleValidListener {
        void onRightClick();

        void onEditTextEmpty();
    }

    private RightClickListener rightClickListener;

    public PhoneInputDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button dropdown = new Button(context);
        dropdown.setText("历史");
        // Added after the EditText that the parent constructor placed, so it is child 1, which
        // tests click through getChildAt(1).
        addView(dropdown);
        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick();
                }
            }
        });
    }

    public void setRightClickListener(RightClickListener listener) {
        rightClickListener = listener;
        // The same object also receives onToggleValid, since RightClickListener extends
        // ToggleValidListener; passing null silences both kinds of callback.
        setmListener(listener);
    }

    @Override
    protected void textChanged(CharSequence s) {
        // Runs on every edit, programmatic ones included, so clearing the field by setText("")
        // also reports empty.
        if (s.length() == 0 && rightClickListener != null) {
            rightClickListener.onEditTextEmpty();
        }
        super.textChanged(s);
    }
}
