/*
 * Builds the app's network layer: one OkHttpClient shared by two lazily created Retrofit
 * instances, one for the main API and one for the paywall API. The client's interceptor checks
 * every response and opens GeoRestrictedActivity when a request returns status 504. Each Retrofit
 * is built once per InjectionRoot and then handed out as typed API proxies through getGoonjApi and
 * getPaywallApi.
 */
package com.zalvarel.goonj.refactor.di;

import android.content.Context;
import android.content.Intent;

import com.zalvarel.goonj.activities.GeoRestrictedActivity;
import com.zalvarel.goonj.refactor.network.GoonjApi;
import com.zalvarel.goonj.refactor.network.usecases.paywall.PaywallApi;
import com.zalvarel.goonj.utility.Constants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InjectionRoot {
    private Context mContext;
    private Retrofit mRetrofit;
    private Retrofit mPaywallRetrofit;

    /**
     * The interceptor reads mContext only when a request runs, so it uses the context the
     * constructor stored even though this field is initialised first.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                if (response.code() == 504) {
                    // 504 status code is received - geo access error
                    Intent intent = new Intent(mContext, GeoRestrictedActivity.class);
                    // Android requires this flag when an activity is started from a context that
                    // is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                // The response is still returned, so the caller's request completes normally even
                // after the activity is launched.
                return response;
            }
        })
        .build();

    public InjectionRoot(Context context) {
        mContext = context;
    }

    /**
     * Falls back to the literal default base URL only when API_BASE_URL is null. An empty string
     * is passed through as it is.
     */
    private Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Constants.API_BASE_URL == null ? "https://api.streaming.example/v2/" : Constants.API_BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    private Retrofit getPaywallRetrofit() {
        if (mPaywallRetrofit == null) {
            // Unlike the main API, an empty PAYWALL_BASE_URL also falls back to the default.
            mPaywallRetrofit = new Retrofit.Builder()
                    .baseUrl(Constants.PAYWALL_BASE_URL == null || Constants.PAYWALL_BASE_URL.isEmpty() ?
                            "https://api.streaming.example/v2/" : Constants.PAYWALL_BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mPaywallRetrofit;
    }

    /**
     * The shared client, also used by RestClient for the app's plain requests.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Retrofit.create builds a new proxy on each call, but every proxy shares the cached Retrofit
     * and the OkHttpClient.
     */
    public GoonjApi getGoonjApi() {
        return getRetrofit().create(GoonjApi.class);
    }

    public PaywallApi getPaywallApi() {
        return getPaywallRetrofit().create(PaywallApi.class);
    }
}
