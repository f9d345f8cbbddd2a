/*
 * Carries a user identifier and a token as two strings and serializes both into a new JSONObject
 * in toJson. Each value goes through SdkUtils.putJsonValue, even when it was never set.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 认证信息模型类
 * 封装用户认证相关信息
 */
public final class AuthInfo implements BatchItem {
    private String userId;            // 用户ID
    private String token;             // 认证令牌

    // 设置用户ID
    public void setUserId(String userId) {
        this.userId = userId;
    }

    // 设置认证令牌
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), userId);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), token);
        return json;
    }
}
