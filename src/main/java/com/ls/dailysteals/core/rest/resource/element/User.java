package com.ls.dailysteals.core.rest.resource.element;

/**
 * The user element of login and register replies.
 */
public class User {
    private String id;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
