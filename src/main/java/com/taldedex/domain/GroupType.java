/*
 * Holds a group type read from a fastjson JSONObject. The constructor copies five keys into
 * private string fields through Get. After that, the getters and setters work on those fields
 * alone, and toString prints them as labelled pairs.
 */
package com.taldedex.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class GroupType implements Serializable {

    private static final long serialVersionUID = -2666115744825401857L;
    private String name;
    private String logoUrl;
    private String activity;
    private String people;
    private String group;
    
    /**
     * j must not be null, since Get calls j.get on it; for {"name":"Club"}, name becomes "Club"
     * and the other four fields become empty strings.
     */
    public GroupType(JSONObject j) {
    	name = Get(j, "name");
    	logoUrl = Get(j, "logoUrl");
    	activity = Get(j, "activity");
    	people = Get(j, "people");
    	group = Get(j, "group");
    }
    
    /**
     * A missing key, or one present with a null value, gives an empty string.
     */
    private String Get(JSONObject j, String key) {
    	// Non-string values are turned into text, so a number 3 is stored as "3".
    	if(j.get(key) != null)
    		return j.get(key).toString();
    	return "";
    }

	public String getActivity() {
		return activity;
	}

	public String getGroup() {
		return group;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public String getPeople() {
		return people;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("name ").append(name).append(" ").append("logoUrl ").append(logoUrl).append(" ").append("activity ").append(activity).append(" ").append("people ").append(people).append(" ").append("group ").append(group);
		return builder.toString();
	}
}
