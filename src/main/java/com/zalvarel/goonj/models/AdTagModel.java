/*
 * Holds an ad tag string and its source; the constructor sets both, and there are getters but no
 * setters.
 */
package com.zalvarel.goonj.models;

public class AdTagModel {

    String tag;
    String source;

    public AdTagModel(String tag, String source) {
        this.tag = tag;
        this.source = source;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }
}
