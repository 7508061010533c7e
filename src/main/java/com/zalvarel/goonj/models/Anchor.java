package com.zalvarel.goonj.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A news anchor as the backend lists it. The selected flag is local and not sent.
 */
public class Anchor implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String thumb;
    private transient boolean selected;

    public Anchor() {
    }

    public Anchor(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
