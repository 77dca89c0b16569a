/*
 * Serializable category record with id, name, type, member count, parent id and timestamps, every
 * field held as a string.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Category implements Serializable {
    private static final long serialVersionUID = 8809061070948653260L;
    public String id;
    public String name;
    public String type;
    public String memberNum;
    public String parentId;
    public String createdTime;
    public String updateTime;
}
