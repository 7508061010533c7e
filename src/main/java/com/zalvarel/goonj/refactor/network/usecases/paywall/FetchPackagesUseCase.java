/*
 * Asks the paywall service for the packages that match a slug and a default flag, and passes the
 * outcome to every registered listener. fetchAndNotify sends the request asynchronously through
 * PaywallApi, with a bearer header built from Constants.ACCESS_TOKEN. Retrofit's callback then
 * calls notifySuccess or notifyFailure, which loop over getListeners() from BaseObservableView.
 * Only the listeners registered when the callback runs are told of the result.
 */
package com.zalvarel.goonj.refactor.network.usecases.paywall;

import com.zalvarel.goonj.models.Package;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.utility.Constants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchPackagesUseCase extends BaseObservableView<FetchPackagesUseCase.Listener> {

    public interface Listener{
        void onPackageSuccess(List<Package> packages);
        void onPackageFailure(String message);
    }

    private final PaywallApi paywallApi;

    public FetchPackagesUseCase(PaywallApi paywallApi) {
        this.paywallApi = paywallApi;
    }

    /**
     * Returns at once, and the result arrives later through Listener. On a 2xx response the parsed
     * body, which may be null for an empty reply, goes to onPackageSuccess.
     */
    public void fetchAndNotify(String slug, boolean isDefault){

        paywallApi.fetchPackages("Bearer "+ Constants.ACCESS_TOKEN,
                slug,
                isDefault)
                .enqueue(new Callback<List<Package>>() {
                    // A non-2xx status reaches the listeners as a failure with its status message.
                    @Override
                    public void onResponse(Call<List<Package>> call, Response<List<Package>> response) {
                        getLogger().printConsoleLog(call.request().url().toString());
                        if (response.isSuccessful()) {
                            notifySuccess(response.body());
                        }else{
                            notifyFailure(response.message());
                        }
                    }
                    // Transport errors, such as no connection or a body that cannot be converted,
                    // land here instead of onResponse. Listeners get the throwable's message,
                    // which may be null.
                    @Override
                    public void onFailure(Call<List<Package>> call, Throwable t) {
                        new Logger().printConsoleLog("Error in package fetch: ");
                        new Logger().printConsoleLog(t.getMessage());
                        notifyFailure(t.getMessage());
                    }
                });
    }

    /**
     * Each registered listener is told in turn. With none registered, the result is dropped.
     */
    private void notifyFailure(String message) {
        for (Listener l:
                getListeners()) {
            l.onPackageFailure(message);
        }
    }

    private void notifySuccess(List<Package> body) {
        for (Listener l:
                getListeners()) {
            l.onPackageSuccess(body);
        }
    }
}
