/*
 * Wraps the Vungle SDK as an interstitial adapter. load takes the SDK singleton, initialises it
 * with the app id and registers the event listener. Readiness is the SDK's playable flag, and show
 * asks the SDK to play. Ad start is reported as a display and an unavailable ad as a load failure,
 * while the other events are ignored.
 */
package us.telmemex.sdk.adapters;

import android.app.Activity;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.AdNetworkType;

public final class VungleAdapter extends InterstitialAdapter {

    /**
     * Null until load. isReady checks for that, but show dereferences it without a check.
     */
    private VunglePub vunglePub;

    private final EventListener eventListener = new EventListener() {

        @Override
        public void onAdEnd(boolean completed, boolean isCompletedView) {
        }

        @Override
        public void onAdStart() {
            notifyDisplayed();
        }

        @Override
        public void onAdUnavailable(String reason) {
            notifyLoadFailed();
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        }
    };

    @Override
    public void load(Activity activity) {
        vunglePub = VunglePub.getInstance();
        vunglePub.init(activity, AdKeys.getVungleAppId());
        vunglePub.addEventListeners(eventListener);
    }

    @Override
    public void show(Activity activity) {
        vunglePub.playAd();
    }

    @Override
    public boolean isReady() {
        return vunglePub != null && vunglePub.isAdPlayable();
    }

    @Override
    public boolean isConfigured(AdInfo adInfo) {
        return adInfo.getVungleAppId() != null;
    }

    @Override
    public AdNetworkType getType() {
        return AdNetworkType.VUNGLE;
    }
}
