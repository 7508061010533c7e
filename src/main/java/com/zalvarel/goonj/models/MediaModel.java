/*
 * A mutable bundle that describes one playback request: the stream URL, id, title, filename,
 * category and network labels, feed type, an ad tag with its source, and the live and
 * maintain-state flags. No field is checked or derived from another. Strings stay null and both
 * flags stay false until their setters run.
 */
package com.zalvarel.goonj.models;

/**
 * What a player is asked to play: the stream URL with the details that go with it.
 */
public class MediaModel {
    private String id;
    private String url;
    private String title;
    private String filename;
    private String category;
    private String network;
    private String feedType;
    /**
     * The ad tag and its source are separate fields, so setting one leaves the other as it was.
     */
    private String adTag;
    private String adTagSource;
    /**
     * A boolean field defaults to false, so a model counts as not live unless setLive(true) is
     * called.
     */
    private boolean live;
    private boolean maintainState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setAdTagSource(String adTagSource) {
        this.adTagSource = adTagSource;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setMaintainState(boolean maintainState) {
        this.maintainState = maintainState;
    }
}
