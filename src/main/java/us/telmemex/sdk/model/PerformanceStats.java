/*
 * Carries runtime performance and usage figures: uptime, idle time, frame rate, frame drops,
 * touches, scrolls and page views. It serializes them into a JSONObject through the BatchItem
 * toJson contract. Each setter overwrites the stored value rather than adding to it, so callers
 * keep any running totals themselves.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 性能统计模型类
 * 存储应用运行时的性能指标数据
 */
public final class PerformanceStats implements BatchItem {
    /**
     * All seven fields are boxed Integers that start as null. No range such as non-negative counts
     * is enforced anywhere in the class.
     */
    private Integer uptime;              // 运行时间
    private Integer idleTime;            // 空闲时间
    private Integer fps;                 // 帧率
    private Integer frameDrops;          // 掉帧次数
    private Integer touchCount;          // 触摸次数
    private Integer scrollCount;         // 滚动次数
    private Integer pageViews;           // 页面浏览量

    // 设置运行时间
    public void setUptime(Integer uptime) {
        this.uptime = uptime;
    }

    // 设置空闲时间
    public void setIdleTime(Integer idleTime) {
        this.idleTime = idleTime;
    }

    // 设置帧率
    public void setFps(Integer fps) {
        this.fps = fps;
    }

    // 设置掉帧次数
    public void setFrameDrops(Integer drops) {
        this.frameDrops = drops;
    }

    // 设置触摸次数
    public void setTouchCount(Integer count) {
        this.touchCount = count;
    }

    // 设置滚动次数
    public void setScrollCount(Integer count) {
        this.scrollCount = count;
    }

    // 设置页面浏览量
    public void setPageViews(Integer views) {
        this.pageViews = views;
    }

    /**
     * Emits the seven fields in declaration order into a new JSONObject, with keys from
     * StringDecoder.decode. Nulls are passed on to SdkUtils.putJsonValue, and a JSONException from
     * any call propagates.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), uptime);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), idleTime);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), fps);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), frameDrops);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), touchCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), scrollCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), pageViews);
        return json;
    }
}
