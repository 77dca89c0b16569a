/*
 * Serializable comment record with public fields; it embeds its author as a User and holds a
 * nested list of Comment objects and a list of image strings.
 */
package com.taldedex.domain.quan;

import com.taldedex.domain.user.User;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {
	private static final long serialVersionUID = -401080417441884390L;

	public int id;
	public int parentId;
	public User user;
	public long createdTime;
	public long updateTime;
	public String comment;

	public String parentType;
	public List<Comment> comments;
	public List<String> images;

	public int userId;
	public int quoteId;

}
