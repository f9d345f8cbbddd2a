/*
 * Records device resource figures, namely CPU count, memory, disk, a network type code and
 * charging state, and serializes them into a JSONObject for the BatchItem contract. Values are
 * stored as given and read together when toJson runs.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 设备资源模型类
 * 存储设备的硬件资源信息
 */
public final class DeviceResources implements BatchItem {
    private Integer cpuCount;
    private Integer memoryMb;    // 内存大小
    private Integer diskMb;      // 磁盘空间
    private Integer networkType; // 网络类型
    /**
     * Boxed Boolean, so null, meaning never set, is distinct from false when passed to
     * putJsonValue.
     */
    private Boolean charging;    // 是否正在充电

    // 设置CPU数量
    public void setCpuCount(Integer count) {
        this.cpuCount = count;
    }

    // 设置内存大小
    public void setMemoryMb(Integer memory) {
        this.memoryMb = memory;
    }

    // 设置磁盘空间
    public void setDiskMb(Integer disk) {
        this.diskMb = disk;
    }

    // 设置网络类型
    public void setNetworkType(Integer type) {
        this.networkType = type;
    }

    // 设置充电状态
    public void setCharging(Boolean charging) {
        this.charging = charging;
    }

    /**
     * Writes the five fields in declaration order into a fresh JSONObject. Each is sent through
     * SdkUtils.putJsonValue even if null, and a JSONException from any call propagates.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), cpuCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), memoryMb);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), diskMb);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), networkType);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), charging);
        return json;
    }
}
