/*
 * Serializable set of four int message counters, for events, groups, quan and votes, with plain
 * getters and setters; each reads 0 until set.
 */
package com.taldedex.domain.message;

import java.io.Serializable;

public class MessageCountBean implements Serializable {
	
	/**
	 * Fixed serialization id; keep it unchanged while serialized copies still need to load.
	 */
	private static final long serialVersionUID = 1982750838798246646L;
	
	private int msgEventNum;
	private int msgGroupNum;
	private int msgQuanNum;
	private int msgVoteNum;

	public int getMsgEventNum() {
		return msgEventNum;
	}

	public int getMsgGroupNum() {
		return msgGroupNum;
	}

	public int getMsgQuanNum() {
		return msgQuanNum;
	}

	public int getMsgVoteNum() {
		return msgVoteNum;
	}

	public void setMsgEventNum(int msgEventNum) {
		this.msgEventNum = msgEventNum;
	}

	public void setMsgGroupNum(int msgGroupNum) {
		this.msgGroupNum = msgGroupNum;
	}

	public void setMsgQuanNum(int msgQuanNum) {
		this.msgQuanNum = msgQuanNum;
	}

	public void setMsgVoteNum(int msgVoteNum) {
		this.msgVoteNum = msgVoteNum;
	}

}
