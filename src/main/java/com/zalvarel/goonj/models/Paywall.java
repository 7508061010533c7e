/*
 * Holds one paywall's id, active flag, name, description, slug and its list of packages. The
 * package list is stored and returned by reference, not copied, so changes made through the list
 * from getPackages show in this paywall.
 */
package com.zalvarel.goonj.models;

import java.util.List;

/**
 * A paywall (live or comedy) with its packages, as the settings screen reads it.
 */
public class Paywall {
    private String id;
    private boolean active;
    private String name;
    private String desc;
    private String slug;
    /**
     * Null until setPackages runs, so code that loops over getPackages has to allow for that.
     */
    private List<Package> packages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public void setPackages(List<Package> packages) {
        this.packages = packages;
    }
}
