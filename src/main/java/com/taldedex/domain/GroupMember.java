/*
 * Serializable group member entry: profile strings such as nickname and portrait, verify and admin
 * flags as strings, long timestamps, and int counts of joined events, joined groups and
 * appraisals.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class GroupMember  implements Serializable{

	private static final long serialVersionUID = 3637024939144911846L;
	public String id;
	public String isVerify;
	public String isAdmin;
	public long updateTime;
	public long createdTime;
	public String isDelete;
	public String nickName;
	public String portrait;
	public int joinedEventCount;
	public int joinedGroupCount;
	public int appraiseCount;
	public String signature;
	public String birthday;
	public String company;
	public String school;
}
