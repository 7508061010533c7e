/*
 * Loads the program list from the backend with an enqueued Retrofit call and tells registered
 * listeners of success or failure; it takes no parameters and keeps no state beyond the API
 * reference.
 */
package com.zalvarel.goonj.refactor.network.usecases;

import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    This class acts as an UseCase to fetch Programs from the backend and notify its listeners.
 */
public class FetchProgramsListUseCase extends BaseObservableView<FetchProgramsListUseCase.Listener> {
    private final GoonjApi mGoonjApi;


    public FetchProgramsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    /**
     * Returns at once; the outcome arrives later through the callback, so callers read results in
     * their Listener rather than from this method.
     */
    public void fetchProgramsAndNotify(){
        mGoonjApi.fetchPrograms().enqueue(new Callback<List<Program>>() {
            @Override
            public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {
                getLogger().printConsoleLog(call.request().url().toString());
                // A successful status with an empty JSON array notifies an empty list, while a
                // non-2xx status reports response.message() and leaves any error body unread.
                if(response.isSuccessful())
                    notifySuccess(response.body());
                else
                    notifyFailure(response.message());
            }

            @Override
            public void onFailure(Call<List<Program>> call, Throwable t) {
                notifyFailure(t.getMessage());
            }
        });

    }

    private void notifyFailure(String error){
        for (Listener listener : getListeners()) {
            listener.onProgramsFailure(error);

        }
    }

    private void notifySuccess(List<Program> programList){
        for (Listener listener : getListeners()) {
            listener.onProgramsSuccess(programList);

        }
    }

    public interface Listener {
        void onProgramsSuccess(List<Program> programs);
        void onProgramsFailure(String error);
    }


}
