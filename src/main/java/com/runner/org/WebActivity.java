/*
 * Shows one page for the current user in an embedded browser. The back button finishes the
 * activity, links load inside the same view, and JavaScript is turned on before the first load.
 */
package com.runner.org;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.runner.org.util.base.BaseActivity;

/**
 * Web page of the user's run diary (this week), with a back button. It is opened without extras.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning false makes the WebView load the link itself instead of handing it to
				// another app.
				return false;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// userId comes from BaseActivity, and the page number is always 0.
		webView.loadUrl("http://www.runner.example:8080/app/show/sport.action?userId=" + userId + "&pageNo=0");
	}
}
