/*
 * Lazily built singleton like the RSS client, but with its own base URL and the Jspoon converter,
 * which fills a MovieDetail from the HTML of the requested page. getMovieDetail passes its url
 * through as given, so the base matters only when that url is relative.
 */
package com.belvedex.chinesehkdrama.api;

import android.content.Context;

import com.belvedex.chinesehkdrama.bean.MovieDetail;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public class MovieDetailApi {

    public static MovieDetailApi instance;
    private final String URL = "http://hkfree.co";
    private ApiService service;

    public MovieDetailApi(Context context, OkHttpClient client){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .addConverterFactory(JspoonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static MovieDetailApi getInstance(Context context) {
        // Built on the first call with 30-second timeouts and connection retry; later calls return
        // the same instance and ignore their context.
        if (instance == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new MovieDetailApi(context, builder.build());
        }
        return instance;
    }

    public Observable<MovieDetail> getMovieDetail(String url) {
        return service.loadMovieDetail(url);
    }

}
