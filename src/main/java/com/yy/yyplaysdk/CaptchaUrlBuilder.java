/*
 * Shared singleton that builds the captcha image address for a phone number.
 */
package com.yy.yyplaysdk;

import android.net.Uri;

import com.duowan.yyh5new.YYH5SDKApp;

/**
 * 登录服务器上某手机号的图片验证码地址
 */
public class CaptchaUrlBuilder {

    private static final CaptchaUrlBuilder INSTANCE = new CaptchaUrlBuilder();

    public static CaptchaUrlBuilder getInstance() {
        return INSTANCE;
    }

    public String buildUrl(String mobile) {
        // Uri.encode escapes the number, so "a b+c" becomes "a%20b%2Bc" and cannot add extra query
        // parameters.
        return YYH5SDKApp.LOGIN_SERVER + "captcha.do?mobile=" + Uri.encode(mobile);
    }
}
