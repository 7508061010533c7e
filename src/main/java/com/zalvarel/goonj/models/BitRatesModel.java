/*
 * Pairs a numeric id with a bitrate label and a selected flag, all set by the constructor, with no
 * setters.
 */
package com.zalvarel.goonj.models;

/**
 * A video quality choice of the settings screen.
 */
public class BitRatesModel {
    private int id;
    private String bitrate;
    private boolean selected;

    public BitRatesModel(int id, String bitrate, boolean selected) {
        this.id = id;
        this.bitrate = bitrate;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getBitrate() {
        return bitrate;
    }
}
