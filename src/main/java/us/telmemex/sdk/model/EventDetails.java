/*
 * Describes one event in detail: names and labels, page and referrer, campaign attribution fields,
 * session and client context, three string lists and a free-form extra string. Callers populate it
 * through setters in any order and then call toJson, which copies every field into a new
 * JSONObject. The list fields keep whatever List objects the caller passed in. Because of that,
 * toJson reflects the lists' contents at the time it runs, not at the time they were set. Nothing
 * here validates, trims or de-duplicates any value.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 事件详情模型类
 * 记录详细的事件信息
 */
public final class EventDetails implements BatchItem {
    /**
     * All scalar fields are plain Strings, including eventValue, so numeric values must already be
     * converted to text by the caller. Unset fields remain null.
     */
    private String eventName;
    private String eventCategory;
    private String eventAction;
    private String eventLabel;
    private String eventValue;
    private String pageUrl;
    private String referrer;
    private String campaign;
    private String source;
    private String medium;
    private String keyword;
    private String content;
    private String term;
    private String sessionId;
    private String userAgent;
    private String language;
    private String timezone;
    private String network;
    private String carrier;
    /**
     * These three fields hold List references. A null list and an empty list are different inputs
     * to putJsonValue, and how each is written depends on that helper.
     */
    private List<String> tags;
    private List<String> categories;
    private List<String> segments;
    /**
     * Passed through as a single String. Any structure inside it is up to the caller.
     */
    private String extra;

    // 设置事件名称
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    // 设置事件分类
    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    // 设置事件动作
    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    // 设置事件标签
    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    // 设置事件值
    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    // 设置页面URL
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    // 设置来源页面
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    // 设置营销活动
    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    // 设置来源
    public void setSource(String source) {
        this.source = source;
    }

    // 设置媒介
    public void setMedium(String medium) {
        this.medium = medium;
    }

    // 设置关键词
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    // 设置内容
    public void setContent(String content) {
        this.content = content;
    }

    // 设置术语
    public void setTerm(String term) {
        this.term = term;
    }

    // 设置会话ID
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    // 设置用户代理
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    // 设置语言
    public void setLanguage(String language) {
        this.language = language;
    }

    // 设置时区
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    // 设置网络
    public void setNetwork(String network) {
        this.network = network;
    }

    // 设置运营商
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    // 设置标签
    public void setTags(List<String> tags) {
        // Keeps the caller's list itself, not a copy. Later additions to that list by the caller
        // show up in the next toJson call.
        this.tags = tags;
    }

    // 设置分类
    public void setCategories(List<String> categories) {
        // Same reference-sharing rule as setTags: the list is stored, not copied.
        this.categories = categories;
    }

    // 设置细分
    public void setSegments(List<String> segments) {
        // Same reference-sharing rule as setTags: the list is stored, not copied.
        this.segments = segments;
    }

    // 设置额外信息
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Writes the twenty scalar string fields first, with extra after carrier, and the three lists
     * last. Each key comes from StringDecoder.decode, and each value is handled by
     * SdkUtils.putJsonValue. A new JSONObject is built per call. A JSONException from any of the
     * twenty-three calls stops the method with no result.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventName);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventCategory);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventAction);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventLabel);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventValue);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), pageUrl);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), referrer);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), campaign);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), source);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), medium);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), keyword);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), content);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), term);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), sessionId);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), userAgent);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), language);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), timezone);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), network);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), carrier);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), extra);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), tags);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), categories);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), segments);
        return json;
    }
}
