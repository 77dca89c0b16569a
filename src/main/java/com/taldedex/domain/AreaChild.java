/*
 * Serializable leaf entry of an Area, holding only an id and a name.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class AreaChild implements Serializable {
	private static final long serialVersionUID = 529585859909253736L;
	public String id;
	public String name;
}
