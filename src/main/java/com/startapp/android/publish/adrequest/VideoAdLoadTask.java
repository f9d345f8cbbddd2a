/*
 * Loads an HTML ad that may carry a video and caches that video before reporting success. It
 * retries when AdPresenceFilter finds the ad's apps already on the device. fetchResponse sends the
 * request and takes the reply as a string, handleResponse parses and filters the apps and stores
 * the HTML on the HtmlAd, and onResult waits for VideoCache before notifyResult broadcasts the
 * outcome and tells the listener. Each retry raises retryCount, sends non-impression beacons for
 * the filtered apps through NonImpressionReporter and loads again. packageExcludes and the apps
 * field stay on the task across these calls.
 */
package com.startapp.android.publish.adrequest;

import static aeent.StringDecoder.decode;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AppDetails;
import com.startapp.android.publish.DebugConfig;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.analytics.AnalyticsReport;
import com.startapp.android.publish.analytics.ErrorReporter;
import com.startapp.android.publish.cache.AdCache;
import com.startapp.android.publish.cache.VideoCache;
import com.startapp.android.publish.http.RequestSender;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.model.GetAdRequest;
import com.startapp.android.publish.model.MetaData;
import com.startapp.android.publish.model.SodaPreferences;
import com.startapp.android.publish.util.AdException;
import com.startapp.android.publish.util.AdPresenceFilter;
import com.startapp.android.publish.util.AdUtils;
import com.startapp.android.publish.util.BroadcastDispatcher;
import com.startapp.android.publish.util.DebugLog;
import com.startapp.android.publish.video.VideoAdDetails;
import com.startapp.android.publish.video.VideoCallbacks;
import com.startapp.android.publish.video.VideoDownloadListener;
import com.startapp.android.publish.video.VideoUtil;
import com.startapp.android.publish.video.events.VideoEvent;
import com.startapp.android.publish.video.events.VideoEventBuilder;
import com.startapp.android.publish.video.tracking.ActionTrackingLink;
import com.startapp.android.publish.video.tracking.VideoTrackingParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class VideoAdLoadTask extends AdLoadTask {
	
	private Set<String> packageExcludes = new HashSet<String>();
	
	/**
	 * Kept so handleResponse can tell whether the request was for a video when it picks an error
	 * message.
	 */
	private GetAdRequest adRequest;
	
	/**
	 * When true, success is reported to the listener only after the ad's HTML loads through
	 * AdUtils.loadUrlWithTimeout.
	 */
	private boolean useInlineHtml;
	
	/**
	 * Filled by AdPresenceFilter.updateDetailStates, then handed by retryLoad to
	 * NonImpressionReporter.
	 */
	private List<AppDetails> apps = new ArrayList<AppDetails>();
	
	// controlling retries
	private int retryCount = 0;

    public VideoAdLoadTask(Context context, Ad ad, AdPreferences adPreferences,
                           SodaPreferences sodaPreferences, AdEventListener adEventListener,
                           AdPreferences.Placement placement, boolean useInlineHtml) {
        super(context, ad, adPreferences, sodaPreferences, adEventListener, placement);
        this.useInlineHtml = useInlineHtml;
    }

    @Override
    protected Object fetchResponse() {
		Object response = null;
		adRequest = buildRequest();
		if (adRequest != null) {

			// A video request fails early, with no network call, when VideoUtil reports the device
			// as not valid; the validity's message becomes errorMessage.
			if (adRequest.isAdTypeVideo()) {
				VideoUtil.Validity validity = VideoUtil.checkValidity(context);

				if (validity != VideoUtil.Validity.VALID) {
					errorMessage = validity.getMessage();
					return null;
				}
			}

			if (packageExcludes.size() == 0) {
				packageExcludes.add(context.getPackageName());
			}
			adRequest.setPackageExclude(packageExcludes);

			// On a retry, eng include is turned off and device info is stored if that config is
			// enabled; the first attempt leaves eng include as buildRequest set it.
			if (retryCount > 0) {
				adRequest.setEngInclude(false);

				if (MetaData.getInstance().getAdInformationConfig().getDeviceInfoConfig().isEnabled(context)) {
					AdUtils.storeDeviceInfo(context);
				}
			}

			try {
				response = RequestSender.requestString(context,
						DebugConfig.getUrl(DebugConfig.UrlType.HTML_AD), adRequest, null);
			} catch (AdException e) {
				// A failed request is reported to ErrorReporter and logged. errorMessage keeps the
				// exception text, which handleResponse preserves.
				ErrorReporter.sendReport(context,
						AnalyticsReport.ErrorReason.REQUEST_FAILED,
						decode(""),
						e.getMessage(), decode(""));
				DebugLog.log(decode(""),
						Log.ERROR,
						decode(""), e);
				errorMessage = e.getMessage();
			}
		}
		return response;
	}
	
    @Override
	protected boolean handleResponse(Object responseData) {
        boolean outcome = false;
        DebugLog.log(decode(""),
                Log.INFO,
                decode(""));

        // initialize list of apps that caused filtered ad
        // for possible sending of non impression beacons
        apps = new ArrayList<AppDetails>();

		// The apps field is reset just above, so the beacons sent by a retry cover only apps
		// filtered from this response.
		String sResponse = (String) responseData;
		if (TextUtils.isEmpty(sResponse)) {
			// An errorMessage already set by fetchResponse is kept; otherwise the message depends
			// on whether the request was for a video.
			if (errorMessage == null) {
				if (adRequest != null && adRequest.isAdTypeVideo()) {
					errorMessage = decode("");
				} else {
					errorMessage = decode("");
				}
			}
		} else {
			// This local list shadows the apps field; the field is passed separately below to
			// collect the apps that were filtered.
			List<AppDetails> apps = AdPresenceFilter.parseDetails(sResponse, retryCount);

            boolean appAlreadyExistsInDevice = false;
            // Presence checking runs only when MetaData enables it; otherwise
            // appAlreadyExistsInDevice stays false and the response is used as it is.
            if (MetaData.getInstance().isAppPresenceEnabled()) {
                appAlreadyExistsInDevice = AdPresenceFilter.updateDetailStates(
                        this.context,
                        apps,
                        retryCount,
                        this.packageExcludes,
                        this.apps);
			}

			// Each time updateDetailStates reports an app already on the device, this response is
			// dropped and retryLoad runs with retryCount one higher.
			if (!appAlreadyExistsInDevice) {
				((HtmlAd) ad).setApps(apps);

				// With video fallback on and HTML content between the two markers, a separate
				// non-video ad is requested through AdCache. This response is still stored and
				// still counts as success.
				if (MetaData.getInstance().getVideoConfig().isVideoFallback() && hasHtmlContent(sResponse)) {
					fallbackToNonVideo();
				}

				// setHtml returns true here, so a parsed response succeeds unless a subclass
				// overrides it.
				outcome = setHtml(sResponse);
			} else {
				// follow up request excluding previous apps
				outcome = retryLoad();
			}
		}
        return outcome;
    }

    /**
     * True when AdUtils finds text between the two marker strings in the response.
     */
    private boolean hasHtmlContent(String sResponse) {
        String htmlContent = AdUtils.extractBetween(sResponse,
                decode(""),
                decode(""));
        return htmlContent != null;
    }
	
	@Override
	protected void onResult(final Boolean success) {
		super.onResult(success);
		DebugLog.log(decode(""),
				Log.INFO,
				decode("") + success + decode(""));
		// On failure or without a video the result is reported at once; with a video, reporting
		// waits for VideoCache.
		if (success && hasVideo()) {
			// In progressive mode the ad state is updated before caching ends; otherwise it is
			// updated from onReady.
			if (MetaData.getInstance().getVideoConfig().isProgressive()) {
				super.updateAdState(success);
			}

			// caching may take some time - either wait for cash to be finished or for cached video path
			VideoCallbacks.VideoReadyListener readyListener = new VideoCallbacks.VideoReadyListener() {
				@Override
				public void onReady(String videoPath) {
					// A null path counts as failure: the result goes out as false, the listener is
					// told, and the inline error links get a download-failed event. A path equal
					// to the constant below reports success but neither updates state nor stores a
					// local path.
					if (null != videoPath) {
						if (!videoPath.equals(decode(""))) {
							VideoAdLoadTask.super.updateAdState(success);
							getVideoAdDetails().setLocalVideoPath(videoPath);
						}
						notifyResult(success);
					} else {
						// It should show an error in case no content found at all.
						notifyResult(false);
						adEventListener.onFailedToReceiveAd(ad);
                        this.reportInlineErrors();
					}
				}

                // Builds a download-failed event for the video's inline error tracking links and
                // sends it through VideoUtil.
                private void reportInlineErrors() {
                    ActionTrackingLink[] inlineErrorTrackingUrls = getVideoAdDetails()
                            .getVideoTrackingDetails().getInlineErrorTrackingUrls();
                    VideoTrackingParams params = new VideoTrackingParams(decode(""), 0, 0, decode(""));
                    VideoEvent report = new VideoEventBuilder(inlineErrorTrackingUrls, params,
                            getVideoAdDetails().getVideoUrl(), 0)
                            .setMessage(decode(""))
                            .setErrorCode(VideoEventBuilder.ErrorCode.DOWNLOAD_FAILED)
                            .build();
                    VideoUtil.sendTrackingEvent(VideoAdLoadTask.this.context, report);
                }
            };

			VideoDownloadListener.VideoErrorListener errorListener = new VideoDownloadListener.VideoErrorListener() {
				@Override
				public void onCached(String videoPath) {
					// Stores the path on the video details when the error listener reports that
					// caching finished.
					getVideoAdDetails().setLocalVideoPath(videoPath);
				}
			};

			// Caching uses the application context and the video URL from the ad's details, and
			// reports through the two listeners above.
			VideoCache.getInstance().cacheVideo(context.getApplicationContext(),
					getVideoAdDetails().getVideoUrl(),
					readyListener, errorListener);
		} else {
			notifyResult(success);
		}
		
 	}

	private boolean hasVideo() {
		return getVideoAdDetails() != null;
	}

	/**
	 * Skips the base update for video ads; onResult calls the base method itself, either at once
	 * in progressive mode or when the video is ready.
	 */
	@Override
	protected void updateAdState(Boolean success) {
		// For video ads the state is updated in onResult once the video is cached.
		if (!hasVideo()) {
			super.updateAdState(success);
		}
	}

	/**
	 * Returns null when the HtmlAd has no video, which is how hasVideo decides.
	 */
	private VideoAdDetails getVideoAdDetails() {
		return ((HtmlAd) ad).getVideoAdDetails();
	}
	
	/**
	 * notifies on the ad-load result
	 * @param success indicates if load was successful
	 */
	protected void notifyResult(boolean success) {
		// notify - success
		Intent intentResult = new Intent(decode(""));
		// The broadcast goes out on failure too, carrying the ad's hash code and the flag.
		intentResult.putExtra(decode(""), ad.hashCode());
		intentResult.putExtra(decode(""), success);
		BroadcastDispatcher.getInstance(context).sendBroadcast(intentResult);	
		
 	    // On failure this method only logs and never calls the listener's failure callback, so
 	    // onReady calls that callback itself.
 	    if (success && ad != null) {
            if (this.useInlineHtml) {
                // With inline HTML the listener hears success only once the HTML loads; a load
                // error sets the ad's message and reports failure instead.
                AdUtils.loadUrlWithTimeout(context, ((HtmlAd) ad).getHtml(), new AdUtils.AdLoadCallback() {
                    @Override
                    public void onLoaded() {
                        adEventListener.onReceiveAd(ad);
                    }

                    @Override
                    public void onError(String message) {
                        ad.setErrorMessage(message);
                        adEventListener.onFailedToReceiveAd(ad);
                    }
                });
            } else {
                if (success) {
                    adEventListener.onReceiveAd(ad);
                } else {
                    adEventListener.onFailedToReceiveAd(ad);
                }
            }
		} else {
			DebugLog.log(decode(""),
					Log.ERROR,
					decode("") + errorMessage + decode(""));
		}
	}

	/**
	 * Stores the response on the HtmlAd and returns true; a subclass may override it to decide
	 * success.
	 */
	protected boolean setHtml(String html) {
		((HtmlAd) ad).setHtml(html);
		return true;
	}
	
	protected boolean retryLoad() {
		DebugLog.log(decode(""),
				Log.DEBUG, decode(""));
		// retryCount rises before loadAd, so the next fetch drops eng include and may store device
		// info.
		retryCount++;

		NonImpressionReporter reporter = new NonImpressionReporter(this.context, this.apps);
		// Beacons for the filtered apps are sent on their own thread, so they don't hold up the
		// reload.
		reporter.sendAsync();

		return loadAd();
	}

	private void fallbackToNonVideo() {
        // Rewarded video ads never fall back to a non-video ad.
        if (ad.getType() == Ad.AdType.REWARDED_VIDEO) {
            return;
        }

		// New preference objects are built, with defaults when null, so setting the NON_VIDEO type
		// leaves this task's own preference objects untouched.
		AdPreferences adPreferencesCache = (adPreferences == null)
				? new AdPreferences()
				: new AdPreferences(adPreferences);

		SodaPreferences sodaPreferences = (this.sodaPreferences == null)
				? new SodaPreferences()
				: new SodaPreferences(this.sodaPreferences);

		// The non-video request goes through AdCache with null for the ad and the last argument,
		// apart from this task's own result.
		adPreferencesCache.setType(Ad.AdType.NON_VIDEO);

		// Request the ad through AdCache.
		AdCache.getInstance().loadAd(this.context, null, this.placement, adPreferencesCache, sodaPreferences, null);
    }
}
