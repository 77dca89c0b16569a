/*
 * Serializable group record with ids, name, logo, contact handles, intro, counts and flags. Counts
 * such as eventNum and inquiryNum are ints, while flags such as isPublic and isAdmin are held as
 * strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Group implements Serializable {

    private static final long serialVersionUID = -1248034741707673116L;
    public String id;
    public String cityId;
    public String schoolId;
    public String name;
    public String logo;
    public String isPublic;
    public String isVerify;
    /**
     * updateTime and createdTime are longs here, unlike the string timestamps in Category.
     */
    public long updateTime;
    public long createdTime;
    public String isDelete;
    public String link;
    public String weibo;
    public String weixin;
    public String qq;
    public String addIsImg;
    public String background;
    public int eventNum;
    public int newFeedsNum;
    public String intro;
    public int inquiryNum;
    public String ownerUserId;
    public String renren;
    public String isAdmin;
    public int applyUserNum;
    public int applyVerifyUserNum;
    /**
     * eventData is a nested Event object, unlike ExtraField where it is a string.
     */
    public Event eventData;
    public String nextEvent;
    public String address;
    public int typeId;
    public String tagIds;
    public String questions;
    public String customName;
    public int societyId;
}
