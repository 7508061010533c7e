/*
 * Mutable record of a comedy plan with an id, a name, and price, day and status kept as plain
 * strings, so no numeric format is checked for price or day.
 */
package com.zalvarel.goonj.models;

/**
 * A plan of the comedy service.
 */
public class ComedyPackage {
    private String id;
    private String name;
    private String price;
    private String day;
    private String status;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
