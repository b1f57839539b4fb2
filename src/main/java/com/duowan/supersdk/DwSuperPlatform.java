/*
 * Static front end for a game: calls start login, logout, payment and exit, and every outcome
 * reaches the one listener stored by init as a DwResult. Login is asynchronous. login only opens
 * SdkActivity, and the result comes back later through onLoginResult, called by LoginManager. init
 * must run first, because it stores the listener and gives LoginManager the application context it
 * needs.
 */
package com.duowan.supersdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.result.SdkLoginResult;
import com.yy.yyplaysdk.LoginManager;
import com.yy.yyplaysdk.SdkActivity;

import stub.BillingService;

/**
 * 游戏 SDK 的入口，结果都经 IResultListener 回调：0初始化，1登录，2注销，3支付，4退出
 */
public class DwSuperPlatform {

	private static final String TAG = "DwSuperPlatform";
	/**
	 * Null until init, so notifyResult drops any result reported before then.
	 */
	private static IResultListener resultListener;

	public static void init(Activity activity, SdkInitInfo initInfo, IResultListener listener) {
		// Stored before the success result below, so that result reaches the caller.
		resultListener = listener;
		LoginManager.init(activity.getApplicationContext(), initInfo.appid);
		notifyResult(new DwResult(0, true, 0, "初始化成功"));
	}

	/**
	 * 打开 SDK 的登录界面，登录结束时由 LoginManager 回调 onLoginResult
	 */
	public static void login(Activity activity) {
		activity.startActivity(new Intent(activity, SdkActivity.class));
	}

	public static void onLoginResult(SdkLoginResult result) {
		notifyResult(result);
	}

	public static void logout(Activity activity) {
		LoginManager.getInstance().logout();
		notifyResult(new DwResult(2, true, 0, "注销成功"));
	}

	public static void pay(Activity activity, SdkPayOrder order) {
		// code is the raw billing result. The order counts as paid only when code equals
		// BillingService.PAID, and the raw code is kept in the result either way.
		int code = BillingService.pay(order.orderId, order.amount);
		boolean paid = code == BillingService.PAID;
		notifyResult(new DwResult(3, paid, code, paid ? "支付成功" : "支付未完成"));
	}

	public static void exitGame(Activity activity) {
		// Always reports success with a fixed code; nothing is shut down here.
		notifyResult(new DwResult(4, true, 201, "确认退出"));
	}

	public static void reportGameData(Activity activity, SdkGameDataInfo info) {
		LoginManager.getInstance().reportGameData(info);
	}

	/**
	 * This hook and the other lifecycle hooks below only log.
	 */
	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult " + requestCode);
	}

	private static void notifyResult(DwResult result) {
		if (resultListener != null) {
			resultListener.onResult(result);
		}
	}
}
