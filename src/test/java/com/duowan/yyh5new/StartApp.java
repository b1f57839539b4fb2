/*
 * Prints what a freshly set-up MainActivity shows (splash visibility, progress and loaded URL),
 * then waits until the game-URL request reaches LoginServer before stopping the server.
 */
package com.duowan.yyh5new;

import static org.robolectric.Shadows.shadowOf;

import com.yy.yyplaysdk.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.LoginServer;

/**
 * Starts the app in Robolectric, its host here, against the login server stand-in:
 * mvn -B test -Dtest=StartApp (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		LoginServer server = Harness.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity started, splash shown: " + activity.mFlashImg.isShown()
				+ ", progress: " + activity.mProgressBar.getProgress() + "/" + activity.mProgressBar.getMax());
		System.out.println("web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
		// Without this wait the server could stop before the activity's asynchronous request
		// arrives; await also drains the main looper meanwhile.
		Harness.await(() -> server.paths.contains("h5chlpics.do"));
		server.stop();
	}
}
