/*
 * Serializable parameters of a message, mostly string ids of related records plus a name, a type
 * and a needCheck flag. The accessors copy values straight in and out with no parsing or checks,
 * so ids enter and leave as text.
 */
package com.taldedex.domain.message;

import java.io.Serializable;

public class MessageParamsBean implements Serializable {
	
	private static final long serialVersionUID = -7958473349577670479L;
	
	private String commentId;
	private String eventId;
	/**
	 * Text here, while MessageBean keeps its own fromUserId as a long.
	 */
	private String fromUserId;
	private String groupId;
	private String inquiryId;
	private String name;
	/**
	 * The only non-string field; it reads false until set.
	 */
	private boolean needCheck;
	private String quanId;
	private String replyId;
	/**
	 * Free text; nothing in this class limits its values.
	 */
	private String type;
	private String userId;

	public String getCommentId() {
		return commentId;
	}

	public String getEventId() {
		return eventId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getInquiryId() {
		return inquiryId;
	}

	public String getName() {
		return name;
	}

	public String getQuanId() {
		return quanId;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isNeedCheck() {
		return needCheck;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setInquiryId(String inquiryId) {
		this.inquiryId = inquiryId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedCheck(boolean needCheck) {
		this.needCheck = needCheck;
	}

	public void setQuanId(String quanId) {
		this.quanId = quanId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
