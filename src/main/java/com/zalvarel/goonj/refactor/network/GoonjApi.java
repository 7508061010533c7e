/*
 * Declares the backend endpoints as a Retrofit interface: each method is a GET on a relative path
 * whose parameters become query-string entries, returning a Call that the use cases enqueue and
 * whose JSON body is converted into model lists.
 */
package com.zalvarel.goonj.refactor.network;

import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.models.Topic;
import com.zalvarel.goonj.models.Video;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/*
    This class acts as an adapter to make requests to the Goonj Backend.
 */
public interface GoonjApi {
    @GET("anchor")
    Call<List<Anchor>> fetchAnchors();

    @GET("live")
    Call<List<Channel>> fetchChannels(@Query("package_id")String packageId);

    /**
     * The anchor, topics and program values are marked encoded=true, so Retrofit inserts them as
     * given and callers must URL-encode them first; limit and skip page the results.
     */
    @GET("video")
    Call<List<Video>> fetchFollowingVODs(
            @Query("category") String category,
            @Query(value="anchor", encoded=true) String followingAnchor,
            @Query(value="topics", encoded=true) String followingTopics,
            @Query(value="program", encoded=true) String followingPrograms,
            @Query("limit") int limit,
            @Query("skip") int skip
            );

    @GET("video")
    Call<List<Video>> fetchVODs(
            @Query("category") String category,
            @Query("limit") int limit,
            @Query("skip") int skip
                                );


    @GET("program")
    Call<List<Program>> fetchPrograms();

    @GET("search")
    Call<List<Video>> fetchSearch(@Query("term") String term,@Query("limit") int limit,@Query("skip") int skip);

    @GET("topic")
    Call<List<Topic>> fetchTopics();
}
