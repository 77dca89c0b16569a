/*
 * Serializable message record holding an event name and title, sender and receiver user ids,
 * times, and two nested beans: MessageParamsBean with related identifiers and MessageContextBean
 * with the subject's id, title and logo. Private fields use plain getter and setter pairs that
 * pass values through unchanged, while user is a public string with no accessors.
 */
package com.taldedex.domain.message;

import java.io.Serializable;

public class MessageBean implements Serializable {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from loading.
	 */
	private static final long serialVersionUID = 2766060938585015753L;

	private long createdTime;

	private String eventName;

	private MessageParamsBean eventParams;

	private String eventTitle;

	/**
	 * The sender id is a long here, whereas MessageParamsBean stores fromUserId as a String, so
	 * comparing the two needs a conversion.
	 */
	private long fromUserId;

	private int id;

	private MessageContextBean object;

	private long toUserId;

	private long updateTime;

	public String user;
	
	public long getCreatedTime() {
		return createdTime;
	}

	public String getEventName() {
		return eventName;
	}

	public MessageParamsBean getEventParams() {
		return eventParams;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public int getId() {
		return id;
	}

	public MessageContextBean getObject() {
		return object;
	}

	public long getToUserId() {
		return toUserId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setEventParams(MessageParamsBean eventParams) {
		this.eventParams = eventParams;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setObject(MessageContextBean object) {
		this.object = object;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
