/*
 * Serializable push message with an action and an alert; data nests another PushData of the same
 * shape.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class PushData implements Serializable {

	private static final long serialVersionUID = -8158021384165235337L;
	public String action;
	public String alert;
	public PushData data;
	
}
