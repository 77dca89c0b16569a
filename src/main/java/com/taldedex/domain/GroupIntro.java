/*
 * Serializable group introduction with text, images, share text and content, all plain strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class GroupIntro implements Serializable{

	private static final long serialVersionUID = 3626092966035697316L;
	public String text;
	public String images;
	public String shareText;
	public String content;
}
