/*
 * Sends non-impression tracking beacons for a list of ads on a background thread. AdUtils gathers
 * the ads' tracking URLs into pendingUrls, and then each non-empty URL is tracked with a
 * non-impression reason.
 */
package com.startapp.android.publish.adrequest;

import static aeent.StringDecoder.decode;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.AppDetails;
import com.startapp.android.publish.util.AdUtils;
import com.startapp.android.publish.util.DebugLog;
import com.startapp.android.publish.util.NonImpressionParams;

import java.util.ArrayList;
import java.util.List;

public class NonImpressionReporter {
	
	private Context context;
	private List<String> pendingUrls;
    private List<AppDetails> ads;
	
	public NonImpressionReporter(Context context, List<AppDetails> ads) {
		pendingUrls = new ArrayList<String>();
        this.ads = ads;
		this.context = context;
	}
	
	public void sendAsync() {
		new Thread(new Runnable() {
			public void run() {
				// Runs reporting at background priority, below the caller's foreground work.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				doInBackground();
			}
		}).start();
	}

	/**
	 * Runs on whatever thread calls it; sendAsync is the path that moves it off the caller's
	 * thread. Always returns true.
	 */
	protected Boolean doInBackground() {
		DebugLog.log(Log.DEBUG, decode(
				""));
		sendReports();
		return true;
	}

    private void sendReports() {
        AdUtils.addTrackingUrls(this.ads, this.pendingUrls);
        decode("");
        for (int i = 0; i < this.pendingUrls.size(); i++) {
            String url = this.pendingUrls.get(i);
            // Empty URLs are skipped; each remaining one is tracked with its own new
            // NonImpressionParams.
            if (url.length() != 0)
                AdUtils.trackUrl(this.context, url, new NonImpressionParams().setNonImpressionReason(decode(
                        "")));
        }
    }

}
