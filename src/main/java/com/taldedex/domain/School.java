/*
 * Serializable school record holding an id and a name.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class School implements Serializable {
	private static final long serialVersionUID = 6779722914753446161L;
	public String id;
	public String name;
}
