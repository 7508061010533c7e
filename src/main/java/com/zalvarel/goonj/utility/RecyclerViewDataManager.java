/*
 * Holds one footer Video tile for a list and turns a list that may be null into a non-null one.
 */
package com.zalvarel.goonj.utility;

import com.zalvarel.goonj.models.Video;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewDataManager {

    private Video footer;

    public RecyclerViewDataManager(){

        footer = new Video();
        footer.setTileType(Video.TileType.TILE_TYPE_FOOTER);
    }

    public Video getFooter() {
        return footer;
    }

    public List<Video> processDataSet(List<Video> videoList){

        if(videoList != null)
        {
            return videoList;
        }

        // A null input gives a new empty list. A non-null list is returned as the same object,
        // without the footer added.
        return new ArrayList<>();

    }

}
