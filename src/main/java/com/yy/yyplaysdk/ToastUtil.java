/*
 * Shows a short toast through LoginManager's application context, so it works from any screen once
 * init has run.
 */
package com.yy.yyplaysdk;

import android.widget.Toast;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(LoginManager.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
