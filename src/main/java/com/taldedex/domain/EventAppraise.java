/*
 * Serializable appraisal record with a comment, a point, user ids and a nested Member author.
 */
package com.taldedex.domain;

import cn.salesuite.saf.utils.JodaUtils;

import java.io.Serializable;

public class EventAppraise implements Serializable{

	private static final long serialVersionUID = -3928552610493584654L;
	public String id;
	public String comment;
	public long createdTime;
	public String bak;
	public int parentId;
	public int point;
	public int toUserId;
	public int type;
	public String isAnonymity;
	public int userId;
	public  Member user;
	
	/**
	 * Formats the argument, not the createdTime field: seconds times 1000 gives milliseconds,
	 * shown as month, day and time with no year.
	 */
	public String getCreateTime(long time) {
		long times = time * 1000;
		return  "" +JodaUtils.timestamp2String(times, "MM月dd HH:mm");
	}
}
