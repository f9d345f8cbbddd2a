// Stand-in for the outside ad SDK (not rebuilt here): only what the adapter calls, callbacks posted on the main looper.
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
