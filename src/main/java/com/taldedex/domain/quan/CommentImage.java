/*
 * Serializable holder of four public picture strings, the same fields as MessagePictureBean.
 */
package com.taldedex.domain.quan;

import java.io.Serializable;

public class CommentImage implements Serializable {
	private static final long serialVersionUID = 3325461382457751667L;
	public String content;
	public String icon;
	public String origin;
	public String preview;

}
