/*
 * Serializable description of one tab: its name, slug, carousel, category, style, url and
 * description, all strings with getters only. The seven-argument constructor fills every field.
 * The five-argument one leaves slug and desc null, so callers of getSlug and getDesc must expect
 * null.
 */
package com.zalvarel.goonj.models;

import java.io.Serializable;

public class TabsModel implements Serializable {
    private String tabName;
    private String carousel;
    private String category;
    private String style;
    private String url;
    private String desc;
    private String slug;

    /**
     * Arguments come in the order name, slug, carousel, category, url, desc, style, unlike the
     * five-argument constructor, which puts style before url.
     */
    public TabsModel(String tabName, String slug, String carousel, String category, String url, String desc,
            String style) {
        this.tabName = tabName;
        this.slug = slug;
        this.carousel = carousel;
        this.category = category;
        this.url = url;
        this.desc = desc;
        this.style = style;
    }

    public TabsModel(String tabName, String carousel, String category, String style, String url) {
        this.tabName = tabName;
        this.carousel = carousel;
        this.category = category;
        this.style = style;
        this.url = url;
    }

    public String getStyle() {
        return style;
    }

    public String getTabName() {
        return tabName;
    }

    public String getCategory() {
        return category;
    }

    public String getCarousel() {
        return carousel;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public String getSlug() {
        return slug;
    }
}
