/*
 * Robolectric tests that drive MainActivity through its JavaScript bridge, as the H5 page would.
 * call invokes a bridge handler and drains the main looper. The page's answers are read back as
 * the last JavaScript the WebView evaluated. Each test starts a fresh LoginServer through Harness,
 * clears MainActivity's static init flag and builds a set-up activity. Answers that depend on the
 * network are polled with Harness.await, while toasts, dialogs and SDK log lines are read from
 * Robolectric's shadows.
 */
package com.duowan.yyh5new;

import static com.yy.yyplaysdk.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.yyh5new.jsbrige.H5WebView;
import com.yy.yyplaysdk.Harness;
import com.yy.yyplaysdk.LoginManager;
import com.yy.yyplaysdk.SdkActivity;
import com.yy.yyplaysdk.serversdk.module.db.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.BillingService;
import stub.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Compared verbatim with the WebView's last loaded URL, both at start and after logout.
	 */
	private static final String PORTAL = "http://portal.example/games/?appId=YOUR_APP_ID&channel=YY";
	private LoginServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Harness.startServer();
		// get(null) shows hasGameInit is a static AtomicBoolean, which outlives a single test in
		// the same JVM; resetting it makes each test begin uninitialised.
		Field hasGameInit = MainActivity.class.getDeclaredField("hasGameInit");
		hasGameInit.setAccessible(true);
		((AtomicBoolean) hasGameInit.get(null)).set(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
		// The paid flag is static too, so resetting it keeps one test's setPaid(true) from
		// reaching the next.
		BillingService.setPaid(false);
	}

	private static void call(MainActivity target, String name, String data) {
		((H5WebView.JsBridge) shadowOf(target.webView).getJavascriptInterface(H5WebView.BRIDGE_NAME)).callHandler(name, data);
		// Handlers may post work to the main looper; idling runs it so synchronous answers are
		// visible as soon as call returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String js(MainActivity target) {
		// String.valueOf turns a null result (nothing evaluated yet) into "null", so the
		// startsWith checks never throw.
		return String.valueOf(shadowOf(target.webView).getLastEvaluatedJavascript());
	}

	private void awaitJs(MainActivity target, String function) throws InterruptedException {
		// Requires the opening parenthesis, so a wait for onInitSuccess is not satisfied by a
		// longer name that merely begins with it.
		await(() -> js(target).startsWith(function + "("));
	}

	private void init() throws InterruptedException {
		call(activity, "init", "{}");
		awaitJs(activity, "onInitSuccess");
	}

	@Test
	public void startShowsSplashAndProgressLoadsPortalAndAsksGameUrl() throws Exception {
		assertTrue(activity.mFlashImg.isShown() && activity.mFlashImg.getDrawable() != null);
		assertTrue(activity.mProgressBar.isShown());
		assertEquals(PORTAL, shadowOf(activity.webView).getLastLoadedUrl());
		// Starting the portal also asks the server for the game URL; the recorded path proves the
		// request went out.
		await(() -> server.paths.contains("h5chlpics.do"));
	}

	@Test
	public void initAnswersServerGameUrlOrTheSettingWhenServerIsDown() throws Exception {
		init();
		assertEquals("onInitSuccess({'gameUrl':'" + server.url() + "game/?gameId=YOUR_APP_ID'})", js(activity));
		assertEquals(View.INVISIBLE, activity.mProgressBar.getVisibility());
		// With the server stopped, a new activity's init must fall back to YYH5SDKApp.gameUrl
		// instead of the server's answer.
		server.stop();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		call(offline, "init", "{}");
		awaitJs(offline, "onInitSuccess");
		assertEquals("onInitSuccess({'gameUrl':'" + YYH5SDKApp.gameUrl + "'})", js(offline));
	}

	@Test
	public void loginInitsFirstThenItsScreenLogsInAndThePageHearsIt() throws Exception {
		// Login before init first runs init, whose answer arrives; only the second login call
		// starts the SDK's login screen.
		call(activity, "login", "");
		awaitJs(activity, "onInitSuccess");
		call(activity, "login", "");
		// The screen is built from the intent the activity started, so the test can click its
		// quick-login layout, which registers a guest at the server.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
		Harness.view(screen, "yyml_login_quick_layout").performClick();
		awaitJs(activity, "onLoginSuccess");
		long uid = new AccountStore(activity).getLastLogin().uid;
		assertEquals("onLoginSuccess({'sid':'" + LoginManager.getSession().token + "','uid':'" + uid + "'})", js(activity));
		assertTrue(screen.isFinishing() && !activity.mFlashImg.isShown());
	}

	@Test
	public void logoutNeedsInitThenEndsSessionReloadsPortalAndShowsSplash() throws Exception {
		// Delivers a DwResult carrying an init failure message to the activity's private listener;
		// logout must then answer with the not-initialised toast.
		Field notifier = MainActivity.class.getDeclaredField("resultNotifier");
		notifier.setAccessible(true);
		((IResultListener) notifier.get(activity)).onResult(new DwResult(0, false, -1, "初始化失败"));
		call(activity, "logout", "");
		assertEquals("游戏没有初始化", ShadowToast.getTextOfLatestToast());
		init();
		// Sets up state that logout must undo: a token to clear, another page loaded and the
		// splash hidden.
		LoginManager.getSession().token = "t";
		activity.webView.loadUrl("about:blank");
		activity.mFlashImg.setVisibility(View.INVISIBLE);
		call(activity, "logout", "");
		assertEquals(null, LoginManager.getSession().token);
		assertEquals(PORTAL, shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(activity.mFlashImg.isShown());
	}

	@Test
	public void payNeedsInitAndAmountThenAnswersWhatBillingSays() throws Exception {
		// Before init, pay answers only with a toast and evaluates no JavaScript.
		call(activity, "pay", "{'amount':600}");
		assertEquals("游戏没有初始化", ShadowToast.getTextOfLatestToast());
		init();
		// A missing amount gives the parameter error toast. After that, BillingService's answer
		// decides the outcome: code 1 is its UNPAID value, and setPaid(true) turns the next order
		// into onPaySuccess.
		call(activity, "pay", "{'sdkOrderId':'o1'}");
		assertEquals("传入的订单参数有错误", ShadowToast.getTextOfLatestToast());
		call(activity, "pay", "{'sdkOrderId':'o1','amount':600}");
		assertEquals("onPayFailure({'code':1,'message':'支付未完成'})", js(activity));
		BillingService.setPaid(true);
		call(activity, "pay", "{'sdkOrderId':'o2','amount':600}");
		assertEquals("onPaySuccess()", js(activity));
	}

	@Test
	public void exitGameAndBackKeyAskAndOnlyConfirmFinishes() throws Exception {
		init();
		activity.onBackPressed();
		// The negative button dismisses the dialog; idling runs the click's posted work before the
		// check that the activity still lives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!activity.isFinishing());
		call(activity, "exitGame", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reportTurnsRoleDataIntoGameDataAtTheServer() throws Exception {
		init();
		// The activity maps roleid to roleId, rolename to roleName, gser to serverId and
		// actionvalue to level, and the action levelup becomes act ROLE_UPDATE.
		call(activity, "report", "{'roleid':'r1','rolename':'hero','gser':'s1','action':'levelup','actionvalue':'12'}");
		await(() -> server.reports.size() == 1);
		call(activity, "report", "{'roleid':'r1','action':'onscene','actionvalue':'firstscene'}");
		await(() -> server.reports.size() == 2);
		Map<String, String> levelUp = server.reports.get(0);
		assertEquals("r1 hero s1 ROLE_UPDATE 12", String.join(" ", levelUp.get("roleId"), levelUp.get("roleName"),
				levelUp.get("serverId"), levelUp.get("act"), levelUp.get("level")));
		// The onscene report becomes GAMEFIRST_SCENE and sends no level field, which Map.get
		// reports as null.
		assertEquals("GAMEFIRST_SCENE null", server.reports.get(1).get("act") + " " + server.reports.get(1).get("level"));
	}

	@Test
	public void lifecycleReachesSdkOnlyOnceInitialised() throws Exception {
		// A pause and resume before init must not reach the SDK, which the test checks through the
		// absence of DwSuperPlatform log lines.
		controller.pause().resume();
		assertTrue(ShadowLog.getLogsForTag("DwSuperPlatform").isEmpty());
		init();
		// After init, the permission result, pause, resume and destroy are expected in this order,
		// and stop is expected to leave no log line.
		activity.onRequestPermissionsResult(7, new String[0], new int[0]);
		controller.pause().resume().stop().destroy();
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DwSuperPlatform")) {
			calls.append(item.msg).append(';');
		}
		assertEquals("onRequestPermissionsResult 7;onPause;onResume;onDestroy;", calls.toString());
	}
}
