/*
 * Fetches XML feeds through Retrofit, parses each response into an RSS object and hands results
 * back as RxJava Observables. getInstance builds one OkHttpClient with 30-second connect, read and
 * write timeouts, retry on connection failure and a HeaderInterceptor made from the context. It
 * then stores the new object in a static field so later calls share it. The three public methods
 * pass their arguments straight to the generated ApiService and return its Observable unchanged.
 */
package com.galnevia.koreandrama.api;

import android.content.Context;

import com.galnevia.koreandrama.bean.RSS;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

public class MovieApi {
    private final String URL = "http://rss-feed.example";
    public static MovieApi instance;
    private ApiService service;
    public MovieApi(Context context, OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
        // Retrofit generates the ApiService implementation here, and every request method below
        // goes through this field.
        service = retrofit.create(ApiService.class);
    }

    public static MovieApi getInstance(Context context) {
        // Only the first call builds the client; later calls return the cached instance and ignore
        // their context.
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

    public Observable<RSS> getMovieByChannel(String channel, int page) {
        return service.getMovieByChannel(channel, page);
    }

    public Observable<RSS> getMovieById(String movieId, int page) {
        return service.getMovieById(movieId, page);
    }

    /**
     * The url argument goes to the service as given.
     */
    public Observable<RSS> loadUrl(String url) {
        return service.loadUrl(url);
    }
}
