package us.telmemex.sdk.model2;

public enum AdNetworkType {
    STARTAPP, ADCOLONY, APPLOVIN, CHARTBOOST, UNITY_ADS, VUNGLE
}
