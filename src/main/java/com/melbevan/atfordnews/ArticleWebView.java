/*
 * Shows one article in a WebView with home and share buttons. onCreate wires the buttons and a
 * WebView client, shows the loading dialog if ArticleView's static flag allows, clears that flag,
 * then calls setWebView, which reads the intent extras, hides buttons as they direct and starts
 * the load. urlRequestPending, set by setWebView and cleared in onPageFinished, limits the error
 * alert to loads still in progress. The static webview and _context fields hold the latest
 * instance across screens.
 */
package com.melbevan.atfordnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Full-screen web view for one article, with home and share buttons; every way out broadcasts
 * "com.melbevan.receiver" so ArticleView can report completion.
 */
public class ArticleWebView extends Activity {  
        public static final int DIALOG_LOADING = 1;
		private static final String TAG = "FordNews";   

        /**
         * Set to the latest created instance; ShowAlert posts its dialog to this activity's UI
         * thread.
         */
        public static Activity _context;
		private static WebView webview;
		private ImageView shareButton;
		private ImageView homeButton;
		public static String baseURL = "http://news.example/";
		private String articleUrl = null;
		private String articleTitle = null;
		private boolean articleSocialFlag;
		private boolean pageState = false;
		
        @SuppressLint("SetJavaScriptEnabled")  
        @Override  
        public void onCreate(Bundle savedInstanceState)  
        {  
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.articleview);
                _context = this;
                shareButton = findViewById(R.id.sharebutton);
                homeButton = findViewById(R.id.homebutton);
                Bundle bundle = getIntent().getExtras();
                homeButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// setPackage keeps the broadcast inside this app, and only receivers
						// holding C2D_MESSAGE get it; ArticleView's receiver then answers its
						// JavaScript call.
						sendBroadcast(new Intent("com.melbevan.receiver").setPackage(getPackageName()), Manifest.permission.C2D_MESSAGE);	
						webview = null; 
						finish();	
					}
				});
                shareButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent i = new Intent(android.content.Intent.ACTION_SEND); 
					    i.setType("text/plain"); 
					    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					    i.putExtra(Intent.EXTRA_SUBJECT, articleTitle); 
					    // The shared text is the title, a blank line, then the URL rebuilt by
					    // getDesktopUrl with spaces encoded as %20.
					    i.putExtra(Intent.EXTRA_TEXT,articleTitle + "\n\n" + getDesktopUrl(articleUrl).replaceAll(" ", "%20")); 
					    startActivity(Intent.createChooser(i, "Share link!"));
					}
				});
     				                
                webview = findViewById(R.id.webView);
                WebSettings webSettings = webview.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.getSettings().setUseWideViewPort(true);
                webview.setWebChromeClient(new WebChromeClient());
                final AlertDialog failAlert = new AlertDialog.Builder(this).create();
                webview.setWebViewClient(new WebViewClient() {
					// Each link followed inside the page opens in an external app via ACTION_VIEW,
					// and returning true stops the WebView from navigating itself. NEW_TASK is
					// needed because the start goes through the application context.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(TAG, "Processing webview url click...");
						Intent intent = new Intent(Intent.ACTION_VIEW);
	                	intent.setData(Uri.parse(url));
	                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						Log.i(TAG, "Finished loading URL: " +url);
						try {
							// Throws if the dialog was never shown, which happens when the loading-dialog
							// flag was already false; the exception is swallowed.
							dismissDialog(DIALOG_LOADING);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cleared after each finished page, so errors reported afterwards no
						// longer raise the alert.
						urlRequestPending = false;
					}

					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) 
					{
						// failAlert is created once in onCreate and reused, so a second error
						// while pending reconfigures and shows the same dialog.
						if(urlRequestPending)
						{
							Log.e(TAG, "Error: " + description);
							failAlert.setTitle("Server Problem");
							failAlert.setMessage("Failed to load the page. Please try again.");
							failAlert.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendBroadcast(new Intent("com.melbevan.receiver").setPackage(getPackageName()), Manifest.permission.C2D_MESSAGE);
							    	webview = null;
									finish();
								}
							});
							failAlert.show();
						}
					}
				});
                // Shown before setWebView starts the load so onPageFinished has a dialog to
                // dismiss.
                if(ArticleView.isShowLoadingDialog()){
                	showDialog(DIALOG_LOADING);
                }
                // Cleared unconditionally, so later screens stay without the dialog until
                // ArticleView sets the flag again.
                ArticleView.setShowLoadingDialog(false);
                setWebView(bundle);
        }
        
        @Override
        public void onBackPressed() {
        	sendBroadcast(new Intent("com.melbevan.receiver").setPackage(getPackageName()), Manifest.permission.C2D_MESSAGE);
        	webview = null;
        	finish();
        }
        
        private boolean urlRequestPending = false;
        

		/**
		 * Cancelling the loading dialog with back closes the whole activity, and like the other
		 * exits it sends the close broadcast.
		 */
		protected Dialog onCreateDialog(int id) {
        	Dialog dialog = null;
            switch(id) {
                // Only DIALOG_LOADING builds a dialog; other ids fall through and return null.
                case DIALOG_LOADING:
                    dialog = new Dialog(this, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_progress_dialog);
                    dialog.setCancelable(true);
            		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            		    public void onCancel(DialogInterface dialog) {
            		    	sendBroadcast(new Intent("com.melbevan.receiver").setPackage(getPackageName()), Manifest.permission.C2D_MESSAGE);
            		    	finish();
            			}
            		});
                    break;
            }
            return dialog;
        }
        
        /**
         * Rebuilds the article's web URL from the mobile URL's query parts, choosing a path by
         * whether the URL contains "/Deutsch/Seiten" (checked first, case-sensitive) or
         * "PlantName". The appended "$$" makes each "(.*?)$$" pattern run to the end of the input,
         * and the literal "$$" it picks up is then removed. Example:
         * "…/Deutsch/Seiten?article=Foo.aspx&MobileApp=1" yields "Foo" and "1$$", giving baseURL +
         * "deutsch/seiten/Foo.aspx?MobileAPP=1". A part that does not match becomes an empty
         * string.
         */
        private String getDesktopUrl(String _url)
        {
    	    _url = _url + "$$";
			String url ="";
			if(_url.contains("/Deutsch/Seiten"))
			{
				url = baseURL + "deutsch/seiten/";
				url += getMatchString("article=(.*?).aspx&MobileApp=", _url);
				url += ".aspx?MobileAPP=";
				url += getMatchString("&MobileApp=(.*?)$$", _url);
				url = url.replace("$$", "");
			}
			else if(_url.contains("PlantName"))
			{
				// For "…?PlantName=P&article=A.aspx&MobileApp=1" the result is baseURL +
				// "news/plants/pages/A.aspx?PlantName=P&MobileAPP=1".
				url = baseURL + "news/plants/pages/";
				url += getMatchString("&article=(.*?).aspx&MobileApp=", _url);
				url += ".aspx?PlantName=";
				url += getMatchString("PlantName=(.*?)&article=", _url);
				url += "&MobileAPP=";
				url += getMatchString("&MobileApp=(.*?)$$", _url);
				url = url.replace("$$", "");
			}
			else
			{
				url = baseURL + "news/cn/pages/";
				url += getMatchString("article=(.*?).aspx&MobileApp=", _url);
				url += ".aspx?MobileAPP=";
				url += getMatchString("&MobileApp=(.*?)$$", _url);
				url = url.replace("$$", "");
			}
			return url;
		}
		
		public void setWebView(Bundle bundle){
			urlRequestPending = true;
			// When extras are missing, articleSocialFlag defaults to true and pageStatus to false;
			// FordNews passes pageStatus true, so its pages get the back icon and no share button.
			articleUrl = bundle.getString("articleurl");
	        articleSocialFlag = bundle.getBoolean("articleSocialFlag", true);
	        articleTitle = bundle.getString("articleTitle");
	        pageState = bundle.getBoolean("pageStatus", false);
	        if(!articleSocialFlag)
	        	shareButton.setVisibility(View.GONE);
	        if(pageState){
	        	homeButton.setImageResource(R.drawable.back);
	        	shareButton.setVisibility(View.GONE);
	        }
	        // Starts the asynchronous load; urlRequestPending was set first so errors from this
	        // load raise the alert.
	        webview.loadUrl(articleUrl);
		}
        
        /**
         * Asks, on the latest instance's UI thread, whether to open the article in the given
         * bundle. The bundle supplies "message" for the alert and the extras setWebView reads;
         * "Read" reloads this activity's view with them, while "Ignore" only closes the alert.
         */
        public void ShowAlert(final Bundle bundle){
        	        	
        	_context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
		        	alertDialog.setTitle("@FordNews");
		        	alertDialog.setMessage(bundle.getString("message"));
		        	alertDialog.setButton2("Ignore", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			alertDialog.dismiss();
		        		} 
		        	}); 
		        	alertDialog.setButton("Read", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			setWebView(bundle);
		        			alertDialog.dismiss();
		        		} 
		        	});
		        	alertDialog.show();										
				} 
			});
			}

		/**
		 * Returns capture group 1 of the first match anywhere in _url, or an empty string when
		 * nothing matches; the pattern is compiled on every call.
		 */
		private String getMatchString(String _pattern, String _url) {
			Pattern pattern = Pattern.compile(_pattern);
			Matcher match = pattern.matcher(_url);
			if(match.find()) {
				return match.group(1);
			}else{
				return "";
			}
		}
}
