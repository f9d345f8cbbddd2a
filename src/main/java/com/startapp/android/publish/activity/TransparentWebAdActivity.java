package com.startapp.android.publish.activity;

import aeent.StringDecoder;

import android.os.Handler;
import android.webkit.WebView;

public class TransparentWebAdActivity extends WebAdActivity {

	@Override
	public void setTouchFilter(WebView webView) {
		super.setTouchFilter(webView);
		if (getAdTag().equals(StringDecoder.decode(""))){
			webView.setBackgroundColor(0x00000000);
		}
	}

	@Override
	protected void onWebViewLoaded(final WebView webView) {
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                try { webView.setBackgroundColor(0x00000000); } catch (Exception e) {}
			}
		}, 1000);
	}

}
