package com.belvedex.chinesehkdrama.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

/**
 * This client posts to the search service. Bodies stay raw: the caller encrypts the request and
 * decrypts the response.
 */
public class SearchApi {

    public static final String SEARCH_URL = "http://myrss.nu";
    public static SearchApi instance;
    private ApiService service;

    public SearchApi(Context context, OkHttpClient client){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SEARCH_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * Built lazily once, with the same 30-second timeouts and interceptor as the other clients.
     */
    public static SearchApi getInstance(Context context) {
        if (instance == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new HeaderInterceptor(context));
            instance = new SearchApi(context, builder.build());
        }
        return instance;
    }

    public Observable<ResponseBody> searchMovie(String token, String lang, String hash, String apiUrl, RequestBody body) {
        return service.searchMovie(token, lang, hash, apiUrl, body);
    }
}
