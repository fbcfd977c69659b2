/*
 * Shows the web payment page for a plan in a WebView and reports the outcome to
 * CommonPaymentActivity through broadcasts with its ACTION. onCreate needs a connection, the
 * planId and srno extras, and a stored token; it builds the login URL from them and loads it, and
 * otherwise shows a toast and finishes. CustomWebView checks each navigation. The purchase-detail
 * page broadcasts success and closes, and a cancel page broadcasts cancel and closes. A message
 * page only sets a flag, which onBackPressed later turns into a success broadcast carrying
 * premiumPlan.
 */
package com.PriviRel.PriviRel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

public class PaymentWeb extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	private boolean isPaymentSuccess = false;
	private boolean isSubscriptionPlan = false;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_web);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		Intent intent = getIntent();
		String planId = intent.getStringExtra("planId");
		String srNo = intent.getStringExtra("srno");
		String token = GetPreferences.getPreferences(getApplicationContext(),
				Constants.TOKEN);
		// All four conditions must hold, because a null token or extra would be joined into the
		// URL as the text "null".
		if (ConnectionStatus.isOnline(getApplicationContext())
				&& planId != null && srNo != null && token != null) {

			String url = "https://mobile.portal.example/login.aspx?source=app&appuserid="
					+ token + "&planid=" + planId + "&srno=" + srNo;
			webView = (WebView) findViewById(R.id.webView);
			webView.setWebViewClient(new CustomWebView());
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			// History and cache are wiped so that no stale page is served from cache.
			webView.clearHistory();
			webView.clearCache(true);
			try {
				webView.loadUrl(url);
			} catch (Exception e) {
			}
			webView.computeScroll();
		} else {
			Toast.makeText(getApplicationContext(),
					"Internet is not available", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Success is checked first, so when both flags are set the broadcast has no premiumPlan
		// extra.
		if (isPaymentSuccess) {
			Intent intentBroadCast = new Intent();
			intentBroadCast.setAction(CommonPaymentActivity.ACTION);
			intentBroadCast.putExtra("success", "success");
			sendBroadcast(intentBroadCast);
		} else if (isSubscriptionPlan) {
			Intent intentBroadCast = new Intent();
			intentBroadCast.setAction(CommonPaymentActivity.ACTION);
			intentBroadCast.putExtra("success", "success");
			intentBroadCast.putExtra("premiumPlan", "premiumPlan");
			sendBroadcast(intentBroadCast);
		}
	}

	private class CustomWebView extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Matching is a substring test on the whole URL, so query strings do not affect it.
		 * Loading the URL here and returning true keeps every navigation inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("mobile.portal.example/BuyedTenderdetail.aspx")) {
				isPaymentSuccess = true;
				// page redirected on success

				// notify the payment screen and close this one
				Intent intentBroadCast = new Intent();
				intentBroadCast.setAction(CommonPaymentActivity.ACTION);
				intentBroadCast.putExtra("success", "success");
				sendBroadcast(intentBroadCast);
				finish();

			} else if (url
					.contains("mobile.portal.example/displaymessage.aspx")) {
				// premium plan subscription page
				isSubscriptionPlan = true;

			} else if (url.contains("cancel_txn.jsp")) {
				Intent intentBroadCast = new Intent();
				intentBroadCast.setAction(CommonPaymentActivity.ACTION);
				intentBroadCast.putExtra("success", "cancel");
				sendBroadcast(intentBroadCast);
				finish();
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The spinner is hidden once the first page finishes and is not shown again.
			progressBar.setVisibility(View.GONE);
		}
	}
}
