/*
 * Runs an H5 game inside an H5WebView and bridges the page's JavaScript calls (init, login,
 * logout, pay, exitGame, report) to DwSuperPlatform, sending each SDK outcome back through
 * sendCallbackInfo as a small single-quoted payload. onCreate registers every bridge handler,
 * starts a fake progress timer over a splash image, prefetches the game URL and loads the portal
 * page. The page's init call starts SDK init, and its result (category 0) stops the progress bar
 * and, on success, hands the page the URL resolved by getGameUrl. The static hasGameInit flag, set
 * from SDK results, gates logout, pay and lifecycle forwarding, while mUrl caches the resolved URL
 * for later calls.
 */
package com.duowan.yyh5new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.yyh5new.jsbrige.BridgeHandler;
import com.duowan.yyh5new.jsbrige.H5WebView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final String JS_EXIT_GAME_FUNCTION = "exitGame";
	private static final String JS_INIT_FUNCTION = "init";
	private static final String JS_LOGIN_FUNCTION = "login";
	private static final String JS_LOGOUT_FUNCTION = "logout";
	private static final String JS_PAY_FUNCTION = "pay";
	private static final String JS_REPORT_FUNCTION = "report";
	/**
	 * Static, so it outlives this activity instance within the process; a recreated activity then
	 * skips SDK init in doInit and only resends the URL.
	 */
	private static AtomicBoolean hasGameInit = new AtomicBoolean(false);
	/**
	 * Templates for String.format; they use single quotes, so the payloads are not strict JSON.
	 */
	private static String S_FORMAT_FAIL = "{'code':%d,'message':'%s'}";
	private static String S_FORMAT_INIT_SUC = "{'gameUrl':'%s'}";
	private static String S_FORMAT_LOGIN_SUC = "{'sid':'%s','uid':'%s'}";
	private static String S_FORMAT_PAY_SUC = "{}";

	private final String TAG = "MainActivty";
	H5WebView webView;
	ProgressBar mProgressBar;
	ImageView mFlashImg;
	TextView mTxtLoading;
	Timer timer = new Timer();
	/**
	 * Advanced by the timer in steps of 2 toward max; finishProgress jumps it straight to max.
	 */
	int mProgress = 0;
	private int max = 1000;
	/**
	 * Cache for getGameUrl; once non-empty, later calls return it with no network request.
	 */
	private String mUrl = null;

	/**
	 * 是否是测试模式，true代表本地测试模式，false线上模式
	 */
	private boolean isTestMode = false;

	/**
	 * SDK结果回调：0初始化，1登录，2注销，3支付，4退出
	 */
	private IResultListener resultNotifier = new IResultListener() {
		@Override
		public void onResult(DwResult result) {
			switch (result.category) {
				// Init outcome: the flag takes the success value, so a failed init keeps logout
				// and pay blocked; the splash animation and progress bar are finished either way
				// before the page hears the result.
				case 0: {
					hasGameInit.getAndSet(result.success);
					if (mFlashImg.getAnimation() != null) {
						mFlashImg.clearAnimation();
					}
					finishProgress();
					if (result.success) {
						getGameUrl(gameUrlCallback);
						break;
					}
					webView.sendCallbackInfo("onInitFailure",
							String.format(S_FORMAT_FAIL, result.code, result.reason));
					break;
				}
				case 1: {
					// Any login result, success or failure, sets the flag true.
					hasGameInit.getAndSet(true);
					SdkLoginResult loginResult = (SdkLoginResult) result;
					if (loginResult.success) {
						dismissFlashView();
						finishProgress();
						// For example sessionId "s1" and account "a1" give
						// {'sid':'s1','uid':'a1'}.
						webView.sendCallbackInfo("onLoginSuccess",
								String.format(S_FORMAT_LOGIN_SUC, loginResult.sessionId, loginResult.account));
						break;
					}
					webView.sendCallbackInfo("onLoginFailure",
							String.format(S_FORMAT_FAIL, result.code, result.reason));
					break;
				}
				case 2:
					// Logout reloads the portal page and shows the splash again; this is posted to
					// the UI thread because WebView and view calls must run there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(get11WanGameUrl());
							mFlashImg.setVisibility(View.VISIBLE);
						}
					});
					break;
				case 3: {
					if (result.success) {
						// Success sends an empty payload; failure sends the code and reason.
						webView.sendCallbackInfo("onPaySuccess", "");
						break;
					}
					Log.e("PayLog", "zhifu :" + String.format(S_FORMAT_FAIL, result.code, result.reason));
					webView.sendCallbackInfo("onPayFailure",
							String.format(S_FORMAT_FAIL, result.code, result.reason));
					break;
				}
				case 4:
					if (result.success) {
						// Code 201 asks the user to confirm before finishing, 202 finishes at
						// once, and any other code does nothing.
						if (result.code == 201) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage("确认退出吗？");
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MainActivity.this.finish();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
							break;
						}
						if (result.code == 202) {
							MainActivity.this.finish();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Tells the page the game URL; e.g. url "u" gives {'gameUrl':'u'}. When the URL had to be
	 * fetched, this runs on the OkHttp callback thread rather than the UI thread.
	 */
	private ICallBack gameUrlCallback = new ICallBack() {
		@Override
		public void callback(String url) {
			webView.sendCallbackInfo("onInitSuccess", String.format(S_FORMAT_INIT_SUC, url));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		webView = findViewById(R.id.webView);
		mProgressBar = findViewById(R.id.probar_download);
		mFlashImg = findViewById(R.id.flash_img);
		mTxtLoading = findViewById(R.id.probar_loading);

		try {
			// An OutOfMemoryError while decoding is swallowed so the activity still starts; the
			// splash then simply has no image.
			Bitmap bitmap = Utils.getDecodeBitmap(this, R.drawable.game_flash);
			mFlashImg.setImageBitmap(bitmap);

		} catch (OutOfMemoryError e) {
		}

		registerInitHandler();
		mProgressBar.setMax(max);
		mProgressBar.setProgress(mProgress);
		// Adds 2 every 20 ms but stops at max - 2 (998), so the bar never looks full until
		// finishProgress; from 0 it reaches 998 after 499 ticks, about 10 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mProgress >= max - 2) {
					mProgress = max - 2;
				} else {
					mProgress = mProgress + 2;
				}
				mProgressBar.setProgress(mProgress);
			}
		}, 0, 20);

		registerLoginHandler();
		registerLogoutHandler();
		registerPayHandler();
		registerExitGameHandler();
		registerReportHandler();

		// Test mode loads a test page and hides the splash and progress at once, and leaves
		// orientation unset.
		if (isTestMode) {  //本地测试

			webView.loadUrl("http://portal.example/s/h5_sdk_test/?appId=YOUR_APP_ID&channel=CPS_11WAN");
			dismissFlashView();
			finishProgress();
		} else {    //线上
			String url = get11WanGameUrl();
			// A null callback only fills the mUrl cache so the later init result can answer
			// without waiting.
			getGameUrl(null);//预取游戏地址并缓存
			webView.loadUrl(url);

			// ORIENTATION 1 means portrait; every other value gives landscape.
			if (YYH5SDKApp.ORIENTATION == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

	}

	private String get11WanGameUrl() {

		return String.format("http://portal.example/games/?appId=%s&channel=YY", YYH5SDKApp.APPID);
	}

	/**
	 * Returns the cached URL if present; otherwise POSTs gameId and platform=H5 and takes
	 * data.gameUrl from the reply, falling back to YYH5SDKApp.gameUrl on network failure, bad JSON
	 * or an empty value. The callback fires exactly once per call, on either path. Two calls made
	 * before the first reply both send a request.
	 */
	private void getGameUrl(final ICallBack iCallBack) {
		if (!TextUtils.isEmpty(mUrl)) {
			if (iCallBack != null) {
				iCallBack.callback(mUrl);
			}
			return;
		}

		OkHttpClient client = new OkHttpClient();

		RequestBody formBody = new FormBody.Builder()
				.add("gameId", YYH5SDKApp.APPID)
				.add("platform", "H5")
				.build();
		Request request = new Request.Builder()
				.url(YYH5SDKApp.LOGIN_SERVER + "h5chlpics.do")
				.post(formBody)
				.build();

		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mUrl = YYH5SDKApp.gameUrl;
				if (iCallBack != null) {
					iCallBack.callback(mUrl);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				try {
					JSONObject json = new JSONObject(responseStr);
					// getJSONObject throws when "data" is missing, which lands in the catch block
					// and its fallback URL.
					if (json.getJSONObject("data") != null) {
						JSONObject gameData = json.getJSONObject("data");

						if (gameData != null && !gameData.isNull("gameUrl")) {
							mUrl = gameData.getString("gameUrl");
						}
					}
					if (TextUtils.isEmpty(mUrl)) {
						mUrl = YYH5SDKApp.gameUrl;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mUrl = YYH5SDKApp.gameUrl;
				}
				if (iCallBack != null) {
					iCallBack.callback(mUrl);
				}

			}

		});


	}

	private void dismissFlashView() {
		mFlashImg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Timer.cancel is final, so the bar never animates again in this instance; calling this twice
	 * is harmless.
	 */
	private void finishProgress() {

		mProgressBar.setProgress(max);
		mProgressBar.setVisibility(View.INVISIBLE);
		timer.cancel();
		mTxtLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * 注册Init回调
	 */
	private void registerInitHandler() {

		webView.registerHandler(JS_INIT_FUNCTION, new BridgeHandler() {

			@Override
			public void handler(String name, String data) {
				doInit(data);
			}

		});
	}

	/**
	 * 注册login回调
	 */
	private void registerLoginHandler() {

		webView.registerHandler(JS_LOGIN_FUNCTION, new BridgeHandler() {

			@Override
			public void handler(String name, String data) {
				doLogin();
			}

		});
	}

	/**
	 * 注册logout回调
	 */
	private void registerLogoutHandler() {
		webView.registerHandler(JS_LOGOUT_FUNCTION, new BridgeHandler() {

			@Override
			public void handler(String name, String data) {
				// Until the flag is set, logout and pay only show a toast and never reach the SDK.
				if (!hasGameInit.get()) {
					Toast.makeText(MainActivity.this, "游戏没有初始化", Toast.LENGTH_SHORT).show();
				} else {
					doLogout();
				}
			}

		});
	}

	/**
	 * 注册支付回调
	 */
	private void registerPayHandler() {
		webView.registerHandler(JS_PAY_FUNCTION, new BridgeHandler() {

			@Override
			public void handler(String name, String data) {
				if (!hasGameInit.get()) {
					Toast.makeText(MainActivity.this, "游戏没有初始化", Toast.LENGTH_SHORT).show();
				} else {
					SdkPayOrder order = transOrder(data);
					if (order == null) {
						Toast.makeText(MainActivity.this, "传入的订单参数有错误", Toast.LENGTH_SHORT).show();
						return;
					}
					doPay(order);
				}
			}

		});
	}

	/**
	 * 返回订单数据
	 */
	private SdkPayOrder transOrder(String jsonStr) {
		// Fills an SdkPayOrder from the page's JSON. amount is read with getLong, so a missing or
		// non-numeric amount, like malformed JSON, yields null and the caller shows an error
		// toast. Other fields use optString and default to "". For example {"amount":600} gives
		// itemId "1", all other strings empty and amount 600.
		SdkPayOrder order = new SdkPayOrder();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject != null) {
				String serverId = jsonObject.optString("serverId");
				String roleId = jsonObject.optString("roleId");
				String sdkOrderId = jsonObject.optString("sdkOrderId");
				long amount = jsonObject.getLong("amount");
				String prodId = jsonObject.optString("prodId");
				String prodName = jsonObject.optString("prodName");
				String prodDesc = jsonObject.optString("prodDesc");
				String gameName = jsonObject.optString("gameName");
				String extData = jsonObject.optString("extData");
				if(TextUtils.isEmpty(prodId)){
					prodId = "1";
				}
				order.itemId = prodId;
				order.itemName = prodName;
				order.orderId = sdkOrderId;
				order.roleId = roleId;
				order.serverId = serverId;
				order.remark = extData;
				order.amount = amount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return order;
	}

	/**
	 * 注册退出游戏回调
	 */
	private void registerExitGameHandler() {
		webView.registerHandler(JS_EXIT_GAME_FUNCTION, new BridgeHandler() {

			@Override
			public void handler(String name, String data) {
				doExit();
			}

		});
	}

	/**
	 * 注册上报角色数据
	 **/
	private void registerReportHandler() {
		webView.registerHandler(JS_REPORT_FUNCTION, new BridgeHandler() {

			@Override
			public void handler(final String name, final String data) {
				// Parsing and reporting run on a new thread; a null parse result is skipped and
				// nothing is reported.
				new Thread(new Runnable() {
					@Override
					public void run() {
						JsReportEntity reportEntity = new Gson().fromJson(data, JsReportEntity.class);
						if (reportEntity != null) {
							report(tranReportGameData(reportEntity));
							Log.d(TAG, data);
						}
					}
				}).start();
			}

		});
	}

	/**
	 * Maps the page's action strings case-insensitively to SDK acts: onscene with createrolescene
	 * or firstscene, access, creterole as spelled here, and levelup, which also copies actionvalue
	 * as the level. For example action "LevelUp" with actionvalue "30" gives ROLE_UPDATE and
	 * mLevel "30". Any other action, or onscene with another value, leaves mAct unset.
	 */
	private SdkGameDataInfo tranReportGameData(JsReportEntity reportEntity) {
		SdkGameDataInfo dataInfo = new SdkGameDataInfo();
		dataInfo.mRoleId = reportEntity.getRoleid();
		dataInfo.mRoleName = reportEntity.getRolename();
		dataInfo.mServerId = reportEntity.getGser();
		String action = reportEntity.getAction();
		if ("onscene".equalsIgnoreCase(action)) {
			String actionValue = reportEntity.getActionvalue();
			if ("createrolescene".equalsIgnoreCase(actionValue)) {//创角界面
				dataInfo.mAct = SdkGameDataInfo.GameDataAct.CREATEROLE_SCENE;
			} else if ("firstscene".equalsIgnoreCase(actionValue)) {//进入游戏主界面
				dataInfo.mAct = SdkGameDataInfo.GameDataAct.GAMEFIRST_SCENE;
			}
		} else if ("access".equalsIgnoreCase(action)) { //登录游戏区服
			dataInfo.mAct = SdkGameDataInfo.GameDataAct.ENTRY_SERVER;
		} else if ("creterole".equalsIgnoreCase(action)) {//创建角色
			dataInfo.mAct = SdkGameDataInfo.GameDataAct.CREATE_ROLE;
		} else if ("levelup".equalsIgnoreCase(action)) {//角色升级
			dataInfo.mAct = SdkGameDataInfo.GameDataAct.ROLE_UPDATE;
			dataInfo.mLevel = reportEntity.getActionvalue();
		}
		Log.e(TAG, dataInfo.toString());
		return dataInfo;
	}

	/**
	 * When init already succeeded, it only finishes the progress bar and resends the URL; the data
	 * argument is never read.
	 */
	private void doInit(String data) {
		if (hasGameInit.get()) {
			finishProgress();

			getGameUrl(gameUrlCallback);
		} else {
			SdkInitInfo initInfo = new SdkInitInfo();
			initInfo.appid = YYH5SDKApp.APPID;
			initInfo.debug = false;
			initInfo.oritentation = YYH5SDKApp.ORIENTATION;
			DwSuperPlatform.init(this, initInfo, resultNotifier);
		}
	}

	/**
	 * Before init, a login call starts init instead, and the login itself is not repeated once
	 * init completes.
	 */
	private void doLogin() {
		if (!hasGameInit.get()) {
			doInit("");
		} else {
			DwSuperPlatform.login(this);
		}
	}

	private void doLogout() {
		DwSuperPlatform.logout(this);
	}

	private void doPay(SdkPayOrder order) {
		DwSuperPlatform.pay(this, order);
	}

	private void doExit() {
		DwSuperPlatform.exitGame(this);
	}

	private void report(SdkGameDataInfo info) {
		DwSuperPlatform.reportGameData(this, info);
	}


	@Override
	protected void onPause() {
		// SDK lifecycle calls are forwarded only after init has succeeded.
		webView.onPause();
		super.onPause();
		if (hasGameInit.get()) {
			DwSuperPlatform.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
		if (hasGameInit.get()) {
			DwSuperPlatform.onResume(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the progress task so it no longer updates the bar after the activity is gone.
		timer.cancel();
		super.onDestroy();
		if (hasGameInit.get()) {
			DwSuperPlatform.onDestroy(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back press goes to the SDK exit flow, and its category 4 result decides whether to
		// confirm or finish.
		DwSuperPlatform.exitGame(this);
	}

	/**
	 * Confirms exit and, unlike the category 4 dialog, also kills the process after finishing.
	 */
	private void exitGameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.this.finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the permission result to the SDK and does not call super.
		DwSuperPlatform.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
