/*
 * A plain mutable holder for one comedy episode: id, name, stream key, file type and the image and
 * file URLs. Nothing is checked or defaulted, so each field stays null until its setter runs, and
 * each setter simply overwrites the field.
 */
package com.zalvarel.goonj.models;

/**
 * An episode of a comedy show, as the comedy service lists it.
 */
public class Episode {
    private String id;
    private String name;
    private String streamKey;
    private String fileType;
    private String imageUrl;
    /**
     * The file URL is a field of its own. Nothing here derives it from the stream key or the file
     * type, or either of those from it.
     */
    private String fileUrl;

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

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
