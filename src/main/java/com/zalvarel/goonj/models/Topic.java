package com.zalvarel.goonj.models;

import java.io.Serializable;

/**
 * A topic as the backend lists it. The selected flag marks a followed topic on screen.
 */
public class Topic implements Serializable {
    private String name;
    private transient boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
