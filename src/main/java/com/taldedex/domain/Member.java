/*
 * Serializable member profile with identity, contact and profile strings, verify and admin flags,
 * and counts such as groupNum and eventNum. A helper formats a seconds timestamp as a date.
 */
package com.taldedex.domain;

import cn.salesuite.saf.utils.JodaUtils;

import java.io.Serializable;

public class Member  implements Serializable{
    private static final long serialVersionUID = -1795112457581065480L;
    public int id;
    public String nickName;
    public String portrait;
    public String mobile;
    public String signature;
    public String gender; // 用户性别
    public String idCardint;
    public String name;
    public String password;
    public String email;
    public String isVerify;
    public long createdTime;
    /**
     * An int, unlike createdTime, which is a long.
     */
    public int updateTime;
    public String isAdmin;
    public String isDelete;
    public String questions;
    public String birthday;
    public String company;
    public String school;
    public String hiddenArray;
    public String appraiseNum;
    public int groupNum;
    public int mobileCode;
    public String mobileVerify;
    public int newMessageNum;
    public int eventNum;
    public boolean isSelect;
    public String applyInfo;
    public String qq;
    public String feelingStatus;
    public String categoryId;
    public String bak;

    /**
     * Formats the argument, not the createdTime field: seconds times 1000 gives milliseconds,
     * shown as year, month and day.
     */
    public String getCreatedTime(long time) {
        long times = time * 1000;
        return "" + JodaUtils.timestamp2String(times, "yyyy年MM月dd");
    }
}
