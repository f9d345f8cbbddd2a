/*
 * Wraps the StartApp SDK as an interstitial adapter. load initialises the SDK, builds a new
 * StartAppAd for the activity and starts loading it, while show displays that ad and readiness
 * comes from the ad object itself. Two listeners split the work: the event listener reports load
 * failures and the display listener reports displays to the base class. Received, hidden, clicked
 * and not-displayed events are ignored.
 */
package us.telmemex.sdk.adapters;

import android.app.Activity;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.AdNetworkType;

public final class StartAppAdapter extends InterstitialAdapter {

    /**
     * Replaced on each load, so any ad loaded earlier is dropped. It is null until the first load.
     */
    private StartAppAd startAppAd;

    private final AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            notifyLoadFailed();
        }
    };

    private final AdDisplayListener adDisplayListener = new AdDisplayListener() {

        @Override
        public void adHidden(Ad ad) {
        }

        @Override
        public void adDisplayed(Ad ad) {
            notifyDisplayed();
        }

        @Override
        public void adClicked(Ad ad) {
        }

        @Override
        public void adNotDisplayed(Ad ad) {
        }
    };

    @Override
    public void load(Activity activity) {
        StartAppSDK.init(activity, AdKeys.getStartAppAppId(), false);
        startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(adEventListener);
    }

    @Override
    public void show(Activity activity) {
        // Throws a NullPointerException if load was never called, so check isReady first.
        startAppAd.showAd(adDisplayListener);
    }

    @Override
    public boolean isReady() {
        return startAppAd != null && startAppAd.isReady();
    }

    @Override
    public boolean isConfigured(AdInfo adInfo) {
        return adInfo.getStartAppAppId() != null;
    }

    @Override
    public AdNetworkType getType() {
        return AdNetworkType.STARTAPP;
    }
}
