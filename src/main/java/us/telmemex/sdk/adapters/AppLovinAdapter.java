/*
 * Wraps the AppLovin SDK as an interstitial adapter. load gets an SDK instance for the configured
 * key and asks its ad service to preload the next interstitial. The loaded ad is not kept here:
 * readiness is read from the ad service's preload state, and show asks the SDK to display its
 * preloaded interstitial. Load failures reach the base class through the listener, while a display
 * is reported as soon as the show call returns.
 */
package us.telmemex.sdk.adapters;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.AdNetworkType;

public final class AppLovinAdapter extends InterstitialAdapter {

    /**
     * Set by load and null before it. isReady checks for null but show does not.
     */
    private AppLovinSdk sdk;

    private final AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            notifyLoadFailed();
        }
    };

    @Override
    public void load(Activity activity) {
        sdk = AppLovinSdk.getInstance(AdKeys.getAppLovinSdkKey(), new AppLovinSdkSettings(), activity);
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
    }

    @Override
    public void show(Activity activity) {
        AppLovinInterstitialAd.show(sdk, activity, null);
        // Reported when the show call returns rather than from an SDK callback, so it does not
        // confirm that the ad appeared.
        notifyDisplayed();
    }

    @Override
    public boolean isReady() {
        return sdk != null && sdk.getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL);
    }

    @Override
    public boolean isConfigured(AdInfo adInfo) {
        return adInfo.getAppLovinSdkKey() != null;
    }

    @Override
    public AdNetworkType getType() {
        return AdNetworkType.APPLOVIN;
    }
}
