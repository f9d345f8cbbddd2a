/*
 * Wraps the Unity Ads SDK as an interstitial adapter in which load only initialises the SDK with
 * the game id. The adapter keeps no ad of its own: readiness and show go straight to the SDK's
 * static calls, with no placement id passed. The listener maps ad start to a display and any SDK
 * error to a load failure.
 */
package us.telmemex.sdk.adapters;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.AdNetworkType;

public final class UnityAdsAdapter extends InterstitialAdapter {

    private final IUnityAdsListener listener = new IUnityAdsListener() {

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            notifyDisplayed();
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Every error type is reported as a load failure, including errors that arrive after
            // an ad was already shown.
            notifyLoadFailed();
        }
    };

    @Override
    public void load(Activity activity) {
        UnityAds.initialize(activity, AdKeys.getUnityGameId(), listener);
    }

    @Override
    public void show(Activity activity) {
        UnityAds.show(activity);
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady();
    }

    @Override
    public boolean isConfigured(AdInfo adInfo) {
        return adInfo.getUnityGameId() != null;
    }

    @Override
    public AdNetworkType getType() {
        return AdNetworkType.UNITY_ADS;
    }
}
