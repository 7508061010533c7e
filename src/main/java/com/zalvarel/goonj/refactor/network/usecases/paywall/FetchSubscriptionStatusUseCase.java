/*
 * Posts a subscription status check for the given msisdn and package id to the paywall service,
 * and hands the JSON answer to every registered listener. fetchAndNotify builds the request body
 * as a string map in which source is always "app". It sends that body through
 * PaywallApi.fetchStatus with a bearer header. The asynchronous callback turns the Gson reply into
 * an org.json JSONObject before calling notifySuccess. A non-2xx status, a transport error or a
 * failed conversion goes to notifyFailure instead, so each call ends in exactly one of the two
 * notifications.
 */
package com.zalvarel.goonj.refactor.network.usecases.paywall;

import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.utility.Constants;
import com.google.gson.JsonElement;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchSubscriptionStatusUseCase extends BaseObservableView<FetchSubscriptionStatusUseCase.Listener> {

    public interface Listener {
        void onSubscriptionSuccess(JSONObject jsonObject);
        void onSubscriptionFailure(String subResponse);
    }

    private final PaywallApi paywallApi;

    public FetchSubscriptionStatusUseCase(PaywallApi paywallApi) {
        this.paywallApi = paywallApi;
    }

    public void fetchAndNotify(String msisdn, String packageId){
        // Each call builds a fresh map of three entries, which becomes the POST body. A null
        // msisdn or packageId is put in as it stands.
        HashMap<String,String> requestParams = new HashMap<>();
        requestParams.put("msisdn",msisdn);
        requestParams.put("source","app");
        requestParams.put("package_id", packageId);
        getLogger().printConsoleLog("Package ID: "+packageId);

        paywallApi.fetchStatus("Bearer " + Constants.ACCESS_TOKEN,requestParams)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        getLogger().printConsoleLog(call.request().url().toString());
                        if(response.isSuccessful()){
                            try {
                                // The Gson tree is serialised again so listeners get a JSONObject.
                                // If the body is not a JSON object, or is null, the listeners are
                                // told of a failure.
                                notifySuccess(new JSONObject(response.body().toString()));
                            }catch (Exception e)
                            {
                                // The stack trace goes to standard error, and listeners get only
                                // the exception's message.
                                e.printStackTrace();
                                notifyFailure(e.getMessage());
                            }
                        }
                        else{
                            getLogger().printConsoleLog("FAIL - 1");
                            notifyFailure(response.message());
                        }
                    }
                    // Reached when no HTTP response came back at all. The throwable's message,
                    // which may be null, goes to listeners in place of a status message.
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        getLogger().printConsoleLog("FAIL - 2");
                        notifyFailure(t.getMessage());
                    }
                });
    }

    /**
     * Both notify methods run on the thread that Retrofit delivers callbacks on, and they loop
     * over whatever getListeners() holds at that moment.
     */
    private void notifyFailure(String message) {
        for (Listener l:getListeners()) {
            l.onSubscriptionFailure(message);
        }
    }

    private void notifySuccess(JSONObject obj) {
        for (Listener l:getListeners()) {
            l.onSubscriptionSuccess(obj);
        }
    }
}
