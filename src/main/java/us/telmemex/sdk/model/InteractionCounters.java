/*
 * Stores interaction tallies: sessions, clicks, impressions, errors and a duration in seconds. It
 * serializes them into a JSONObject as a BatchItem. Four of the counts have getters, so callers
 * can read a value, add to it and set it back. sessionCount has only a setter. The class never
 * increments anything itself.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 交互计数模型类
 * 记录用户交互的各种计数信息
 */
public final class InteractionCounters implements BatchItem {
    private Integer sessionCount;
    private Integer clickCount;
    private Integer impressionCount;
    private Integer errorCount;
    private Integer durationSeconds;     // 持续时间

    // 设置会话次数
    public void setSessionCount(Integer sessionCount) {
        this.sessionCount = sessionCount;
    }

    // 获取点击次数
    public Integer getClickCount() {
        // Returns the stored Integer, which is null until setClickCount runs. Unboxing that into
        // an int would throw NullPointerException.
        return clickCount;
    }

    // 设置点击次数
    public void setClickCount(Integer count) {
        this.clickCount = count;
    }

    // 获取展示次数
    public Integer getImpressionCount() {
        // Returns the stored Integer, which may be null. Check for null before doing arithmetic on
        // it.
        return impressionCount;
    }
    
    // 设置展示次数
    public void setImpressionCount(Integer count) {
        this.impressionCount = count;
    }

    // 获取错误次数
    public Integer getErrorCount() {
        // Returns the stored Integer, which may be null. Check for null before doing arithmetic on
        // it.
        return errorCount;
    }

    // 设置错误次数
    public void setErrorCount(Integer count) {
        this.errorCount = count;
    }

    // 获取持续时间
    public Integer getDurationSeconds() {
        return durationSeconds;
    }

    // 设置持续时间
    public void setDurationSeconds(Integer seconds) {
        this.durationSeconds = seconds;
    }

    /**
     * Writes the five fields in declaration order into a new JSONObject, passing nulls through to
     * SdkUtils.putJsonValue. Any JSONException propagates.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), sessionCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), clickCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), impressionCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), errorCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), durationSeconds);
        return json;
    }
}
