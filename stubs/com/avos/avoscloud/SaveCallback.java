package com.avos.avoscloud;

/**
 * Stand-in for com.avos.avoscloud.SaveCallback (AVOS Cloud service): told when a background save
 * is done; e is null on success.
 */
public abstract class SaveCallback {

	public abstract void done(AVException e);
}
