/*
 * Stand-in for the Facebook SDK's Profile: the user of the current token, with the name kept in
 * the stand-in's store (see FacebookSdk).
 */
package com.facebook;

import android.net.Uri;

public class Profile {

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        String id = FacebookSdk.store().getString("user", null);
        return id == null ? null : new Profile(id, FacebookSdk.store().getString("user." + id, id));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return Uri.parse("https://www.facebook.com/" + id);
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }

    @Override
    public String toString() {
        return "Profile{" + id + ", " + name + "}";
    }
}
