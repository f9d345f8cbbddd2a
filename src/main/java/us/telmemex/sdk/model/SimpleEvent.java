/*
 * Records a basic event: screen name, category, action, label, value and page URL. It serializes
 * them into a JSONObject as a BatchItem. Setters store strings as given, and toJson reads all six
 * fields when called.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 简单事件模型类
 * 记录基本的事件信息
 */
public final class SimpleEvent implements BatchItem {
    private String screenName;        // 屏幕名称
    private String eventCategory;     // 事件分类
    private String eventAction;       // 事件动作
    private String eventLabel;        // 事件标签
    /**
     * A String, not a number, so the caller must format any numeric value before setting it.
     */
    private String eventValue;        // 事件值
    private String pageUrl;           // 页面URL

    // 设置屏幕名称
    public void setScreenName(String screenName) {
        this.screenName = screenName;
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

    /**
     * Writes the six fields in declaration order into a fresh JSONObject through
     * SdkUtils.putJsonValue. Any field never set is passed as null, and a JSONException from any
     * call propagates.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), screenName);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventCategory);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventAction);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventLabel);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), eventValue);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), pageUrl);
        return json;
    }
}
