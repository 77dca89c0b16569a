/*
 * Serializable error record carrying a code, a message and a description, all strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Failure implements Serializable {

	private static final long serialVersionUID = 3662480302179957045L;
	public String code;
	public String message;
	public String description;
}
