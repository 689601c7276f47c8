/*
 * Drives the ArticleView Cordova plugin through the app's real web view and checks the intent it
 * starts for ArticleWebView. It then builds that screen from the same intent twice, to show that
 * the plugin's callback gets exactly one result across two closes.
 */
package com.melbevan.atfordnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArticleViewTest {
	@Test
	public void launchArticleViewOpensTheScreenAndCallsBackOnceWhenItCloses() throws Exception {
		Activity app = FordNewsTest.start();
		CordovaWebView view = FordNewsTest.appView(app);
		CordovaPlugin plugin = view.pluginManager.getPlugin("ArticleView");
		// Results are kept in order so the test can count how many times the plugin answered.
		final List<String> results = new ArrayList<String>();
		CallbackContext callback = new CallbackContext("ArticleView1", view) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result.getStrMessage());
			}
		};

		assertTrue(plugin.execute("launchArticleView", new JSONArray().put(ArticleWebViewTest.ARTICLE).put(false).put("Story"), callback));
		// Runs whatever was posted to the main thread before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticleWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals(ArticleWebViewTest.ARTICLE, intent.getStringExtra("articleurl"));
		assertFalse(intent.getBooleanExtra("articleSocialFlag", true));
		assertEquals("Story", intent.getStringExtra("articleTitle"));
		assertFalse(intent.getBooleanExtra("pageStatus", true));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		Activity screen = Robolectric.buildActivity(ArticleWebView.class, intent).setup().get();
		screen.findViewById(R.id.homebutton).performClick();
		ShadowLooper.idleMainLooper();
		// Leaving through the home button delivers one "success" message.
		assertEquals(List.of("success"), results);

		screen = Robolectric.buildActivity(ArticleWebView.class, intent).setup().get();
		screen.onBackPressed();
		ShadowLooper.idleMainLooper();
		// A second screen closed with back adds nothing, so the count stays at one.
		assertEquals(1, results.size());

		// The plugin turns this action down by returning false.
		assertFalse(plugin.execute("closeArticleView", new JSONArray(), callback));
	}
}
