/*
 * Holds device and session measurements for one batch item and turns them into a JSON object.
 * Every field is a boxed type that stays null until its setter runs. toJson passes each field with
 * its decoded key to SdkUtils.putJsonValue, so how unset values appear in the output depends on
 * that helper. There are only setters, and toJson is the only way the values are read.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

public final class AdMetrics implements BatchItem {
    /**
     * Boxed so that an unset value can be told apart from a real zero.
     */
    private Double batteryLevel;
    private Double memoryUsage;
    private Double loadTime;
    private String sessionId;
    private Float screenWidth;
    private Float screenHeight;
    private Float density;
    private Long timestamp;
    private Long elapsedTime;

    public void setBatteryLevel(Double value) {
        batteryLevel = value;
    }

    public void setMemoryUsage(Double value) {
        memoryUsage = value;
    }

    public void setTimestamp(Long value) {
        timestamp = value;
    }

    public void setElapsedTime(Long value) {
        elapsedTime = value;
    }

    public void setSessionId(String value) {
        sessionId = value;
    }


    public void setLoadTime(Double value) {
        loadTime = value;
    }

    public void setScreenWidth(Float value) {
        screenWidth = value;
    }

    public void setScreenHeight(Float value) {
        screenHeight = value;
    }

    public void setDensity(Float value) {
        density = value;
    }

    /**
     * Builds a new object on each call, so repeated calls reflect the latest setter values. All
     * nine fields go through the same helper, one key each.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), batteryLevel);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), memoryUsage);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), loadTime);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), sessionId);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), screenWidth);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), screenHeight);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), density);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), timestamp);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), elapsedTime);
        return json;
    }
}
