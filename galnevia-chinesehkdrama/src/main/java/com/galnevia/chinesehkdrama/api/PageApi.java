/*
 * Gives one shared Retrofit client that fetches HTML pages and converts them into Page beans with
 * the Jspoon converter. Like the other wrappers, it is created on the first getInstance call with
 * 30-second timeouts, retry and a HeaderInterceptor, and is reused afterwards.
 */
package com.galnevia.chinesehkdrama.api;

import android.content.Context;

import com.galnevia.chinesehkdrama.bean.Page;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

/**
 * A wrapper for retrofit
 */

public class PageApi {
    private ApiService service;
    private final String URL = "http://irss.se";
    public static PageApi instance;

    public PageApi(Context context, OkHttpClient okHttpClient) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .addConverterFactory(JspoonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static PageApi getInstance(Context context) {
        // Only the first caller's context is used to build the interceptor.
        if (instance == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new PageApi(context, builder.build());
        }
        return instance;
    }

    /**
     * A relative url resolves against the base host; an absolute one bypasses it.
     */
    public Observable<Page> loadUrl(String url) {
        return service.loadPage(url);
    }
}
