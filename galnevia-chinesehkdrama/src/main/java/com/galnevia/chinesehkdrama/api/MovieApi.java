/*
 * Gives one shared Retrofit client for the RSS host that parses XML responses into RSS beans with
 * SimpleXml. getInstance builds it on first use with 30-second connect, read and write timeouts,
 * connection retry and a HeaderInterceptor. Every later call returns that same object. The public
 * methods pass their arguments straight to ApiService and hand back its Observables.
 */
package com.galnevia.chinesehkdrama.api;

import android.content.Context;

import com.galnevia.chinesehkdrama.bean.RSS;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

/**
 * A wrapper for retrofit
 */

public class MovieApi {
    private ApiService service;
    /**
     * Base URL for the relative paths used by getMovieByChannel and getMovieById.
     */
    private final String URL = "http://myrss.nu";
    public static MovieApi instance;

    public MovieApi(Context context, OkHttpClient okHttpClient) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static MovieApi getInstance(Context context) {
        // Only the first caller's context reaches the HeaderInterceptor; later contexts are
        // ignored.
        if (instance == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new MovieApi(context, builder.build());
        }
        return instance;
    }

    public Observable<RSS> getMovieByChannel(String channelId, int page) {
        return service.getMovieByChannel(channelId, page);
    }

    public Observable<RSS> getMovieById(String filmId, int page) {
        return service.getMovieById(filmId, page);
    }

    /**
     * An absolute url replaces the base URL entirely; a relative one is resolved against it.
     */
    public Observable<RSS> loadUrl(String url) {
        return service.loadUrl(url);
    }
}
