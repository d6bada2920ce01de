package com.simple.eatbang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity started as Android starts it, and its page's side of Cordova's bridge, as cordova.js does it. */
final class Page {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final WebView webView;
	private final ExposedJsApi api;
	private final int secret;

	Page(final Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		webView = (WebView) ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getView();
		final JsPromptResult result = new JsPromptResult(answered -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/web/index.html", "",
				"gap_init:0", result);
		secret = Integer.parseInt(result.getStringResult());
		api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
	}

	Page() {
		this(activityIntent());
	}

	static Intent activityIntent() {
		return new Intent(Intent.ACTION_MAIN).setClassName("com.simple.eatbang", MainActivity.class.getName());
	}

	/** cordova.exec(success, fail, service, action, args) with the callback id "cb1". */
	String exec(final String service, final String action, final String argsJson) throws Exception {
		return api.exec(secret, service, action, "cb1", argsJson);
	}

	/** The messages queued for the page since the last call, or null. */
	String messages() throws Exception {
		return api.retrieveJsMessages(secret, false);
	}
}
