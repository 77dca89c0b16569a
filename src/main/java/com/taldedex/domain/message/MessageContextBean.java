/*
 * Serializable summary of the object a message points to: an int id, a title and a
 * MessagePictureBean logo, each with plain accessors.
 */
package com.taldedex.domain.message;

import java.io.Serializable;

public class MessageContextBean implements Serializable {

	private static final long serialVersionUID = 8764340131216803270L;
	
	private int id;
	private MessagePictureBean logo;
	private String title;

	public int getId() {
		return id;
	}

	public MessagePictureBean getLogo() {
		return logo;
	}
	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogo(MessagePictureBean logo) {
		this.logo = logo;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
