/*
 * Serializable event introduction holding text, images, share text and content, all as plain
 * strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class EventIntro implements Serializable{

	private static final long serialVersionUID = 6932538155254729689L;
	public String text;
	public String images;
	public String shareText;
	public String content;
}
