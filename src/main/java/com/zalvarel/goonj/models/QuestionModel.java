/*
 * Holds one feedback question's id, text and slug in plain mutable fields that stay null until
 * set; the id and text can be read back.
 */
package com.zalvarel.goonj.models;

/**
 * The feedback question that the backend asks.
 */
public class QuestionModel {
    private String id;
    private String question;
    private String slug;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
