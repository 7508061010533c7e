/*
 * Fetches the anchor list asynchronously through GoonjApi and passes the outcome to every
 * registered listener, either as the list or as an error message. A listener must be registered
 * before fetchAnchorsAndNotify is called, because listeners are read only when the callback runs.
 */
package com.zalvarel.goonj.refactor.network.usecases;

import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    This class acts as an UseCase to fetch Anchors from the backend and notify its listeners.
 */
public class FetchAnchorsListUseCase extends BaseObservableView<FetchAnchorsListUseCase.Listener> {
    private final GoonjApi mGoonjApi;


    public FetchAnchorsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchAnchorsAndNotify(){
        mGoonjApi.fetchAnchors().enqueue(new Callback<List<Anchor>>() {
            // Called for any HTTP response; isSuccessful sends 2xx codes on with the parsed body
            // and reports any other status with its HTTP status message.
            @Override
            public void onResponse(Call<List<Anchor>> call, Response<List<Anchor>> response) {
                getLogger().printConsoleLog(call.request().url().toString());
                if(response.isSuccessful())
                    notifySuccess(response.body());
                else
                    notifyFailure(response.message());
            }

            // Reached when no response arrives, as with a network or conversion error; the
            // throwable's message may be null.
            @Override
            public void onFailure(Call<List<Anchor>> call, Throwable t) {
                notifyFailure(t.getMessage());
            }
            });

    }

    private void notifyFailure(String error){
        for (Listener listener : getListeners()) {
            listener.onAnchorsFailure(error);

        }
    }

    private void notifySuccess(List<Anchor> anchorList){
        for (Listener listener : getListeners()) {
            listener.onAnchorsSuccess(anchorList);

        }
    }

    public interface Listener {
        void onAnchorsSuccess(List<Anchor> anchors);
        void onAnchorsFailure(String error);
    }


}
