/*
 * Serializable holder of four public picture strings, the same fields as CommentImage.
 */
package com.taldedex.domain.message;

import java.io.Serializable;

public class MessagePictureBean implements Serializable {
	
	private static final long serialVersionUID = -3816552326599307715L;
	
	public String content;
	public String icon;
	public String origin;
	public String preview;
}
