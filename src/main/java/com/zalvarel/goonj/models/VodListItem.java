/*
 * Extends VodModel with video-list data: a program name, an int tag, lists of program and anchor
 * models, an anchor name and topic names, each read and written through a plain getter and setter.
 * Being Serializable, every field it holds must serialize too; String and ArrayList do, and Model
 * must as well, or serializing a non-empty list throws NotSerializableException.
 */
package com.zalvarel.goonj.models;

import java.io.Serializable;
import java.util.ArrayList;

public class VodListItem extends VodModel implements Serializable {
    private String feed;
    private int tag;
    /**
     * Lists are stored by reference, so later changes to a list passed to a setter show through
     * the getter.
     */
    private ArrayList<Model> programsDataSource;
    private ArrayList<Model> anchorsDataSource;
    private ArrayList<String> guests;
    private ArrayList<String> topics;
    private String anchor;

    private String programName;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }


    public VodListItem() {
        super();
    }

    /**
     * Forwards the tile type to the VodModel constructor; every field declared here starts null,
     * and tag starts at 0.
     */
    public VodListItem(TileType type) {
        super(type);
    }

    public ArrayList<Model> getProgramsDataSource() {
        return programsDataSource;
    }

    public void setProgramsDataSource(ArrayList<Model> programsDataSource) {
        this.programsDataSource = programsDataSource;
    }

    public ArrayList<Model> getAnchorsDataSource() {
        return anchorsDataSource;
    }

    public void setAnchorsDataSource(ArrayList<Model> anchorsDataSource) {
        this.anchorsDataSource = anchorsDataSource;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public ArrayList<String> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<String> topics) {
        this.topics = topics;
    }

}
