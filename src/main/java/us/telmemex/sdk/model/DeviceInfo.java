/*
 * Gathers device and screen properties, including OS version, model, manufacturer, dimensions,
 * density, orientation, battery level and a root flag, and emits them as a JSONObject through the
 * BatchItem toJson contract. The setters store values verbatim. toJson reads every field together,
 * so it reflects whatever was set before the call.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 设备信息模型类
 * 封装设备的硬件和系统信息
 */
public final class DeviceInfo implements BatchItem {
    private String osVersion;         // 操作系统版本
    private String model;             // 设备型号
    private String manufacturer;      // 设备制造商
    private Integer width;            // 屏幕宽度
    private Integer height;           // 屏幕高度
    private Integer dpi;              // 屏幕密度
    private Integer orientation;      // 屏幕方向
    private Integer batteryLevel;     // 电池电量
    /**
     * Boolean rather than boolean, so there are three states: null when never set, true, or false.
     * The null case reaches putJsonValue as is.
     */
    private Boolean rooted;           // 是否Root

    // 设置操作系统版本
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    // 设置设备型号
    public void setModel(String model) {
        this.model = model;
    }

    // 设置设备制造商
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    // 设置屏幕宽度
    public void setWidth(Integer width) {
        this.width = width;
    }

    // 设置屏幕高度
    public void setHeight(Integer height) {
        this.height = height;
    }

    // 设置屏幕密度
    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    // 设置屏幕方向
    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    // 设置电池电量
    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    // 设置是否Root
    public void setRooted(Boolean rooted) {
        this.rooted = rooted;
    }

    /**
     * Emits fields in a different order from their declarations: width, then orientation, dpi and
     * height. Keys come from StringDecoder.decode. A new object is created per call, and any
     * JSONException propagates without a partial result.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), osVersion);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), model);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), manufacturer);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), width);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), orientation);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), dpi);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), height);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), batteryLevel);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), rooted);
        return json;
    }
}
