/*
 * Plain city record with an id and a name; it is not Serializable.
 */
package com.taldedex.domain;

public class City {
	public String id;
	public String name;
}
