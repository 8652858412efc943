/*
 * Runs a web sign-in flow in a WebView that loads the intent's URL extra, with a title chosen by
 * the account type extra. The WebViewClient drives the refresh indicator from page start and
 * finish events and checks each navigation against two callback URI prefixes. On a callback, the
 * URI, given an oauth_verifier parameter if it lacked one, is set on the launching intent and
 * returned as the result before the screen closes.
 */
package com.ls.dailysteals.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.ui.fragment.BaseFragment;

public class SignInWebActivity extends BaseFragmentActivity {
	public static final String EXTRAS_ACCOUNT_TYPE = "com.ls.dailysteals.account.type";
	public static final String EXTRAS_URL = "com.ls.dailysteals.url";
	/**
	 * Result code used both for a callback result and for the default result set in initViews.
	 */
	public static final int WEBVIEW_RETURN_CODE = 2013;

	private String url;
	private Intent intent;

	@Override
	protected int getContentView() {
		return R.layout.fragment_web_view;
	}

	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.intent = this.getIntent();
		// The intent must carry extras with EXTRAS_URL; that value is the page initViews loads.
		this.url = (String) intent.getExtras().get(EXTRAS_URL);

		this.setTitle();
		this.initViews();
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	protected void initViews() {

		WebView webView = (WebView) findViewById(R.id.web_view);
		//to set the focus on the fields
		webView.requestFocus(View.FOCUS_DOWN);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(this.url);

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				SignInWebActivity.this.setRefreshing(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SignInWebActivity.this.setRefreshing(false);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 Uri uri =  Uri.parse(url);

				 // Both prefixes are matched against the whole URL string; any other URL is left
				 // to the WebView to load.
				 if(uri!=null && (uri.toString().startsWith("fb000000000000000://authorize/") ||
						 uri.toString().startsWith("restful-ds://callback"))) {
					// without oauth_verifier, pass the code parameter on as the verifier
					 if(uri.getQueryParameter("oauth_verifier") == null) {
						 // Example: a callback with code=abc and no oauth_verifier becomes the
						 // same URL plus oauth_verifier=abc, so the receiver reads the verifier
						 // under one name.
						 url = uri.buildUpon().appendQueryParameter("oauth_verifier", uri.getQueryParameter("code")).toString();
					 }

					// The callback URL becomes the data of the intent that started this activity,
					// which is then returned with it as the result.
					SignInWebActivity.this.intent.setData(Uri.parse(url));

					SignInWebActivity.this.setResult(SignInWebActivity.WEBVIEW_RETURN_CODE, SignInWebActivity.this.intent);
					SignInWebActivity.this.finish();
				 }

				return false;
			}


		});

		// Default result of the same code with no data, so if the screen closes without a callback
		// the caller gets WEBVIEW_RETURN_CODE but no URI.
		this.setResult(WEBVIEW_RETURN_CODE);



	}

	private void setTitle() {
		AccountType accountType = (AccountType) intent.getExtras().get(EXTRAS_ACCOUNT_TYPE);
		String title = getString(R.string.sign_in);
		// Facebook and Twitter append a suffix to the sign-in string; any other account type keeps
		// the plain text.
		switch (accountType) {
			case Facebook:
				title = title + " With Facebook";
				break;
			case Twitter:
				title = title + " With Twitter";
				break;
		}

		setTitle(title);
	}

}
