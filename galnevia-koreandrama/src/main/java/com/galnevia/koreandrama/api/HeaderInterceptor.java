/*
 * OkHttp interceptor that sets the Accept-Language header from the stored language choice before
 * each request continues.
 */
package com.galnevia.koreandrama.api;

import android.content.Context;

import com.galnevia.koreandrama.storage.SharedPreferencesStorage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's chosen language (LOCALE 1 is Chinese, anything else English) to every request.
 */
public class HeaderInterceptor implements Interceptor {
    private Context context;

    public HeaderInterceptor(Context context) {
        // Only the application context is kept, because the client holding this interceptor may
        // outlive any activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read on each request, so a new choice applies from the next call onward.
        String language = SharedPreferencesStorage.getIntValue(context, "LOCALE") == 1 ? "zh" : "en";
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", language)
                .build());
    }
}
