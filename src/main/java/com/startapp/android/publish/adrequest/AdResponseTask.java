/*
 * Requests ad details from the server, filters them through AdPresenceFilter and stores the result
 * on a WrapperAd. It retries once when filtering leaves nothing. fetchResponse builds and sends
 * the request, handleResponse checks and filters what came back, and onResult broadcasts the
 * outcome and, on success, calls the subclass's onPrepared before telling the listener. retryCount
 * and packageExcludes live on the task across these calls, so a retry reuses the same exclusion
 * set and sees retryCount of 1.
 */
package com.startapp.android.publish.adrequest;

import static aeent.StringDecoder.decode;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.DebugConfig;
import com.startapp.android.publish.ads.WrapperAd;
import com.startapp.android.publish.http.RequestSender;
import com.startapp.android.publish.model.AdDetails;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.model.GetAdRequest;
import com.startapp.android.publish.model.GetAdResponse;
import com.startapp.android.publish.model.SodaPreferences;
import com.startapp.android.publish.util.AdException;
import com.startapp.android.publish.util.AdPresenceFilter;
import com.startapp.android.publish.util.BroadcastDispatcher;
import com.startapp.android.publish.util.DebugLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AdResponseTask extends AdLoadTask {
    // controlling retries
    private int retryCount = 0;

    /**
     * Package names excluded from requests; seeded with the host app's package on the first fetch
     * and also handed to AdPresenceFilter with retryCount.
     */
    private Set<String> packageExcludes = new HashSet<String>();

    public AdResponseTask(Context context, Ad ad,
                          AdPreferences adPreferences, SodaPreferences sodaPreferences,
                          AdEventListener adEventListener, AdPreferences.Placement placement) {
        super(context, ad, adPreferences, sodaPreferences, adEventListener, placement);
    }

    @Override
    protected Object fetchResponse() {

        GetAdRequest request = buildRequest();
        GetAdResponse response = null;
        if (request != null) {
            if (packageExcludes.size() == 0) {
                packageExcludes.add(context.getPackageName());
            }

            if (retryCount > 0) {
                request.setEngInclude(false);
            }

            request.setPackageExclude(packageExcludes);
            // Eng include is true only on the first attempt, so every retry sends it as false
            // whatever was set above.
            request.setEngInclude(retryCount == 0);

            try {
                // A failure leaves response null and stores the exception text in errorMessage.
                response = RequestSender.requestObject(context,
                        DebugConfig.getUrl(DebugConfig.UrlType.AD_DETAILS),
                        request, null, GetAdResponse.class);
            } catch (AdException e) {
                DebugLog.log(decode(""),
                        Log.ERROR, decode(""), e);
                errorMessage = e.getMessage();
            }
        }
        return response;
    }

    @Override
    protected boolean handleResponse(Object responseData) {
        boolean outcome = false;
        GetAdResponse response = (GetAdResponse) responseData;
        if (responseData == null) {
            // A null response replaces any message fetchResponse stored from an AdException.
            errorMessage = decode("");
            DebugLog.log(decode(""),
                    Log.ERROR,
                    decode(""));
        } else if (!response.isValidResponse()) {
            errorMessage = response.getErrorMessage();
            DebugLog.log(decode(""),
                    Log.ERROR,
                    decode("") + errorMessage + decode(""));
        } else {
            // Valid response - get ad details
            WrapperAd wrapAd = (WrapperAd) ad;
            List<AdDetails> adDetails = response.getAdsDetails();

            // Filtering takes retryCount and packageExcludes into account; the filtered list, not
            // the raw one, is stored on the ad.
            adDetails = AdPresenceFilter.filterDetails(this.context, adDetails, retryCount, this.packageExcludes);
            wrapAd.setAdDetails(adDetails);

            // Set ad info override
            wrapAd.setAdInfoOverride(response.getAdInfoOverride());
            // If ad-details exist - success
            if ((response.getAdsDetails() != null) &&
                    (response.getAdsDetails().size() > 0)) {
                outcome = true;
            } else {
                errorMessage = decode("");
            }
            // If no ads were received after filtering - retry
            if ((adDetails.size() == 0) && (retryCount == 0)) {
                DebugLog.log(decode(""),
                        Log.DEBUG, decode(""));
                outcome = retry();
            }
        }
        return outcome;
    }

    /**
     * Raising retryCount before loadAd makes the follow-up fetch drop eng include and stops the
     * next handleResponse from retrying.
     */
    private boolean retry() {
        retryCount++;
        return loadAd();
    }

    @Override
    protected void onResult(Boolean success) {
        super.onResult(success);
        // notify - success
        Intent intentResult = new Intent(decode(""));
        intentResult.putExtra(decode(""), ad.hashCode());
        intentResult.putExtra(decode(""), success); // false means error
        BroadcastDispatcher.getInstance(context).sendBroadcast(intentResult);

        if (success) {
            // onPrepared runs before the listener is told, and casts ad to WrapperAd.
            this.onPrepared((WrapperAd) ad);
            adEventListener.onReceiveAd(ad);
        }
    }

    /**
     * Subclass hook, called with the prepared WrapperAd only after a successful load.
     */
    protected abstract void onPrepared(Ad ad);
}
