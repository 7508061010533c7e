package com.zalvarel.goonj.models;

/**
 * One key and value of a JSON request body.
 */
public class Params {
    private String key;
    private Object value;

    public Params(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
