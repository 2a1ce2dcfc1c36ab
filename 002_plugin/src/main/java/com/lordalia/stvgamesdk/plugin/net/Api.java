/*
 * Sends the plugin's GET requests with OkHttp. Each URL is Launcher.mServerUrl plus a path, so
 * that field must be set before any call. Every call is queued on one shared client and answered
 * through a JsonCallback, which parses the body into the type its subclass names.
 */
package com.lordalia.stvgamesdk.plugin.net;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.GiftPackageBean;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.MyGiftPackageBean;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.RequestDownloadBean;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Calls to the SDK's server, at the address the SDK's launch handed the plugin.
 */
public class Api {
    /**
     * One client serves all calls, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void getGiftPackageList(String token, String appId, JsonCallback<List<GiftPackageBean>> callback) {
        get(Launcher.mServerUrl + "gift/list?appId=" + appId, token, null, callback);
    }

    public static void getMyGiftPackageList(String token, Map<String, String> headers, JsonCallback<MyGiftPackageBean> callback) {
        get(Launcher.mServerUrl + "gift/mine", token, headers, callback);
    }

    public static void getDownloadUrl(String token, Map<String, String> headers, JsonCallback<RequestDownloadBean> callback) {
        get(Launcher.mServerUrl + "xiaoy/url", token, headers, callback);
    }

    /** A GET with the session token (when not null) and the headers (when not null). */
    public static void get(String url, String token, Map<String, String> headers, JsonCallback<?> callback) {
        Request.Builder builder = new Request.Builder().url(url);
        // header() replaces any earlier value, so a "token" entry in headers overrides the token
        // argument.
        if (token != null) {
            builder.header("token", token);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Returns at once; OkHttp runs the callback later on its own thread.
        client.newCall(builder.build()).enqueue(callback);
    }
}
