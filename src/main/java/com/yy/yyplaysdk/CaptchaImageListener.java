/*
 * Contract for captcha screens, used by CaptchaDialog and by LoginManager when the server answers
 * with CODE_CAPTCHA.
 */
package com.yy.yyplaysdk;

import android.widget.ImageView;

/**
 * 服务器要求图片验证码时调用 refreshCaptcha；loadCaptchaImage 把验证码图片载入 target
 */
public interface CaptchaImageListener {

    void refreshCaptcha();

    void loadCaptchaImage(ImageView target);
}
