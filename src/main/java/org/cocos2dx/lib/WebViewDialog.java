/*
 * Builds the whole dialog in its constructor: a WebView made in code, with JavaScript on, starts
 * loading the URL and becomes the content view; nothing is kept in a field.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * A dialog whose WebView loads the given URL; a null title leaves it untitled.
 */
public class WebViewDialog extends Dialog {

	public WebViewDialog(Context context, String url, String title) {
		super(context);
		setTitle(title);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		setContentView(webView);
	}
}
