/*
 * One feed tile, used both for videos that Gson parses from the backend and for tiles built in
 * code through the TileType constructor. The SerializedName annotations map the backend's
 * snake_case keys onto the fields. The anchor and program lists and the int tag are transient, so
 * Gson and Java serialization both skip them. They exist only on tiles built in memory and read
 * back as null and 0 after a tile is stored or serialized.
 */
package com.zalvarel.goonj.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A feed tile. Videos come from the backend (field names are its JSON names); carousels, footers,
 * ads and episodes are built locally with their own tile type.
 */
public class Video implements Serializable {

    /**
     * The kinds of tile a feed can show. Only TILE_TYPE_THUMBNAIL is a default; the others come
     * from the constructor, from setTileType, or from a tile_type value in the JSON.
     */
    public enum TileType {
        TILE_TYPE_THUMBNAIL, TILE_TYPE_ANCHORS, TILE_TYPE_PROGRAMS, TILE_TYPE_FOOTER, TILE_TYPE_AD,
        TILE_TYPE_CUSTOM_AD, TILE_TYPE_SEARCH_RESULT_LAYOUT, TILE_TYPE_PRANKS, TILE_TYPE_SHOW,
        TILE_TYPE_EPISODE
    }

    @SerializedName("_id")
    private String id;
    private String title;
    private String description;
    private String category;
    private String source;
    private String anchor;
    private String program;
    /**
     * Starts as an empty array, so a video whose JSON lacks the key has zero topics rather than
     * null.
     */
    private String[] topics = new String[0];
    private String thumbnail;
    @SerializedName("file_name")
    private String fileName;
    private int duration;
    @SerializedName("views_count")
    private int viewsCount;
    @SerializedName("publish_dtm")
    private String publishDtm;
    @SerializedName("is_premium")
    private boolean premium;
    private String slug;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("poster_url")
    private String posterUrl;
    @SerializedName("video_url")
    private String videoUrl;
    /**
     * A parsed video with no tile_type key keeps this default and shows as a plain thumbnail tile.
     * A value that is present is matched by the enum constant's name.
     */
    @SerializedName("tile_type")
    private TileType tileType = TileType.TILE_TYPE_THUMBNAIL;
    private transient List<Anchor> anchorsList;
    private transient List<Program> programsList;
    /**
     * A transient per-tile number that is never taken from JSON; it starts at 0.
     */
    private transient int tag;

    public Video() {
    }

    /**
     * Used for tiles built in code. Every other field keeps its default, so title and id are null
     * and topics is empty.
     */
    public Video(TileType tileType) {
        this.tileType = tileType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSource() {
        return source;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes this tile.
     */
    public String[] getTopics() {
        return topics;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDuration() {
        return duration;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getPublishDtm() {
        return publishDtm;
    }

    /**
     * Reads the is_premium key and is false when the key is absent.
     */
    public boolean isPremiumVideo() {
        return premium;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public TileType getTileType() {
        return tileType;
    }

    public void setTileType(TileType tileType) {
        this.tileType = tileType;
    }

    public List<Anchor> getAnchorsList() {
        return anchorsList;
    }

    public void setAnchorsList(List<Anchor> anchorsList) {
        this.anchorsList = anchorsList;
    }

    public List<Program> getProgramsList() {
        return programsList;
    }

    public void setProgramsList(List<Program> programsList) {
        this.programsList = programsList;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
