package com.zalvarel.goonj.models;

import androidx.fragment.app.Fragment;

/**
 * An item of the Welcome screen's bottom menu: its title, its on and off icons, and whether it is
 * the active one.
 */
public class BottomMenu {
    private String title;
    private int[] icons;
    private Fragment fragment;
    private boolean active;

    public BottomMenu(String title, int[] icons, Fragment fragment, boolean active) {
        this.title = title;
        this.icons = icons;
        this.fragment = fragment;
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The on icon while active, the off icon otherwise.
     */
    public int getIcon() {
        return active ? icons[0] : icons[1];
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
