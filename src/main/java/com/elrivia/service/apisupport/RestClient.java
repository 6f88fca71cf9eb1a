/*
 * Builds the ApiService once on first use, against BuildConfig.BASEURL with a Gson converter;
 * synchronized so concurrent first calls share one instance.
 */
package com.elrivia.service.apisupport;

import android.os.Handler;
import android.os.Looper;

import com.elrivia.service.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the doctors' REST API. Callbacks run on the main thread.
 */
public class RestClient {

    private static ApiService service;

    public static synchronized ApiService getService() {
        if (service == null) {
            // Callbacks are posted to the main looper, so onResponse and onFailure may touch views
            // directly.
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
