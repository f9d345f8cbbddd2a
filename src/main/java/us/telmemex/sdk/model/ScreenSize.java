/*
 * Holds a screen width and height as boxed Integers and serializes both into a new JSONObject in
 * toJson. An unset dimension stays null.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 屏幕尺寸模型类
 * 存储设备屏幕的尺寸信息
 */
public final class ScreenSize implements BatchItem {
    private Integer screenWidth;        // 屏幕宽度
    private Integer screenHeight;       // 屏幕高度

    // 设置屏幕宽度
    public void setScreenWidth(Integer width) {
        this.screenWidth = width;
    }

    // 设置屏幕高度
    public void setScreenHeight(Integer height) {
        this.screenHeight = height;
    }

    /**
     * Width is written before height, each with a key from StringDecoder.decode.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), screenWidth);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), screenHeight);
        return json;
    }
}
