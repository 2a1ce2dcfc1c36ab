/*
 * Bridges OkHttp's Callback to typed results. Both OkHttp entry points end in post, which hands
 * exactly one result or one error to the main thread.
 */
package com.lordalia.stvgamesdk.plugin.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses a response body into T (the type argument of the subclass) and answers on the main
 * thread; a failed call or a status other than 2xx answers onError.
 */
public abstract class JsonCallback<T> implements Callback {
    private static final Gson gson = new Gson();

    public abstract void onResponse(T response);

    public abstract void onError(Exception e);

    @Override
    public void onFailure(Call call, IOException e) {
        post(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Reads T from the subclass's declared superclass, so the subclass must extend
            // JsonCallback with a concrete type argument. Otherwise the cast fails and onError
            // gets that exception.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T result = gson.fromJson(response.body().string(), type);
            post(result, null);
        } catch (Exception e) {
            post(null, e);
        } finally {
            // Closing in finally frees the connection on every path.
            response.close();
        }
    }

    private void post(final T result, final Exception e) {
        // A new Handler on the main looper each time, so onResponse and onError always run on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    onResponse(result);
                } else {
                    onError(e);
                }
            }
        });
    }
}
