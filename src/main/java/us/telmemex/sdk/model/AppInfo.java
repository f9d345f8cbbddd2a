/*
 * Collects descriptive values about one app, such as name, package, versions, installer, flags and
 * signature, and serializes them into a JSONObject as a BatchItem. The setters only store what
 * they are given, with no validation or normalization. toJson later reads all ten fields at once,
 * so values must be set before it is called to appear in the output.
 */
package us.telmemex.sdk.model;

import strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import us.telmemex.sdk.SdkUtils;

/**
 * 应用信息模型类
 * 封装应用的基本信息
 */
public final class AppInfo implements BatchItem {
    /**
     * All fields are boxed or String and default to null. A field whose setter was never called
     * reaches SdkUtils.putJsonValue as null, and the helper decides how that is written.
     */
    private String appName;           // 应用名称
    private String bundleId;          // 应用包名
    private String versionName;       // 版本名称
    private Integer versionCode;      // 版本代码
    private Integer targetSdk;        // 目标SDK版本
    private Integer minSdk;           // 最低SDK版本
    private String installer;         // 安装来源
    private Integer updateCount;      // 更新次数
    private Integer flags;            // 应用标志
    private String signature;         // 应用签名

    // 设置应用名称
    public void setAppName(String appName) {
        this.appName = appName;
    }

    // 设置应用包名
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    // 设置版本名称
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    // 设置版本代码
    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    // 设置目标SDK版本
    public void setTargetSdk(Integer targetSdk) {
        this.targetSdk = targetSdk;
    }

    // 设置最低SDK版本
    public void setMinSdk(Integer minSdk) {
        this.minSdk = minSdk;
    }

    // 设置更新次数
    public void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }

    // 设置应用标志
    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    // 设置安装来源
    public void setInstaller(String installer) {
        this.installer = installer;
    }

    // 设置应用签名
    public void setSignature(String signature) {
        // Stores the string exactly as passed; no format or length is enforced here.
        this.signature = signature;
    }

    /**
     * Writes all ten fields in an order that differs from the declaration order (versionCode and
     * targetSdk go before versionName). Each key is produced by StringDecoder.decode. A
     * JSONException from any call aborts the method, so no partially filled object is returned. A
     * fresh JSONObject is built every time.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), appName);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), bundleId);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), versionCode);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), targetSdk);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), versionName);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), minSdk);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), updateCount);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), flags);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), installer);
        SdkUtils.putJsonValue(json, StringDecoder.decode(""), signature);
        return json;
    }
}
