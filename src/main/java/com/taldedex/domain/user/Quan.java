/*
 * Serializable record with public fields: several int ids, a comment count, text, an image list,
 * is-prefixed values held as strings, the posting User and a list of User objects.
 */
package com.taldedex.domain.user;

import java.io.Serializable;
import java.util.List;

public class Quan implements Serializable  {
	private static final long serialVersionUID = 627688319761768481L;

	public int id;
	public int groupId;
	public int cityId;
	public int societyId;
	public int schoolId;
	public int eventId;
	public long commentNumber;
	public String content;
	public String title;
	public List<String> images;
	public String isDelete;
	public String isDing;
	public String isJing;
	public String isPublic;
    public String link;
	public int userId;
	/**
	 * Times here are ints, whereas Comment stores its times as longs.
	 */
	public int createdTime;
	public int updateTime;

	public User user;
	public List<User> zanUserInfo;
	public int typeId;
}
