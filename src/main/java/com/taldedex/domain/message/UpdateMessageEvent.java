/*
 * Event built with either a message type, leaving isFromOthers false, or the flag, leaving
 * messageType at 0.
 */
package com.taldedex.domain.message;

public class UpdateMessageEvent {
	
	private int messageType;
	private boolean isFromOthers=false;
	
	public UpdateMessageEvent(int messageType) {
		this.messageType=messageType;
	}
	public UpdateMessageEvent(boolean isFromOthers) {
		this.isFromOthers=isFromOthers;
	}
	
	public int getMessageType() {
		return messageType;
	}
	public boolean isFromOthers() {
		return isFromOthers;
	}
	
}
