/*
 * Wraps the Chartboost SDK as an interstitial adapter that caches, checks and shows interstitials
 * under a single location string, decoded the same way in each method. load starts the SDK,
 * installs the delegate and runs the SDK's activity lifecycle hooks before asking for a cached ad.
 * Readiness is the SDK's own cache state. The delegate reports load failures and displays to the
 * base class.
 */
package us.telmemex.sdk.adapters;

import strings.StringDecoder;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.AdNetworkType;

public final class ChartboostAdapter extends InterstitialAdapter {

    private ChartboostDelegate listener = new ChartboostDelegate() {

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            notifyLoadFailed();
        }

        @Override
        public void didDisplayInterstitial(String location) {
            notifyDisplayed();
        }
    };

    @Override
    public void load(Activity activity) {
        Chartboost.startWithAppId(activity, AdKeys.getChartboostAppId(), AdKeys.getChartboostAppSignature());
        // Installed before the cache request so that callbacks from that request reach this
        // adapter's delegate.
        Chartboost.setDelegate(listener);
        // The SDK's onCreate and onStart hooks are driven here with the given activity on every
        // load, not from the host's own lifecycle.
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);
        Chartboost.cacheInterstitial(StringDecoder.decode(""));
    }

    @Override
    public void show(Activity activity) {
        Chartboost.showInterstitial(StringDecoder.decode(""));
    }

    @Override
    public boolean isReady() {
        return Chartboost.hasInterstitial(StringDecoder.decode(""));
    }

    @Override
    public boolean isConfigured(AdInfo adInfo) {
        return  adInfo.getChartboostAppId() != null && adInfo.getChartboostAppSignature() != null;
    }

    @Override
    public AdNetworkType getType() {
        return AdNetworkType.CHARTBOOST;
    }
}
