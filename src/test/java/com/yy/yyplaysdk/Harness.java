/*
 * Tests first start a LoginServer, which startServer wires in as the SDK's server address. They
 * then open SDK screens as SdkActivity instances and find their views by resource name through
 * ResourceUtil. Network answers arrive off the main thread, so await repeatedly drains the main
 * looper and rechecks a condition. requestCode and phoneLogin build on these helpers to request an
 * SMS code and to log in by phone from start to finish.
 */
package com.yy.yyplaysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.yyh5new.YYH5SDKApp;
import com.yy.yyplaysdk.ui.PhoneInputView;
import com.yy.yyplaysdk.ui.SmsCodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.LoginServer;

/** What the tests share: the stand-in, waiting on OkHttp's answers, and the SDK's screens. */
public final class Harness {

    public static LoginServer startServer() throws Exception {
        LoginServer server = new LoginServer();
        // A static field, so each test must call this after building its server and before the SDK
        // reads the address; the last call wins.
        YYH5SDKApp.LOGIN_SERVER = server.url();
        return server;
    }

    /** Inits the SDK as the game does, its answers going to listener. */
    public static void initSdk(IResultListener listener) {
        SdkInitInfo info = new SdkInitInfo();
        info.appid = "test";
        // buildActivity(...).get() creates the Activity without running its lifecycle, which is
        // enough to serve as the init context.
        DwSuperPlatform.init(Robolectric.buildActivity(Activity.class).get(), info, listener);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; after every idle the condition is rechecked, and the 20
        // ms sleep gives the server and network threads time to answer.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // An AssertionError fails the calling test just as a failed assert would.
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The SDK's host activity at the fragment (none: as login opens it) with the arguments. */
    public static SdkActivity open(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkActivity.class)
                .putExtra(SdkActivity.EXTRA_FRAGMENT, fragment == null ? null : fragment.getName())
                .putExtra(SdkActivity.EXTRA_ARGS, args);
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    public static Fragment shown(Activity activity) {
        // Looks in android.R.id.content, the container where the tests expect the SDK's fragments.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    public static <T extends View> T view(Activity activity, String name) {
        // The cast to T is unchecked, so asking for the wrong view type fails only where the
        // result is used.
        return activity.findViewById(ResourceUtil.getId(name));
    }

    /** Asks the stand-in for a code from the screen's SmsCodeView and waits until its countdown runs. */
    public static String requestCode(LoginServer server, Activity activity, String view, String mobile, String type)
            throws InterruptedException {
        SmsCodeView code = view(activity, view);
        // Child 1 is the SmsCodeView's count button, added after its EditText.
        code.getChildAt(1).performClick();
        // Waits for both the stored code and the disabled button, so the click's whole effect has
        // landed before the code is read.
        await(() -> server.code(mobile, type) != null && !code.getChildAt(1).isEnabled());
        return server.code(mobile, type);
    }

    /** Logs in on the phone login screen with the code that the stand-in sent. */
    public static void phoneLogin(LoginServer server, String mobile) throws InterruptedException {
        SdkActivity activity = open(PhoneLoginFragment.class, null);
        ((PhoneInputView) view(activity, "yyml_phonebuttonView")).getEditText().setText(mobile);
        // Type "4" is the code kind that LoginServer checks on smsLogin.do.
        String code = requestCode(server, activity, "yyml_vericodeview", mobile, "4");
        ((SmsCodeView) view(activity, "yyml_vericodeview")).getEditText().setText(code);
        view(activity, "yyml_btn_phone_login").performClick();
        // The screen finishes once login succeeds, so this waits until the login request has been
        // answered.
        await(activity::isFinishing);
    }
}
