package com.melvitix.software.branenia.service;

import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit clients that talk to the Branenia server.
 */
public class BraneniaServiceGenerator {

    /**
     * Creates a client for the server at host and port, e.g. "http://example.org" and "9000" give
     * the endpoint "http://example.org:9000". The host must include its scheme. Bodies are read
     * and written with Gson. HttpURLConnection is used because OkHttp rejects a POST without a
     * body, and some server calls have none.
     */
    public static <S> S createService(Class<S> serviceClass, String host, String port) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(host + ":" + port)
                .setClient(new UrlConnectionClient())
                .setConverter(new GsonConverter(new Gson()))
                .build();
        return restAdapter.create(serviceClass);
    }
}
