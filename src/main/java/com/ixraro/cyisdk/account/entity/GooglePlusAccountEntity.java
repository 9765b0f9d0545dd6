/*
 * Holds a Google user's profile, set through setters and written to JSON by Gson, which uses the
 * field names as keys. Photo, profile, email and token have only setters and reach callers through
 * that JSON.
 */
package com.ixraro.cyisdk.account.entity;

import com.google.gson.Gson;

/**
 * The signed-in Google user; its JSON is read back with Gson by AccountManager.
 */
public class GooglePlusAccountEntity {

    private String id;
    private String name;
    private String photo;
    private String profile;
    private String email;
    private String token;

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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Fields left null are dropped from the JSON by a default Gson.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
