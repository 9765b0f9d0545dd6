/*
 * Stand-in for the Facebook SDK's share contents (see com.facebook.FacebookSdk): each tells the
 * share screen what it shows.
 */
package com.facebook.share.model;

public abstract class ShareContent {

    public abstract String describe();
}
