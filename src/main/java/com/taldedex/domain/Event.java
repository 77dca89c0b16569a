package com.taldedex.domain;

import cn.salesuite.saf.utils.JodaUtils;

import java.io.Serializable;

/**
 * Event record; times are in seconds, status runs 1 to 5 (报名中, 未开始, 进行中, 已结束, 已撤销).
 */
public class Event implements Serializable {

	/**
	 * Event travels between screens as a Serializable extra, so this id must match on both ends.
	 */
	private static final long serialVersionUID = 5127448273145930961L;
	public String id;
	public String title;
	public String link;
	public String logo;
	public String type;
	public int status;
	public int groupId;
	public String ownerUserId;
	public long startTime;
	public long endTime;
	public long enterStartTime;
	public long enterEndTime;
	public String toAreaNames;
	public String endAddress;
	public int peopleType;
	public int maxPeopleNumber;
	public int applyUserNum;
	public int applyVerifyUserNum;
	public String costType;
	public int costNumber;
	public String appraisePoint;
	public String appraiseNum;
	public int inquiryNum;

	/**
	 * Takes a time in seconds and formats it as month, day, hour and minute.
	 */
	public String getStartTime(long time) {
		// Seconds to milliseconds. For example, 1,400,000,000 s becomes 1,400,000,000,000 ms.
		long times = time * 1000;
		return "" + JodaUtils.timestamp2String(times, "MM月dd HH:mm");
	}

	/**
	 * Display text of a cost type: "free" 免费, "aa" AA制, "quota" the amount; any other code is
	 * shown as it is.
	 */
	public String getCostType(String costType) {
		if ("free".equals(costType)) {
			return "免费";
		}
		if ("aa".equals(costType)) {
			return "AA制";
		}
		if ("quota".equals(costType)) {
			// For a quota, the amount in costNumber is shown instead of the code.
			return costNumber + "";
		}
		// Unknown codes, and null, come back as they were given.
		return costType;
	}
}
