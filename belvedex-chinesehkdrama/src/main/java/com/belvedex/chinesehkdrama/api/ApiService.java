/*
 * Retrofit interface for every remote call. Each method returns a lazy Observable, and the
 * Retrofit instance that creates it decides the base URL and how the body is parsed.
 */
package com.belvedex.chinesehkdrama.api;

import com.belvedex.chinesehkdrama.bean.MovieDetail;
import com.belvedex.chinesehkdrama.bean.Page;
import com.belvedex.chinesehkdrama.bean.RSS;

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

    @GET
    Observable<Page> loadPage(@Url String url);

    @GET("/drama/info/{film}/{page}")
    Observable<RSS> getMovieById(@Path("film") String film, @Path("page") int page);

    @GET("/drama/category/{channel}/{page}")
    Observable<RSS> getMovieByChannel(@Path("channel") String channel, @Path("page") int page);

    @GET
    Observable<MovieDetail> loadMovieDetail(@Url String url);

    @GET
    Observable<RSS> loadUrl(@Url String url);

    @POST
    Observable<ResponseBody> searchMovie(@Header("AUTHORIZATION") String token, @Header("LANGUAGE") String lang, @Header("USERNAME") String hash, @Url String apiUrl, @Body RequestBody body);

}
