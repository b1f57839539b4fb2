/*
 * Robolectric tests for the password-recovery, customer-service and phone-binding screens. Each
 * screen is opened directly as an SdkActivity on its fragment against a fresh LoginServer, and SDK
 * init results are ignored. forgetPassword and submit type into a screen's phone and code views
 * and click a button. Effects on the server side are checked through LoginServer's recorded paths
 * and the codes it sent.
 */
package com.yy.yyplaysdk;

import static com.yy.yyplaysdk.Harness.await;
import static com.yy.yyplaysdk.Harness.open;
import static com.yy.yyplaysdk.Harness.requestCode;
import static com.yy.yyplaysdk.Harness.shown;
import static com.yy.yyplaysdk.Harness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yy.yyplaysdk.ui.PhoneInputView;
import com.yy.yyplaysdk.ui.SmsCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.initSdk(result -> { });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SdkActivity forgetPassword(String phone) {
        SdkActivity activity = open(ForgetPasswordFragment.class, null);
        ((PhoneInputView) view(activity, "yyml_phonebuttonView")).getEditText().setText(phone);
        return activity;
    }

    private void submit(SdkActivity activity, String view, String button, String code) {
        ((SmsCodeView) view(activity, view)).getEditText().setText(code);
        view(activity, button).performClick();
    }

    @Test
    public void forgetPasswordVerifiesCodeOrAsksForCaptchaAndInvalidPhoneSendsNone() throws Exception {
        ((SmsCodeView) view(forgetPassword("1380000"), "yyml_vericodeview")).getChildAt(1).performClick();
        SdkActivity activity = forgetPassword("13900000001");
        // Type "3" is the kind that verifyCode.do checks the code against.
        String sent = requestCode(server, activity, "yyml_vericodeview", "13900000001", "3");
        assertEquals(1, server.paths.stream().filter("sendSms.do"::equals).count());

        submit(activity, "yyml_vericodeview", "yyml_btn_next", sent.equals("0000") ? "1111" : "0000");
        // The toast appears only after verifyCode.do answers -600, hence the wait; the captcha
        // dialog then fetches its image from captcha.do.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        await(() -> server.paths.contains("captcha.do"));

        // The wrong attempt left the sent code in place, so it still verifies, and
        // ResetPasswordFragment receives the phone as its argument.
        submit(activity, "yyml_vericodeview", "yyml_btn_next", sent);
        await(() -> shown(activity) instanceof ResetPasswordFragment);
        assertEquals("13900000001", shown(activity).getArguments().getString("phone"));
    }

    @Test
    public void customerServiceOpensItsPageAndBackGoesToAccountSelect() {
        // An empty phone is enough, since only the customer-service link and back are used.
        SdkActivity activity = forgetPassword("");
        view(activity, "yyml_tv_customer_service").performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page opens through ACTION_VIEW on the server's customerService.do, with slot and uid
        // both 0 in this test.
        assertEquals(Intent.ACTION_VIEW + " " + server.url() + "customerService.do?slot=0&uid=0",
                page.getAction() + " " + page.getDataString());
        view(activity, "yyml_tv_back").performClick();
        assertTrue(shown(activity) instanceof AccountSelectFragment);
    }

    @Test
    public void bindSendsCodeToLastLoginMobileChecksFourDigitsBindsAndGoesByType() throws Exception {
        // Each row gives the type argument (null for none), the mobile to log in with first, the
        // screen expected after binding and the screen expected on back.
        String[][] cases = {
                {null, "13700000001", "SecurityCenterFragment", "SecurityCenterFragment"},
                {"changeBind", "13700000002", "ChangeBindFragment", "BindSuccessFragment"},
                {"changePwdVerify", "13700000003", "ChangePasswordFragment", "SecurityCenterFragment"}};
        // Before any phone login in this test, submitting a code leaves the screen where it is.
        SdkActivity none = open(BindNewMobileFragment.class, new Bundle());
        submit(none, "yyml_btn_bind_phone_get_code", "yyml_btn_sure", "1234");
        assertTrue(shown(none) instanceof BindNewMobileFragment);
        for (String[] c : cases) {
            // Logging in by phone makes c[1] the last login's mobile, which the tip text and the
            // code request then use.
            Harness.phoneLogin(server, c[1]);
            Bundle args = new Bundle();
            args.putString("type", c[0]);
            SdkActivity activity = open(BindNewMobileFragment.class, args);
            assertEquals("验证码将发送到手机 " + c[1], ((TextView) view(activity, "yyml_tv_bind_new_mobile_tip")).getText().toString());
            // Type "6" codes are the ones bindMobile.do looks up by value to find the mobile they
            // were sent to.
            String sent = requestCode(server, activity, "yyml_btn_bind_phone_get_code", c[1], "6");
            // Three digits are refused on the screen with the four-digit toast before any request
            // is made.
            submit(activity, "yyml_btn_bind_phone_get_code", "yyml_btn_sure", "123");
            assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
            // The screen must trim the spaces, since the server compares the exact value it sent.
            submit(activity, "yyml_btn_bind_phone_get_code", "yyml_btn_sure", " " + sent + " ");
            await(() -> shown(activity).getClass().getSimpleName().equals(c[2]));

            // A fresh screen with the same type checks where back leads for that type.
            SdkActivity back = open(BindNewMobileFragment.class, args);
            view(back, "yyml_tv_back").performClick();
            assertEquals(c[3], shown(back).getClass().getSimpleName());
        }
    }
}
