package com.galnevia.chinesehkdrama.api;

import android.content.Context;

import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's common headers to every request: the language the user chose (LOCALE 1 is
 * Chinese, anything else English).
 */
public class HeaderInterceptor implements Interceptor {

    private Context context;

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
