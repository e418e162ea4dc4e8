/*
 * Declares the HTTP calls used by three Retrofit wrappers, each built on a different base URL and
 * converter. RSS results go through an XML converter, while MovieDetail and Page results go
 * through an HTML-parsing one. Each call returns an RxJava Observable.
 */
package com.galnevia.chinesehkdrama.api;

import com.galnevia.chinesehkdrama.bean.MovieDetail;
import com.galnevia.chinesehkdrama.bean.Page;
import com.galnevia.chinesehkdrama.bean.RSS;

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

    @POST()
    Observable<ResponseBody> searchMovie(@Header("AUTHORIZATION") String authorization, @Header("LANGUAGE") String language,
                                      @Header("USERNAME") String username, @Url String url, @Body RequestBody body);

    /**
     * The leading slash resolves the path from the host root of the base URL.
     */
    @GET("/drama/category/{channel}/{page}")
    Observable<RSS> getMovieByChannel(@Path("channel") String channel, @Path("page") int page);

    @GET("/drama/info/{film}/{page}")
    Observable<RSS> getMovieById(@Path("film") String film, @Path("page") int page);

    @GET
    Observable<RSS> loadUrl(@Url String url);

    @GET
    Observable<MovieDetail> loadMovieDetail(@Url String url);

    @GET
    Observable<Page> loadPage(@Url String url);

}
