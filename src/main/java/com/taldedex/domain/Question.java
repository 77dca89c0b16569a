/*
 * Serializable question record with a title, widget type and data array like Form, plus ids,
 * flags, long timestamps and a channel type.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Question implements Serializable {

	private static final long serialVersionUID = -5375857752935566101L;
	public String id;
	public String isDelete;
	public int userId;
	public int parentId;
	public long updateTime;
	public long createdTime;
	public String title;
	public String widgetType;
	public String[] data;
	public int channelType;
}
