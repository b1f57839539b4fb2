/*
 * Single shared progress dialog. show replaces any open one and dismiss closes it, so at most one
 * is up at a time.
 */
package com.yy.yyplaysdk;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 登录中的等待框，登录结束时由 LoginManager 关闭
 */
public class LoadingDialogManager {

    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();
    private ProgressDialog dialog;

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, String message) {
        dismiss();
        // Indeterminate and not cancelable, so the user cannot close it; it stays until dismiss is
        // called, as LoginManager.finishLogin does.
        dialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            dialog = null;
        }
    }
}
