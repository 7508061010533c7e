/*
 * Fetches live channels for a package through GoonjApi, asynchronously, and reports either the
 * channel list or an error string to each registered listener; with no listeners the result is
 * dropped.
 */
package com.zalvarel.goonj.refactor.network.usecases;

import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    This class acts as an UseCase to fetch Channels from the backend and notify its listeners.
 */
public class FetchChannelsListUseCase extends BaseObservableView<FetchChannelsListUseCase.Listener> {
    private final GoonjApi mGoonjApi;


    public FetchChannelsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    /**
     * The filter is sent as the package_id query parameter, and Retrofit leaves a null value out
     * of the URL.
     */
    public void fetchChannelsAndNotify(String filter){
        mGoonjApi.fetchChannels(filter).enqueue(new Callback<List<Channel>>() {
            // Logs the requested URL first, then routes 2xx responses to onChannelsSuccess and any
            // other status to onChannelsFailure with the HTTP reason message.
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                getLogger().printConsoleLog(call.request().url().toString());
                if(response.isSuccessful())
                    notifySuccess(response.body());
                else
                    notifyFailure(response.message());
            }

            // Transport or parsing errors end here instead of in onResponse, so each call produces
            // exactly one notification.
            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {
                notifyFailure(t.getMessage());
            }
        });

    }

    private void notifyFailure(String error){
        for (Listener listener : getListeners()) {
            listener.onChannelsFailure(error);

        }
    }

    private void notifySuccess(List<Channel> channelList){
        for (Listener listener : getListeners()) {
            listener.onChannelsSuccess(channelList);

        }
    }

    public interface Listener {
        void onChannelsSuccess(List<Channel> channels);
        void onChannelsFailure(String error);
    }


}
