/*
 * A paywall's subscription package as Gson maps it from JSON. The SerializedName annotations tie
 * id, name, description, price point and paywall id to the backend's snake_case keys, while slug
 * matches by its own name. Because the selected flag is transient, both Gson and Java
 * serialization skip it, and it reads false after either round trip.
 */
package com.zalvarel.goonj.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A subscription package of a paywall. The selected flag is local and not sent.
 */
public class Package implements Serializable {
    /**
     * The backend's key is "_id". The field can be renamed freely, but removing the annotation
     * would leave it null after parsing.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("package_name")
    private String name;
    @SerializedName("package_desc")
    private String desc;
    @SerializedName("display_price_point")
    private String pricePoint;
    @SerializedName("paywall_id")
    private String paywallId;
    private String slug;
    private transient boolean selected;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPricePoint(String pricePoint) {
        this.pricePoint = pricePoint;
    }

    public void setPaywallId(String paywallId) {
        this.paywallId = paywallId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
