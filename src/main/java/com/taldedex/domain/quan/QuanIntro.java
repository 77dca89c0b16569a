/*
 * Serializable public-field holder of text, content, share text and a list of image strings.
 */
package com.taldedex.domain.quan;

import java.io.Serializable;
import java.util.List;

public class QuanIntro implements Serializable {
	private static final long serialVersionUID = 5136095001052430356L;
	
	public String text;
	public String content;
	public String shareText;
	public List<String> images;
	
}
