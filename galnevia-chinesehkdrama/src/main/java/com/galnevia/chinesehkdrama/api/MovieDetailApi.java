/*
 * Gives one shared Retrofit client that fetches pages from its HTML host and converts them into
 * MovieDetail beans with the Jspoon converter. It is built on first getInstance call with
 * 30-second timeouts, connection retry and a HeaderInterceptor, and later calls reuse it.
 */
package com.galnevia.chinesehkdrama.api;

import android.content.Context;

import com.galnevia.chinesehkdrama.bean.MovieDetail;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

/**
 * A wrapper for retrofit
 */

public class MovieDetailApi {
    private ApiService service;
    private final String URL = "http://hkfree.co";
    public static MovieDetailApi instance;

    public MovieDetailApi(Context context, OkHttpClient okHttpClient) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .addConverterFactory(JspoonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static MovieDetailApi getInstance(Context context) {
        // Only the first caller's context is used to build the interceptor.
        if (instance == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new MovieDetailApi(context, builder.build());
        }
        return instance;
    }

    /**
     * The url may be absolute or relative to the base host; parsing into MovieDetail happens in
     * the converter.
     */
    public Observable<MovieDetail> getMovieDetail(String url) {
        return service.loadMovieDetail(url);
    }
}
