/*
 * Serializable record tying an id to an event, a group and an inquiry, with a type, check flag and
 * name, all strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Extend implements Serializable {

    private static final long serialVersionUID = 3504044910147331329L;
    public String id;
    public String eventId;
    public String type;
    public String needCheck;
    public String groupId;
    public String inquiryId;
    public String name;
}
