/*
 * Starts the app the way a launcher would and checks its Cordova web view: the first page it
 * loads, the assets that page needs, and how the web view client routes each kind of link.
 * ArticleViewTest also uses start and appView to reach the plugin manager.
 */
package com.melbevan.atfordnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebViewClient;

import java.util.Scanner;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FordNewsTest {

	/** Starts the app as the launcher does: the activity that the manifest gives MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	static Activity start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the launch intent's component, so the cast is unchecked.
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(main, launch).setup().get();
	}

	/** Cordova's web view, which CordovaActivity gives the id 100. */
	static CordovaWebView appView(Activity activity) {
		return activity.findViewById(100);
	}

	@Test
	public void startLoadsTheLaunchPageWithCordovaJs() throws Exception {
		Activity activity = start();
		assertTrue(activity instanceof FordNews);
		assertEquals("file:///android_asset/www/index.html", shadowOf(appView(activity)).getLastLoadedUrl());
		// The \A delimiter makes Scanner return the whole asset as one token.
		String page = new Scanner(activity.getAssets().open("www/index.html")).useDelimiter("\\A").next();
		assertTrue(page.contains("<script src=\"cordova.js\">"));
		// Opening the asset throws if it is missing, so this line alone asserts that cordova.js is
		// packaged.
		activity.getAssets().open("www/cordova.js").close();
	}

	@Test
	public void linksAreRouted() throws Exception {
		Activity activity = start();
		CordovaWebView view = appView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		ShadowActivity shadow = shadowOf(activity);

		// mailto links are caught and sent out as an email send intent inside a chooser.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:news@news.example"));
		Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"news@news.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A bare file root is consumed but starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(view, "file:///"));
		assertNull(shadow.getNextStartedActivity());

		assertArticle(shadow, client, view, "file:///TermsAndConditionsAndPrivacyPolicy.aspx",
				FordNews.BASEURL + "TermsAndConditionsAndPrivacyPolicy.aspx");
		// An http link is passed to the article screen unchanged.
		assertArticle(shadow, client, view, "http://m.news.example/news/cn/pages/Latest.aspx",
				"http://m.news.example/news/cn/pages/Latest.aspx");
	}

	private static void assertArticle(ShadowActivity shadow, WebViewClient client, CordovaWebView view, String link,
			String expected) {
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		Intent article = shadow.getNextStartedActivity();
		assertEquals(ArticleWebView.class.getName(), article.getComponent().getClassName());
		assertEquals(expected, article.getStringExtra("articleurl"));
		// Links opened from the app page carry pageStatus true, while the plugin in
		// ArticleViewTest sends false.
		assertTrue(article.getBooleanExtra("pageStatus", false));
	}
}
