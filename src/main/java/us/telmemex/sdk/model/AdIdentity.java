/*
 * Holds one snapshot of ad-identity and locale values and turns it into a JSONObject for the
 * BatchItem contract. Callers fill fields through the setters in any order, then call toJson,
 * which reads every field as it stands at that moment. Nothing is checked, merged or computed in
 * between.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 广告身份模型类
 * 封装广告ID和用户地理信息
 */
public final class AdIdentity implements BatchItem {
    /**
     * Every field is a boxed or reference type, so each starts as null and stays null until its
     * setter runs. toJson hands such nulls to SdkUtils.putJsonValue unchanged.
     */
    private String adId;              // 广告ID
    private String countryCode;       // 国家代码
    private String locale;            // 本地化设置
    private Integer trackingLimit;    // 跟踪限制
    private Long firstSeen;           // 首次使用时间
    private Long lastSeen;            // 最后使用时间
    private Integer sessionCount;     // 会话次数

    // 设置广告ID
    public void setAdId(String adId) {
        this.adId = adId;
    }

    // 设置跟踪限制
    public void setTrackingLimit(Integer trackingLimit) {
        this.trackingLimit = trackingLimit;
    }

    // 设置国家代码
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    // 设置首次使用时间
    public void setFirstSeen(Long firstSeen) {
        this.firstSeen = firstSeen;
    }

    // 设置最后使用时间
    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    // 设置会话次数
    public void setSessionCount(Integer sessionCount) {
        this.sessionCount = sessionCount;
    }

    // 设置本地化设置
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Builds a new JSONObject on each call, so repeated calls never share output. Each key comes
     * from StringDecoder.decode and each value passes through SdkUtils.putJsonValue. A
     * JSONException from any step propagates and no object is returned.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), adId);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), trackingLimit);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), countryCode);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), firstSeen);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), lastSeen);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), sessionCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), locale);
        return json;
    }
}
