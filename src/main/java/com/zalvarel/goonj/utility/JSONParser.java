package com.zalvarel.goonj.utility;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.models.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads backend and config JSON into the app's models. Each method gives null (or an empty list
 * for the tabs) when the text can't be read.
 */
public class JSONParser {

    private static final Gson GSON = new Gson();

    /**
     * A feed: the backend's array of videos.
     */
    public static List<Video> getFeed(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<List<Video>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One channel, from its object.
     */
    public static Channel getLiveDetailsModel(String json) {
        try {
            return GSON.fromJson(json, Channel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One video, from its object or from the first element of an array.
     */
    public static Video getVodDetailsModel(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                element = element.getAsJsonArray().get(0);
            }
            return GSON.fromJson(element, Video.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The tabs of a categories config: an array of objects with tab_name, slug, carousel,
     * category, url, desc and style.
     */
    public static List<TabsModel> getTabsList(String json) {
        List<TabsModel> tabs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject tab = array.getJSONObject(i);
                tabs.add(new TabsModel(tab.getString("tab_name"), tab.optString("slug", null),
                        tab.optString("carousel", null), tab.getString("category"), tab.optString("url", null),
                        tab.optString("desc", null), tab.optString("style", null)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabs;
    }
}
