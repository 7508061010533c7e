/*
 * Describes a live channel read by Gson: the serialized names map backend fields such as _id,
 * hls_link and package_id onto the Java fields. The status field is local playback state and is
 * never read from or sent to the backend.
 */
package com.zalvarel.goonj.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A live channel as the backend lists it. The playing status is local.
 */
public class Channel implements Serializable {

    public enum Status {
        STATUS_PLAYING, STATUS_NOT_PLAYING
    }

    @SerializedName("_id")
    private String id;
    private String name;
    private String slug;
    private String thumbnail;
    @SerializedName("hls_link")
    private String hlsLink;
    @SerializedName("views_count")
    private int viewsCount;
    @SerializedName("ad_tag_source")
    private String adTagSource;
    /**
     * Ids of the packages that include this channel.
     */
    @SerializedName("package_id")
    private List<String> packageIds;
    /**
     * Transient, so Gson and Java serialization skip it. A newly constructed channel starts as not
     * playing, but after Java deserialization it is null, since field initializers do not run
     * then.
     */
    private transient Status status = Status.STATUS_NOT_PLAYING;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getHlsLink() {
        return hlsLink;
    }

    public void setHlsLink(String hlsLink) {
        this.hlsLink = hlsLink;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getAdTagSource() {
        return adTagSource;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * True when the given package includes this channel.
     */
    public boolean isAllowed(String packageId) {
        // A channel with no package_id list belongs to no package; matching is by exact string
        // equality.
        return packageIds != null && packageIds.contains(packageId);
    }
}
