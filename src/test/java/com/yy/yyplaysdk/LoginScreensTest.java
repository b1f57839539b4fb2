/*
 * Robolectric tests for the SDK's login screens against a fresh LoginServer per test. setUp inits
 * the SDK with a listener that appends every DwResult to results. It then clears whatever init
 * itself reported, so awaitLogin sees only login results; awaitLogin waits for the first one and
 * removes it as an SdkLoginResult. Screens are opened either at the login type entry or at a named
 * fragment.
 */
package com.yy.yyplaysdk;

import static com.yy.yyplaysdk.Harness.await;
import static com.yy.yyplaysdk.Harness.open;
import static com.yy.yyplaysdk.Harness.shown;
import static com.yy.yyplaysdk.Harness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.SdkLoginResult;
import com.yy.yyplaysdk.serversdk.module.db.AccountStore;
import com.yy.yyplaysdk.ui.PhoneInputDropdownView;
import com.yy.yyplaysdk.ui.SmsCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private LoginServer server;
    private final List<DwResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.initSdk(results::add);
        results.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login type screen, as login opens it. */
    private SdkActivity loginType() {
        return Harness.open(null, null);
    }

    private String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private SdkLoginResult awaitLogin() throws InterruptedException {
        await(() -> !results.isEmpty());
        // Removing keeps each call aligned with the next login; a result of another type here
        // would throw ClassCastException.
        return (SdkLoginResult) results.remove(0);
    }

    @Test
    public void loginTypeSaysRegisterOnlyTheFirstTimeAndPhoneLeadsToPhoneLogin() {
        // Only the first opening shows the register wording; merely opening the screen once, with
        // no login, switches the second one to the login wording.
        SdkActivity first = loginType();
        assertEquals("一键注册手机注册账号注册", text(first, "yyml_login_guest_txt") + text(first, "yyml_login_phone_txt")
                + text(first, "yyml_login_account_txt"));
        SdkActivity later = loginType();
        assertEquals("一键登录手机登录账号登录", text(later, "yyml_login_guest_txt") + text(later, "yyml_login_phone_txt")
                + text(later, "yyml_login_account_txt"));
        // The phone layout swaps in PhoneLoginFragment within the same activity, and its back
        // button returns to AccountLoginTypeFragment.
        view(later, "yyml_login_phonelayout").performClick();
        assertTrue(shown(later) instanceof PhoneLoginFragment);
        view(later, "yyml_tv_back").performClick();
        assertTrue(shown(later) instanceof AccountLoginTypeFragment);
    }

    @Test
    public void oneTapLogsInGuestThenOwnedAccountsLeadToSelection() throws Exception {
        SdkActivity activity = loginType();
        // With no account yet, the account layout leads to guest registration.
        view(activity, "yyml_login_accountlayout").performClick();
        assertTrue(shown(activity) instanceof GuestRegisterFragment);

        activity = loginType();
        // With no owned account, quick login registers a guest at guestLogin.do and finishes the
        // screen; the session token and the stored last-login uid must match what the result
        // reports.
        view(activity, "yyml_login_quick_layout").performClick();
        SdkLoginResult login = awaitLogin();
        assertTrue(login.success && activity.isFinishing());
        assertEquals(LoginManager.getSession().token, login.sessionId);
        assertEquals(String.valueOf(new AccountStore(activity).getLastLogin().uid), login.account);

        activity = loginType();
        // Once an account exists, quick login and the account layout show account choices instead
        // of logging in again.
        view(activity, "yyml_login_quick_layout").performClick();
        assertTrue(shown(activity) instanceof QuickLoginAccountFragment);
        activity = loginType();
        view(activity, "yyml_login_accountlayout").performClick();
        assertTrue(shown(activity) instanceof AccountSelectFragment);
    }

    @Test
    public void loginWithServerDownFails() throws Exception {
        // Stopped before the click, so the request cannot connect and the result carries -1 with
        // the network error reason.
        server.stop();
        view(loginType(), "yyml_login_quick_layout").performClick();
        SdkLoginResult login = awaitLogin();
        assertEquals("false -1 网络异常，请稍后重试", login.success + " " + login.code + " " + login.reason);
    }

    @Test
    public void wechatAndQqLogInThroughSignIn() throws Exception {
        // The two providers must land on different accounts, so their account strings differ.
        view(loginType(), "yyml_wechat_login").performClick();
        String wechat = awaitLogin().account;
        view(loginType(), "yyml_qq_login").performClick();
        SdkLoginResult qq = awaitLogin();
        assertTrue(qq.success);
        assertNotEquals(wechat, qq.account);
    }

    @Test
    public void phoneAndSmsCodeLogInAndWrongCodeAsksForCaptcha() throws Exception {
        SdkActivity activity = open(PhoneLoginFragment.class, null);
        SmsCodeView code = view(activity, "yyml_vericodeview");
        ((PhoneInputDropdownView) view(activity, "yyml_phonebuttonView")).getEditText().setText("13800000001");
        // requestCode returns only once the countdown has disabled the button, so the label
        // already reads 60s.
        String sent = Harness.requestCode(server, activity, "yyml_vericodeview", "13800000001", "4");
        assertEquals("60s", ((TextView) code.getChildAt(1)).getText().toString());

        // Picks a code sure to differ from the sent one: 0000, or 1111 when 0000 was sent.
        code.getEditText().setText(sent.equals("0000") ? "1111" : "0000");
        view(activity, "yyml_btn_phone_login").performClick();
        // A wrong code fails the login, shows the code-error toast, opens a captcha dialog and
        // empties the code field.
        assertTrue(!awaitLogin().success);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", code.getText());

        // LoginServer removes a code only when it matches, so the sent code survives the wrong
        // attempt and now succeeds.
        code.getEditText().setText(sent);
        view(activity, "yyml_btn_phone_login").performClick();
        assertTrue(awaitLogin().success);
        // The stored last login carries the mobile that the server returned for this account.
        assertEquals("13800000001", new AccountStore(activity).getLastLogin().mobile);
    }

    @Test
    public void phoneHistoryKeepsNewestFiveNewestFirstPrefilledAndChosen() {
        SdkActivity activity = open(PhoneLoginFragment.class, null);
        // split("") gives seven one-digit strings, so numbers ending 1, 2, 3, 4, 5, 6 and 2 again
        // are tried. No code was requested and no answer is awaited, so the history here comes
        // from the login clicks themselves.
        for (String last : "1234562".split("")) {
            ((PhoneInputDropdownView) view(activity, "yyml_phonebuttonView")).getEditText().setText("1380000000" + last);
            ((SmsCodeView) view(activity, "yyml_vericodeview")).getEditText().setText("0000");
            view(activity, "yyml_btn_phone_login").performClick();
        }

        PhoneInputDropdownView phone = view(open(PhoneLoginFragment.class, null), "yyml_phonebuttonView");
        // A new screen is prefilled with the newest number, the repeated one ending in 2.
        assertEquals("13800000002", phone.getText());
        phone.getChildAt(1).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter list = popup.getListView().getAdapter();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // substring(10) keeps only the last digit of each 11-digit number, e.g. 13800000006
            // gives 6.
            numbers.append(list.getItem(i).toString().substring(10));
        }
        // Newest first, with the repeated 2 moved to the front instead of listed twice, and only
        // five kept, so the number ending in 1 has dropped out.
        assertEquals("26543", numbers.toString());
        // Position 3 in 2, 6, 5, 4, 3 is the number ending in 4, which is copied into the field.
        popup.performItemClick(3);
        assertEquals("13800000004", phone.getText());
    }
}
