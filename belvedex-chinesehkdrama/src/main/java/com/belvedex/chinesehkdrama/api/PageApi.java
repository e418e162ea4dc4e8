/*
 * Lazily built singleton that fetches a page by URL and parses its HTML into a Page with the
 * Jspoon converter; the Retrofit base URL only resolves a relative url argument.
 */
package com.belvedex.chinesehkdrama.api;

import android.content.Context;

import com.belvedex.chinesehkdrama.bean.Page;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public class PageApi {

    /**
     * Shared by all callers once getInstance sets it, though the public constructor can still
     * build a separate client.
     */
    public static PageApi instance;
    private final String URL = "http://irss.se";
    private ApiService service;

    public PageApi(Context context, OkHttpClient client){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .addConverterFactory(JspoonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static PageApi getInstance(Context context) {
        if (instance == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new PageApi(context, builder.build());
        }
        return instance;
    }

    /**
     * The returned Observable sends the GET only when subscribed, and failures such as a 30-second
     * timeout arrive through onError.
     */
    public Observable<Page> loadUrl(String url) {
        return service.loadPage(url);
    }
}
