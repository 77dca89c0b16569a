/*
 * Serializable record pairing an id with a pending member count held as an int.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class EventExtra implements Serializable{
	private static final long serialVersionUID = 3411335323201383060L;
	public String id;
	public int pendingMemberNum;
}
