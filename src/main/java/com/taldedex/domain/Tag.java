/*
 * Serializable tag record holding an id and a name.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Tag implements Serializable {
	private static final long serialVersionUID = -2905435245887029072L;
	public String id;
	public String name;
}
