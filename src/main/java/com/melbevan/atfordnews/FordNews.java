package com.melbevan.atfordnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewClient;

public class FordNews extends CordovaActivity {

	public static String ACTIVITY_SERVICE;
	public final static String BASEURL = "http://m.news.example/";

	public static Activity _context;

	 @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ACTIVITY_SERVICE = "activity";
		_context = this;
        super.init();
        // Returning true in every branch keeps the Cordova view on its current page.
        appView.setWebViewClient(new CordovaWebViewClient(this, appView){
        	@Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                if(url.contains("mailto:"))
                {
                	Intent intent = new Intent(Intent.ACTION_SEND);
                	intent.setType("message/rfc822");
                	String address = url.replace("mailto:", "");
                	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
                	startActivity(Intent.createChooser(intent, "Send mail"));
                }
                else if(!url.equalsIgnoreCase("file:///"))
                {
                	if(url.contains("TermsAndConditionsAndPrivacyPolicy"))
                		url = BASEURL + url.replace("file:///", "");
                	Intent intent = new Intent(getApplicationContext(), ArticleWebView.class);
                	intent.putExtra("articleurl", url);
                    // pageStatus true makes ArticleWebView show the back icon and hide share. No
                    // title or social flag is sent, and the loading-dialog flag is not set here,
                    // so the dialog appears only if it is still true.
                    intent.putExtra("pageStatus", true);
        	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            	return true;
            }
        });
        loadUrl(launchUrl);
	}
}
