/*
 * Serializable set of extra counters and details; most counts are strings, but notRevertNum and
 * pendingMemberNum are ints, and eventData is a string.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class ExtraField implements Serializable{

    public String id;
    public String newFeedsNum;
    public String inquiryNum;
    public int notRevertNum;
    public String eventNum;
    public String applyUserNum;
    public String applyVerifyUserNum;
    public int pendingMemberNum;
    public String nextEvent;
    public String address;
    public String eventData;
}
