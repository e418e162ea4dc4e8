/*
 * Lazily built singleton that wraps ApiService for RSS feeds. Its Retrofit gets a fixed base URL,
 * the RxJava call adapter and a SimpleXML converter, so responses are parsed from XML into RSS
 * beans. The three public methods pass their arguments straight through and return the Observable
 * unchanged.
 */
package com.belvedex.chinesehkdrama.api;

import android.content.Context;

import com.belvedex.chinesehkdrama.bean.RSS;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

public class MovieApi {

    /**
     * Filled on the first getInstance call and reused after that, so the contexts of later calls
     * are ignored.
     */
    public static MovieApi instance;
    private final String URL = "http://myrss.nu";
    private ApiService service;

    public MovieApi(Context context, OkHttpClient client){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static MovieApi getInstance(Context context) {
        if (instance == null){
            // The client waits up to 30 seconds to connect, read and write, retries failed
            // connections and runs HeaderInterceptor on every request.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new MovieApi(context, builder.build());
        }
        return instance;
    }

    public Observable<RSS> getMovieByChannel(String channel, int page) {
        return service.getMovieByChannel(channel, page);
    }

    public Observable<RSS> getMovieById(String filmId, int page) {
        return service.getMovieById(filmId, page);
    }

    public Observable<RSS> loadUrl(String url) {
        return service.loadUrl(url);
    }
}
