package com.startapp.android.publish.http;

import aeent.StringDecoder;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.DebugConfig;
import com.startapp.android.publish.json.ReflectiveJsonReader;
import com.startapp.android.publish.model.BaseRequest;
import com.startapp.android.publish.model.BaseResponse;
import com.startapp.android.publish.util.AdException;
import com.startapp.android.publish.util.AdvertisingInfoManager;
import com.startapp.android.publish.util.DebugLog;
import com.startapp.android.publish.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestSender {
    public static <T extends BaseResponse> T requestObject(Context context, String str, BaseRequest baseRequest, Map<String, String> map, Class<T> cls) throws AdException {
        StringBuilder sb = new StringBuilder();
        fetchInto(context, str, baseRequest, map, sb, 3, 0L);
        ReflectiveJsonReader fromJson = null;
        try {
            fromJson = new ReflectiveJsonReader(sb.toString());
            BaseResponse baseResponse = fromJson.fromJson(cls, null);
            if (baseResponse != null) {
                return (T) baseResponse;
            }
            throw new AdException();
        } finally {
            if (fromJson != null) {
                try {
                    fromJson.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String requestString(Context context, String str, BaseRequest baseRequest, Map<String, String> map) throws AdException {
        StringBuilder sb = new StringBuilder();
        fetchInto(context, str, baseRequest, map, sb, 3, 0L);
        return sb.toString();
    }

    public static boolean sendRequest(Context context, String str, Map<String, String> map) throws AdException {
        fetchInto(context, str, null, map, null, 3, 0L);
        return true;
    }

    public static boolean sendWithRetry(Context context, String str, BaseRequest baseRequest, Map<String, String> map, int maxAttempts, long retryDelay) throws AdException {
        fetchInto(context, str, baseRequest, map, null, maxAttempts, retryDelay);
        return true;
    }

    private static void fetchInto(Context context, String str, BaseRequest baseRequest, Map<String, String> map, StringBuilder sb, int maxAttempts, long retryDelay) throws AdException {
        if (baseRequest != null) {
            str = str + baseRequest.getRequestString();
        }
        DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + str);
        Map<String, String> addDefaultParams = addDefaultParams(context, map);
        int done = 0;
        int attempt = 1;
        while (done == 0) {
            try {
                NetworkUtils.httpGet(context, str, addDefaultParams, sb);
                done = 1;
            } catch (AdException e) {
                if (!e.isRetryable() || attempt >= maxAttempts) {
                    throw e;
                }
                attempt++;
                if (retryDelay > 0L) {
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        }
    }

    private static Map<String, String> addDefaultParams(Context context, Map<String, String> map) {
        Map<String, String> hashMap = map;
        if (map == null) {
            hashMap = new HashMap<>();
        }
        if (!DebugConfig.skipAdvertisingId) {
            String advertisingId = AdvertisingInfoManager.getInstance().fetchAdInfo(context).getAdId();
            try {
                advertisingId = URLEncoder.encode(advertisingId, StringDecoder.decode(""));
            } catch (UnsupportedEncodingException e) {
            }
            hashMap.put(StringDecoder.decode(""), advertisingId);
        }
        hashMap.put(StringDecoder.decode(""), Locale.getDefault().toString());
        return hashMap;
    }
}
