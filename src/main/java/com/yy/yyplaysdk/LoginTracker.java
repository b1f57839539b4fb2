/*
 * Logs named login-flow events at info level under one tag. Each public method maps to one fixed
 * event string.
 */
package com.yy.yyplaysdk;

import android.util.Log;

public class LoginTracker {

    private static final String TAG = "LoginTracker";

    public static void trackLoginPageShown() {
        track("login_page_shown");
    }

    public static void trackLoginClick(boolean newLogin) {
        // The flag is appended to the name, giving "login_click new=true" or "login_click
        // new=false".
        track("login_click new=" + newLogin);
    }

    public static void trackPhoneRegisterClick() {
        track("phone_register_click");
    }

    public static void trackAccountLoginClick() {
        track("account_login_click");
    }

    public static void trackAccountSelectClick() {
        track("account_select_click");
    }

    public static void trackWechatClick() {
        track("wechat_click");
    }

    public static void trackQqClick() {
        track("qq_click");
    }

    public static void trackPhoneLoginShown() {
        track("phone_login_shown");
    }

    public static void trackOtherLoginClick() {
        track("other_login_click");
    }

    public static void trackPhoneLoginClick() {
        track("phone_login_click");
    }

    public static void trackForgetPasswordShown() {
        track("forget_password_shown");
    }

    public static void trackCustomerServiceClick() {
        track("customer_service_click");
    }

    public static void trackBindView() {
        track("bind_view");
    }

    private static void track(String event) {
        // The single place where every event is written, so a change here affects all of them.
        Log.i(TAG, event);
    }
}
