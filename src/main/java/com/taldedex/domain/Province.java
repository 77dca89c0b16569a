/*
 * Serializable province record with an id, a name and a list of City children.
 */
package com.taldedex.domain;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {

	private static final long serialVersionUID = -3166283050126393208L;
	public String id;
	public String name;
	public List<City> children;
}
