/*
 * Builds the identification headers Api sends with gift and download requests, reading the app id
 * and channel through the SDK helpers on each call.
 */
package com.lordalia.stvgamesdk.plugin.net;

import android.content.Context;
import android.os.Build;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiContext {
    private final Context context;

    private ApiContext(Context context) {
        this.context = context;
    }

    public static ApiContext getInstance(Context context) {
        return new ApiContext(context);
    }

    /** The app id, channel and device that the server needs. */
    public Map<String, String> getHeaders() {
        // A new map each time, so a caller may add to it without touching other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("appId", String.valueOf(ApiConstant.getAppid(context)));
        headers.put("channel", ChannelUtils.getXiaoYSDKChannel(context));
        headers.put("device", Build.MODEL);
        return headers;
    }
}
