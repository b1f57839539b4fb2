/*
 * WebView that enables JavaScript and exposes a bridge object. Page calls are routed to handlers
 * looked up by name, and results go back by evaluating a script. Both directions move to the main
 * thread: page calls arrive on a JavaScript thread, and evaluateJavascript has to run on the UI
 * thread.
 */
package com.duowan.yyh5new.jsbrige;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏页面的 WebView：页面以 window.yyh5.callHandler(name, data) 调用注册的处理者，
 * 应用以 sendCallbackInfo 调用页面的 js 函数
 */
public class H5WebView extends WebView {

	public static final String BRIDGE_NAME = "yyh5";
	/**
	 * Maps a name to its handler; a second registration under the same name replaces the first.
	 */
	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public H5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	public void sendCallbackInfo(final String function, final String data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// data is spliced in as raw script, so it must already be a valid expression. For
				// example, function "onPay" with data {"ok":1} runs onPay({"ok":1}), and plain
				// text must arrive already quoted.
				evaluateJavascript(function + "(" + data + ")", null);
			}
		});
	}

	public class JsBridge {

		/**
		 * js 线程调用，处理者在 UI 线程执行
		 */
		@JavascriptInterface
		public void callHandler(final String name, final String data) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The lookup happens on the main thread when the runnable runs, so a handler
					// registered after the call was posted is still found. Unknown names are
					// ignored.
					BridgeHandler handler = handlers.get(name);
					if (handler != null) {
						handler.handler(name, data);
					}
				}
			});
		}
	}
}
