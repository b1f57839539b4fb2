/*
 * Opens the customer-service page on the login server in whatever app handles the link.
 */
package com.yy.yyplaysdk;

import android.content.Intent;
import android.net.Uri;

import com.duowan.yyh5new.YYH5SDKApp;

public class PageNavigator {

    /**
     * 客服页面，slot 为账号位
     */
    public static void open(int slot, long uid) {
        // slot and uid go in as plain numbers: slot 1 and uid 42 give
        // "customerService.do?slot=1&uid=42" after LOGIN_SERVER.
        Uri uri = Uri.parse(YYH5SDKApp.LOGIN_SERVER + "customerService.do?slot=" + slot + "&uid=" + uid);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from the application context, which has no task of its own, so NEW_TASK is
        // required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginManager.getContext().startActivity(intent);
    }
}
