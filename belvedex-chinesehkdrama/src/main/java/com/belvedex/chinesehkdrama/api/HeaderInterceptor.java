package com.belvedex.chinesehkdrama.api;

import android.content.Context;

import com.belvedex.chinesehkdrama.storage.SharedPreferencesStorage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's common headers to every request of the Api clients: the language chosen at the
 * first start ("zh" for a stored LOCALE of 1, "en" otherwise).
 */
public class HeaderInterceptor implements Interceptor {

    private final Context context;

    public HeaderInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String language = SharedPreferencesStorage.getIntValue(context, "LOCALE") == 1 ? "zh" : "en";
        Request request = chain.request().newBuilder()
                .header("Accept-Language", language)
                .build();
        return chain.proceed(request);
    }
}
