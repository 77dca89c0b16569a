/*
 * Serializable image record with content, preView and icon strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Portrait implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;
	public String preView;
	public String icon;
}
