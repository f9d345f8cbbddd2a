// Stand-in for the outside ad SDK (not rebuilt here): only what the adapter calls, callbacks posted on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {

    private AppLovinAd preloaded;

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final boolean filled = AppLovinSdk.fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                preloaded = new AppLovinAd();
                listener.adReceived(preloaded);
            } else {
                listener.failedToReceiveAd(204);
            }
        });
    }

    public boolean hasPreloadedAd(AppLovinAdSize size) {
        return preloaded != null;
    }

    /** Used up by a show. */
    public void clearPreloadedAd() {
        preloaded = null;
    }
}
