/*
 * Holds a Facebook user's profile, filled field by field through setters, and turns it into JSON
 * with Gson. Gson reads the private fields directly, so each field name is its JSON key. Fields
 * with only a setter, such as token, still appear in that output.
 */
package com.ixraro.cyisdk.account.entity;

import com.google.gson.Gson;

/**
 * The signed-in Facebook user; its JSON is read back with Gson by AccountManager.
 */
public class FacebookAccountEntity {

    private String id;
    private String name;
    private String token;
    private String email;
    private String gender;
    private String agerange;
    private String linkUri;
    private String profilePictureUri;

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

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns the agerange field; its JSON key stays "agerange" whatever this getter is called.
     */
    public String getAgerage() {
        return agerange;
    }

    public void setAgerange(String agerange) {
        this.agerange = agerange;
    }

    public void setLinkUri(String linkUri) {
        this.linkUri = linkUri;
    }

    public void setProfilePictureUri(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    /**
     * A default Gson drops fields that are still null, so unset values are missing from the JSON,
     * not written as null.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
