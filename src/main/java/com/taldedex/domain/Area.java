/*
 * Serializable area record with an id, a name and an array of AreaChild entries.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Area implements Serializable {
	private static final long serialVersionUID = 529585859909253736L;
	public String id;
	public String name;
	public AreaChild[] children;
}
