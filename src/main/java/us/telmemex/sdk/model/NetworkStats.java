/*
 * Holds request-level network figures, namely latency, retry count, status code and byte counts in
 * both directions, and serializes them into a JSONObject as a BatchItem. Setters store values
 * unchecked. toJson reads them all at once.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 网络统计模型类
 * 记录网络请求的相关统计信息
 */
public final class NetworkStats implements BatchItem {
    /**
     * Boxed Integers, so each stays null until set. Byte counts are limited to the Integer range,
     * and nothing here guards against larger totals.
     */
    private Integer latency;         // 网络延迟
    private Integer retryCount;      // 重试次数
    private Integer statusCode;      // 状态代码
    private Integer bytesSent;       // 发送字节数
    private Integer bytesReceived;   // 接收字节数

    // 设置延迟
    public void setLatency(Integer latency) {
        this.latency = latency;
    }

    // 设置重试次数
    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    // 设置状态代码
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    // 设置发送字节数
    public void setBytesSent(Integer bytesSent) {
        this.bytesSent = bytesSent;
    }

    // 设置接收字节数
    public void setBytesReceived(Integer bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    /**
     * Writes all five fields in declaration order into a fresh JSONObject through
     * SdkUtils.putJsonValue, with keys from StringDecoder.decode. A JSONException from any call
     * propagates.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), latency);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), retryCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), statusCode);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), bytesSent);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), bytesReceived);
        return json;
    }
}
