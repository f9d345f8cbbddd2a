// Stand-in for the outside ad SDK (not rebuilt here): only what the adapter calls, callbacks posted on the main looper.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
}
