/*
 * Serializable inquiry record holding a question, its reply and reply flag, ids, and string
 * timestamps.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Inquiry implements Serializable {

	private static final long serialVersionUID = -7338050668520257475L;
	public String id;
	public String question;
	public String type;
	public String userId; // 成员id
	public String parentId; // 活动id
	public String revertUserId; // 负责人id
	public String updateTime;
	public String createdTime;
	public String isDelete;
	public String isRevert; //是否回复
	public String revert; //回复
	/**
	 * Fully qualified because this package has its own User class, which holds only uid, token and
	 * expire.
	 */
	public com.taldedex.domain.user.User user; //用户信息
	
}
