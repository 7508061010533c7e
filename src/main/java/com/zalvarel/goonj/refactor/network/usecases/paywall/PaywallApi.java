/*
 * Retrofit declaration of three paywall endpoints, resolved against the base URL of the Retrofit
 * instance that builds it. Callers pass the whole "Bearer ..." string as the Authorization header,
 * and fetchPaywall sends no header.
 */
package com.zalvarel.goonj.refactor.network.usecases.paywall;

import com.zalvarel.goonj.models.Package;
import com.zalvarel.goonj.models.Paywall;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaywallApi {
    @GET("paywall")
    Call<List<Paywall>> fetchPaywall();

    @POST("payment/status")
    Call<JsonElement> fetchStatus(@Header("Authorization") String accessToken, @Body HashMap<String,String> requestParams);

    /**
     * isDefault is sent as the query text true or false.
     */
    @GET("package")
    Call<List<Package>> fetchPackages(@Header("Authorization") String accessToken,
                                 @Query("slug") String slug,
                                 @Query("is_default") boolean isDefault);
}
