package com.zalvarel.goonj.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A program (show) as the backend lists it. The selected flag is local and not sent.
 */
public class Program implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String thumb;
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isSelected() {
        return selected;
    }
}
