/*
 * Cordova plugin that opens an article in ArticleWebView and answers the JavaScript call only when
 * that screen closes. execute copies its three arguments into fields, then on the UI thread starts
 * the activity and registers a receiver for the "com.melbevan.receiver" broadcast. That receiver
 * sends success, unregisters itself and clears the field. The static loading-dialog flag is shared
 * with ArticleWebView, which reads and clears it.
 */
package com.melbevan.atfordnews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ArticleView extends CordovaPlugin {
	/**
	 * Set true by each launch here and cleared by ArticleWebView.onCreate, so only the first
	 * article screen created after a launch shows the loading dialog.
	 */
	private static boolean showLoadingDialog = true;
	private boolean articleSocialFlag;
	private String articleUrl = null;
	private String articleTitle = null;
	private BroadcastReceiver receiver = null; 

	public static boolean isShowLoadingDialog() {
		return showLoadingDialog;
	}

	public static void setShowLoadingDialog(boolean showLoadingDialog) {
		ArticleView.showLoadingDialog = showLoadingDialog;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean pluginResult = true;
		// Arguments are url, share-button flag and title at indexes 0 to 2; a missing or mistyped
		// one throws JSONException before anything starts.
		if (action.equals("launchArticleView")) {
			articleUrl = args.getString(0);
			articleSocialFlag = args.getBoolean(1);
			articleTitle = args.getString(2);
			cordova.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Context context = cordova.getActivity().getApplicationContext();
					setShowLoadingDialog(true);
					Intent intent = new Intent(context, ArticleWebView.class);
					intent.putExtra("articleurl", articleUrl);
					intent.putExtra("articleSocialFlag", articleSocialFlag);
					intent.putExtra("articleTitle", articleTitle);
					intent.putExtra("pageStatus", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cordova.getActivity().startActivity(intent);
			    	// A receiver still waiting from an earlier launch gets its success now, as
			    	// CLEAR_TOP closes that launch's screen, and this launch registers its own.
			    	if(receiver != null){
			    		// That call unregisters the old receiver and sets the field to null, which
			    		// is what lets the following check register a new one.
			    		receiver.onReceive(context, intent);
			    	}
			    	if(receiver == null){
				    	receiver = new BroadcastReceiver() {
							public void onReceive(Context context,
									Intent intent) {
								callbackContext.success("success");
								cordova.getActivity().unregisterReceiver(receiver);
								// allow the next launch to register a fresh receiver
								receiver = null;
							}
						};
						// Senders must hold the C2D_MESSAGE permission, matching what
						// ArticleWebView passes when it broadcasts.
						cordova.getActivity().registerReceiver(receiver, new IntentFilter("com.melbevan.receiver"),
								Manifest.permission.C2D_MESSAGE, null);
			    	}
				}
			} );
		} else {
			// Any other action name is declined by returning false without touching the callback.
			pluginResult = false;
		}
		return pluginResult;
	}
	
	@Override
	public void onDestroy() {
		// The host activity or its page is going away; a receiver still waiting is released.
		if(receiver != null){
			cordova.getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
