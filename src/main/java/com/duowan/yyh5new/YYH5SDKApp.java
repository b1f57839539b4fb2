/*
 * Application class whose public static fields hold the app id, orientation, fallback game address
 * and login server address, read directly across the SDK. Request paths are appended to
 * LOGIN_SERVER with no separator, so it must end with a slash, as in LOGIN_SERVER + "sendSms.do".
 */
package com.duowan.yyh5new;

import android.app.Application;

public class YYH5SDKApp extends Application {

	/**
	 * Separate from the appid that LoginManager.init receives and sends with each request.
	 */
	public static String APPID = "YOUR_APP_ID";

	/** 屏幕方向：1竖屏，其他横屏 */
	public static int ORIENTATION = 1;

	/** 服务器取不到游戏地址时使用的地址 */
	public static String gameUrl = "http://portal.example/games/play/?appId=YOUR_APP_ID";

	/** 登录服务器地址，h5chlpics.do 与 SDK 的请求都由它拼成 */
	public static String LOGIN_SERVER = "https://login.example/";
}
