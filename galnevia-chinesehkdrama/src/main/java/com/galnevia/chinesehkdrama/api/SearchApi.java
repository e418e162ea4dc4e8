package com.galnevia.chinesehkdrama.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

/**
 * A wrapper for retrofit: the encrypted search service. Bodies go and come back as raw bytes.
 */

public class SearchApi {
    private ApiService service;
    /**
     * Base of the search service; callers append the servlet path. A reserved name: the service
     * is reached through the HTTP proxy the JVM is given.
     */
    public static final String SEARCH_URL = "http://search.invalid";
    public static SearchApi instance;

    public SearchApi(Context context, OkHttpClient okHttpClient) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(SEARCH_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static SearchApi getInstance(Context context) {
        if (instance == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new SearchApi(context, builder.build());
        }
        return instance;
    }

    public Observable<ResponseBody> searchMovie(String authorization, String language, String username, String url, RequestBody body) {
        return service.searchMovie(authorization, language, username, url, body);
    }
}
