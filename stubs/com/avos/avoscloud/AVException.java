package com.avos.avoscloud;

/**
 * Stand-in for com.avos.avoscloud.AVException (AVOS Cloud service): the error handed to
 * callbacks; this stand-in never fails, so callbacks get null.
 */
public class AVException extends Exception {

	/**
	 * No error code here, unlike AVOS Cloud, whose AVException gives one from getCode().
	 */
	private static final long serialVersionUID = 1L;
}
