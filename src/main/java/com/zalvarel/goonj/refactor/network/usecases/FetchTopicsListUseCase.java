/*
 * Requests all topics from the backend and broadcasts the result, as a topic list or an error
 * message, to each listener attached through its observable base; the request is asynchronous and
 * each call issues a new request.
 */
package com.zalvarel.goonj.refactor.network.usecases;

import com.zalvarel.goonj.models.Topic;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    This class acts as an UseCase to fetch Topics from the backend and notify its listeners.
 */
public class FetchTopicsListUseCase extends BaseObservableView<FetchTopicsListUseCase.Listener> {
    private final GoonjApi mGoonjApi;


    public FetchTopicsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchTopicsAndNotify(){
        mGoonjApi.fetchTopics().enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                // The request URL is logged before the status check, so failed HTTP calls are
                // logged too.
                getLogger().printConsoleLog(call.request().url().toString());
                if(response.isSuccessful())
                    notifySuccess(response.body());
                else
                    notifyFailure(response.message());
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
                notifyFailure(t.getMessage());
            }
            });

    }

    /**
     * Both notify methods loop over the current listeners in order; an exception thrown by one
     * listener stops the loop before later listeners are told.
     */
    private void notifyFailure(String error){
        for (Listener listener : getListeners()) {
            listener.onTopicsFailure(error);

        }
    }

    private void notifySuccess(List<Topic> topicList){
        for (Listener listener : getListeners()) {
            listener.onTopicsSuccess(topicList);

        }
    }

    public interface Listener {
        void onTopicsSuccess(List<Topic> topics);
        void onTopicsFailure(String error);
    }


}
