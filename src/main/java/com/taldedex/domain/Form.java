/*
 * Serializable form entry: a title, a widget type and an array of data strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Form implements Serializable {

	private static final long serialVersionUID = -2461552369342061037L;
	public String title;
	public String[] data;
	public String widgetType;
}
