/*
 * Retrofit declaration of the drama endpoints. Each method returns an RxJava Observable that sends
 * its request when subscribed.
 */
package com.galnevia.koreandrama.api;

import com.galnevia.koreandrama.bean.MovieDetail;
import com.galnevia.koreandrama.bean.Page;
import com.galnevia.koreandrama.bean.RSS;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {
    @POST
    Observable<ResponseBody> searchMovie(@Header("AUTHORIZATION") String authHeader,
                                         @Header("LANGUAGE") String language,
                                         @Header("USERNAME") String username,
                                         @Url String url,
                                         @Body RequestBody body);

    /**
     * The leading slash resolves the path from the host root of the base URL; channel x with page
     * 2 gives /drama/category/x/2.
     */
    @GET("/drama/category/{channel}/{page}")
    Observable<RSS> getMovieByChannel(@Path("channel") String channel, @Path("page") int page);


    @GET("/drama/info/{film}/{page}")
    Observable<RSS> getMovieById(@Path("film") String movieId, @Path("page") int page);


    @GET
    Observable<MovieDetail> loadMovieDetail(@Url String url);

    @GET
    Observable<Page> loadPage(@Url String url);

    @GET
    Observable<RSS> loadUrl(@Url String url);
}
