/*
 * Wraps an ApiService built on SEARCH_URL with an OkHttp client that has 30-second timeouts and
 * the language interceptor. getInstance builds it on the first call and returns that same object
 * afterwards.
 */
package com.galnevia.koreandrama.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public class SearchApi {
    public static final String SEARCH_URL = "http://drama-search.example";
    /**
     * Set by getInstance on first use; the context passed to later calls is not used.
     */
    public static SearchApi instance;
    private ApiService service;
    public SearchApi(Context context, OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SEARCH_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static SearchApi getInstance(Context context) {
        if (instance == null) {
            // Connect, read and write each time out after 30 seconds, and failed connections are
            // retried.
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

    public Observable<ResponseBody> searchMovie(String authHeader, String language, String username, String url, RequestBody body) {
        // Only search goes through this wrapper; the url argument overrides SEARCH_URL for the
        // call.
        return service.searchMovie(authHeader, language, username, url, body);
    }
}
