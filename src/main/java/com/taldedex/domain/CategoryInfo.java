/*
 * Serializable summary of a category: only its id, name and member count, all as strings.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class CategoryInfo implements Serializable {
    private static final long serialVersionUID = 3547692552625114488L;
    public String id;
    public String name;
    public String memberNum;
}
