/*
 * Serializable area record whose children are School entries, each with an id and a name.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class AreaSchool implements Serializable {
	private static final long serialVersionUID = 1944904393192910453L;
	public String id;
	public String name;
	public School[] children;
}
