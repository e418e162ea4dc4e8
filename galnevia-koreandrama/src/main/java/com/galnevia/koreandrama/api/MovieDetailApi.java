/*
 * Fetches HTML pages through Retrofit and uses the Jspoon converter to parse each response into a
 * MovieDetail, which is returned as an RxJava Observable. getInstance builds one OkHttpClient with
 * 30-second timeouts, retry on connection failure and a HeaderInterceptor made from the context,
 * then keeps the result in a static field for reuse.
 */
package com.galnevia.koreandrama.api;

import android.content.Context;

import com.galnevia.koreandrama.bean.MovieDetail;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public class MovieDetailApi {
    private final String URL = "http://drama-detail.example";
    public static MovieDetailApi instance;
    private ApiService service;
    public MovieDetailApi(Context context, OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .addConverterFactory(JspoonConverterFactory.create())
                .build();
        // Every request this class makes goes through the service Retrofit creates here.
        service = retrofit.create(ApiService.class);
    }

    public static MovieDetailApi getInstance(Context context) {
        // The context is only read on the first call; later calls get the cached instance.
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
     * Returns the service's Observable without subscribing to it, so the caller decides when the
     * request runs.
     */
    public Observable<MovieDetail> getMovieDetail(String url) {
        return service.loadMovieDetail(url);
    }
}
