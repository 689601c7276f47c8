/*
 * Checks the ArticleWebView screen on its own, opening it with the same four extras the plugin
 * sends and inspecting its web view, buttons, dialogs and outgoing intents. Tests get the screen's
 * WebViewClient through its Robolectric shadow and call its callbacks directly, so page loads and
 * errors are simulated without a network. Whether a loading dialog appears depends on a static
 * flag in ArticleView, which tests set before opening a screen. Close events are counted in the
 * broadcasts field.
 */
package com.melbevan.atfordnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArticleWebViewTest {
	/**
	 * Mobile article link in the form the screen is opened with; the article page name sits in its
	 * query.
	 */
	static final String ARTICLE = "http://m.news.example/news/cn/pages/A.aspx?article=Story.aspx&MobileApp=1";

	/**
	 * Raised by each receiver registered through listen. JUnit makes a new test instance for each
	 * test, so it starts at zero every time.
	 */
	private int broadcasts;

	/** Opens the screen with the extras that ArticleView puts in its intent. */
	private ArticleWebView open(boolean social, boolean pageStatus) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleWebView.class)
				.putExtra("articleurl", ARTICLE).putExtra("articleSocialFlag", social)
				.putExtra("articleTitle", "Story").putExtra("pageStatus", pageStatus);
		return Robolectric.buildActivity(ArticleWebView.class, intent).setup().get();
	}

	private static WebView web(ArticleWebView screen) {
		return screen.findViewById(R.id.webView);
	}

	private static WebViewClient client(ArticleWebView screen) {
		return shadowOf(web(screen)).getWebViewClient();
	}

	/** Counts the close broadcasts as ArticleView receives them, with the C2D_MESSAGE permission. */
	private void listen() {
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts++;
			}
		}, new IntentFilter("com.melbevan.receiver"), Manifest.permission.C2D_MESSAGE, null);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Drains the main looper so work queued by the click has run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensArticleWithLoadingDialogAndSendsLinksOut() {
		ArticleView.setShowLoadingDialog(true);
		ArticleWebView screen = open(true, false);
		assertEquals(ARTICLE, shadowOf(web(screen)).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(R.id.progres));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sharebutton).getVisibility());

		// Finishing the page is what hides the loading dialog.
		client(screen).onPageFinished(web(screen), ARTICLE);
		assertFalse(loading.isShowing());

		// Returning true means the screen handled the link itself: it starts an outside viewer in
		// a new task instead of loading the link.
		assertTrue(client(screen).shouldOverrideUrlLoading(web(screen), "http://elsewhere.example/"));
		Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://elsewhere.example/", out.getDataString());
		assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void flagsHideShareAndPageStatusShowsBack() {
		ArticleView.setShowLoadingDialog(false);
		ArticleWebView unsocial = open(false, false);
		// With the flag off no dialog is ever created, so the latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, unsocial.findViewById(R.id.sharebutton).getVisibility());
		ImageView home = unsocial.findViewById(R.id.homebutton);
		assertEquals(R.drawable.home, shadowOf(home.getDrawable()).getCreatedFromResId());

		// pageStatus true hides share even when the social flag is set, and it swaps the home icon
		// for the back icon.
		ArticleWebView fromPage = open(true, true);
		assertEquals(View.GONE, fromPage.findViewById(R.id.sharebutton).getVisibility());
		home = fromPage.findViewById(R.id.homebutton);
		assertEquals(R.drawable.back, shadowOf(home.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareSendsTitleAndDesktopUrl() {
		ArticleWebView screen = open(true, false);
		// Worked example: the host loses its "m." prefix, A.aspx?article=Story.aspx becomes the
		// page Story.aspx, and MobileApp=1 is sent as MobileAPP=1.
		assertShared(screen, ARTICLE, "http://news.example/news/cn/pages/Story.aspx?MobileAPP=1");
		// The folder path is lower-cased but the page name keeps its case, and its space is
		// encoded as %20.
		assertShared(screen, "http://m.news.example/Deutsch/Seiten/A.aspx?article=Neue Werke.aspx&MobileApp=1",
				"http://news.example/deutsch/seiten/Neue%20Werke.aspx?MobileAPP=1");
		// With a PlantName parameter the page goes under news/plants/pages, PlantName is kept, and
		// the MobileApp value 2 carries over.
		assertShared(screen, "http://m.news.example/P.aspx?PlantName=Koeln&article=Plant.aspx&MobileApp=2",
				"http://news.example/news/plants/pages/Plant.aspx?PlantName=Koeln&MobileAPP=2");
	}

	private static void assertShared(ArticleWebView screen, String url, String desktop) {
		Bundle bundle = new Bundle();
		bundle.putString("articleurl", url);
		bundle.putString("articleTitle", "Story");
		// A fresh bundle lets each case reuse one screen; the share button then uses the new URL
		// and title.
		screen.setWebView(bundle);
		screen.findViewById(R.id.sharebutton).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share is wrapped in a chooser, so the send intent is read from its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Story", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the title, a blank line, then the desktop link.
		assertEquals("Story\n\n" + desktop, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void homeBackAndCancellingTheDialogBroadcastAndFinish() {
		listen();
		ArticleWebView screen = open(true, false);
		screen.findViewById(R.id.homebutton).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		// Each way of leaving both finishes the screen and sends one close broadcast, so the count
		// rises by one per exit.
		assertEquals(1, broadcasts);

		screen = open(true, false);
		screen.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(2, broadcasts);

		// The flag is set only for this third screen, so that a loading dialog exists to be
		// cancelled.
		ArticleView.setShowLoadingDialog(true);
		screen = open(true, false);
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(3, broadcasts);
	}

	@Test
	public void failureAlertOnlyBeforeTheFirstPageFinishes() {
		listen();
		ArticleWebView screen = open(true, false);
		// An error that arrives before the page has finished brings up an alert; its positive
		// button finishes the screen and broadcasts once.
		client(screen).onReceivedError(web(screen), WebViewClient.ERROR_HOST_LOOKUP, "unreachable", ARTICLE);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Server Problem", shadowOf(alert).getTitle().toString());
		click(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(1, broadcasts);

		// Clears the recorded alert, so the null check below passes only if no new alert is made.
		ShadowAlertDialog.reset();
		screen = open(true, false);
		client(screen).onPageFinished(web(screen), ARTICLE);
		client(screen).onReceivedError(web(screen), WebViewClient.ERROR_HOST_LOOKUP, "unreachable", ARTICLE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void showAlertReadsOrIgnoresThePushedArticle() {
		ArticleWebView screen = open(true, false);
		Bundle push = new Bundle();
		push.putString("message", "New story");
		push.putString("articleurl", "http://m.news.example/news/cn/pages/B.aspx?article=Pushed.aspx&MobileApp=1");

		screen.ShowAlert(push);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New story", shadowOf(alert).getMessage().toString());
		// The negative button only dismisses the alert, and the web view still holds the original
		// article.
		click(alert, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(alert.isShowing());
		assertEquals(ARTICLE, shadowOf(web(screen)).getLastLoadedUrl());

		screen.ShowAlert(push);
		// The positive button loads the pushed articleurl into the same web view.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(push.getString("articleurl"), shadowOf(web(screen)).getLastLoadedUrl());
	}
}
