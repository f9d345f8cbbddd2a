/*
 * Wraps the AdColony SDK as an interstitial adapter. load configures the SDK and requests an ad
 * for one zone, and the listener's fill callback stores the returned ad, which makes isReady true.
 * show plays that stored ad and clears it, so each loaded ad is shown at most once and a new load
 * is needed after that. An unfilled request reports a load failure, and the open callback reports
 * a display to the base class.
 */
package us.telmemex.sdk.adapters;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.AdNetworkType;

public final class AdColonyAdapter extends InterstitialAdapter {

    /**
     * Null until a request fills and again after show. show dereferences it without a check, so
     * callers must check isReady first.
     */
    private AdColonyInterstitial interstitial;

    private final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            interstitial = adColonyInterstitial;
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            notifyLoadFailed();
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            notifyDisplayed();
        }
    };

    @Override
    public void load(Activity activity) {
        AdColony.configure(activity, AdKeys.getAdColonyAppId(), AdKeys.getAdColonyZoneId());
        AdColony.requestInterstitial(AdKeys.getAdColonyZoneId(), listener);
    }

    @Override
    public void show(Activity activity) {
        interstitial.show();
        // Cleared so isReady turns false once the ad has been played.
        interstitial = null;
    }

    @Override
    public boolean isReady() {
        return interstitial != null;
    }

    @Override
    public boolean isConfigured(AdInfo adInfo) {
        return  adInfo.getAdColonyAppId() != null && adInfo.getAdColonyZoneId() != null;
    }

    @Override
    public boolean isAvailable() {
        // Returns false whatever isConfigured or isReady would say.
        return false;
    }

    @Override
    public AdNetworkType getType() {
        return AdNetworkType.ADCOLONY;
    }
}
