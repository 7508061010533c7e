/*
 * Supplies video lists from several requests and reports them all through one Listener. Category
 * feeds, search results and a following feed built from the user's followed anchors, topics and
 * programs come through GoonjApi. Comedy videos come from a RestClient request whose JSON string
 * is parsed here into Video objects. Every path ends in onVideosSuccess or onVideosFailed on each
 * registered listener, so a listener cannot tell which request a result belongs to when several
 * run at once.
 */
package com.zalvarel.goonj.refactor.network.usecases;

import android.content.Context;

import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.network.GoonjApi;
import com.zalvarel.goonj.storage.DBHelper;
import com.zalvarel.goonj.utility.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    This class acts as an UseCase to fetch Videos from the backend and notify its listeners.
 */

public class FetchVideosListUseCase extends BaseObservableView<FetchVideosListUseCase.Listener> {
    private final GoonjApi mGoonjApi;

    public FetchVideosListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    /**
     * The RestClient is given COMEDY_BASE_URL followed by url, and subCat is captured so the
     * parser can choose each video's tile type.
     */
    public void fetchComedyVideosAndNotify(Context context, String url, final String subCat, int limit, int skip) {
        RestClient client = new RestClient(context, Constants.COMEDY_BASE_URL + url, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String strResponse) {
                notifySuccess(strResponse, subCat);
            }

            @Override
            public void onFailed(int errorCode, String errorText) {
                // The failure text is the fixed prefix followed by the client's error text; the
                // error code is not passed on.
                notifyFailure("Error: failed to fetch ideation videos. " + errorText);
            }
        });
        client.executeComedyReq();

    }

    /**
     * Both overloads of this name fetch a page by category, limit and skip; this one ignores what
     * the user follows.
     */
    public void fetchVideosAndNotify(String category, int limit, int skip){
        mGoonjApi.fetchVODs(category,limit,skip).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                getLogger().printConsoleLog(call.request().url().toString());

                if(response.isSuccessful())
                    notifySuccess(response.body());
                else
                    notifyFailure(response.message());
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                notifyFailure(t.getMessage());
            }
        });

    }

    public void fetchVideosAndNotify(DBHelper dbHelper, String category, int limit, int skip) {
        // The try covers building the request, so an exception from DBHelper or URLEncoder.encode
        // is printed and no listener is notified, because the request is never enqueued.
        try {

            // following types: 1 = anchors, 0 = topics, 2 = programs
            mGoonjApi.fetchFollowingVODs(category,
                    dbHelper.getUserFollowingString(1),
                    URLEncoder.encode(dbHelper.getUserFollowingString(0), "utf-8"),
                    URLEncoder.encode(dbHelper.getUserFollowingString(2), "utf-8"),
                    limit,
                    skip).enqueue(new Callback<List<Video>>() {
                @Override
                public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                    getLogger().printConsoleLog(call.request().url().toString());

                    if(response.isSuccessful())
                        notifySuccess(response.body());
                    else
                        notifyFailure(response.message());
                }

                @Override
                public void onFailure(Call<List<Video>> call, Throwable t) {
                    notifyFailure(t.getMessage());
                }



            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Search results arrive through the same listener callbacks as category feeds.
     */
    public void fetchSearchAndNotify(String term,int limit,int skip){
        mGoonjApi.fetchSearch(term,limit,skip).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                getLogger().printConsoleLog(call.request().url().toString());

                if(response.isSuccessful())
                    notifySuccess(response.body());
                else
                    notifyFailure(response.message());
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                notifyFailure(t.getMessage());
            }
        });
    }

    private void notifyFailure(String error){
        for (Listener listener : getListeners()) {
            listener.onVideosFailed(error);

        }
    }

    private void notifySuccess(List<Video> videoList){
        for (Listener listener : getListeners()) {
            listener.onVideosSuccess(videoList);

        }
    }

    /**
     * Every element must have videos_id, title, description and slug, or getString throws. One bad
     * element discards the whole list, and listeners are told of a failure. An empty array notifies
     * an empty list.
     */
    private void notifySuccess(String strResponse, String subCat) {
        // Every element becomes a Video before any listener hears about it, so listeners get
        // either the complete list or a failure, never part of it.
        try {
            List<Video> videoList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(strResponse);
            for(int i=0; i<jsonArray.length(); i++) {
                Video video = new Video();
                video.setId(jsonArray.getJSONObject(i).getString("videos_id"));
                video.setTitle(jsonArray.getJSONObject(i).getString("title"));
                video.setDescription(jsonArray.getJSONObject(i).getString("description"));
                video.setSlug(jsonArray.getJSONObject(i).getString("slug"));
                // Only elements with thumbnail_url get poster, category, tile type and video URL;
                // when thumbnail_url is present, poster_url is read with getString and must exist
                // too.
                if (jsonArray.getJSONObject(i).has("thumbnail_url")) {
                    video.setThumbnailUrl(jsonArray.getJSONObject(i).getString("thumbnail_url"));
                    video.setPosterUrl(jsonArray.getJSONObject(i).getString("poster_url"));
                    video.setCategory("comedy");
                    // Sub-category matching ignores case: "Pranks" lowercases to pranks and gets
                    // TILE_TYPE_PRANKS, "Drama" or "shows" get TILE_TYPE_SHOW, and null or any
                    // other value leaves the tile type unset.
                    if(subCat != null && subCat.toLowerCase().equals("pranks")) {
                        video.setTileType(Video.TileType.TILE_TYPE_PRANKS);
                    } else if(subCat != null && (subCat.toLowerCase().equals("shows") || subCat.toLowerCase().equals("drama"))) {
                        video.setTileType(Video.TileType.TILE_TYPE_SHOW);
                    }
                    if (jsonArray.getJSONObject(i).has("video_url")) {
                        video.setVideoUrl(jsonArray.getJSONObject(i).getString("video_url"));
                    }

                }
                videoList.add(video);
            }
            // Listeners are called inside the try, so an exception thrown by a listener is also
            // caught and then reported to all listeners as a failure.
            for (Listener listener : getListeners()) {
                listener.onVideosSuccess(videoList);

            }
        } catch (Exception exception) {
            // JSON errors reach the listeners as a failure.
            exception.printStackTrace();
            notifyFailure(exception.getMessage());
        }
    }

    public interface Listener {
        void onVideosSuccess(List<Video> videos);
        void onVideosFailed(String error);
    }


}
