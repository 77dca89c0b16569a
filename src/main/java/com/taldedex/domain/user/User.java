/*
 * Serializable user profile whose public fields are all strings, id and times included; nothing in
 * the class converts or checks them.
 */
package com.taldedex.domain.user;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 6975247296259097674L;

	public String id;
	public String nickName;
	public String signature;
	public String birthday;
	public String portrait;
	public String mobile;
	public String company;
	public String school;
	public String feelingStatus;
	public String idCardNumber;
	public String createdTime;
	public String updateTime;
}
