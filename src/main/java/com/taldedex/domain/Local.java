/*
 * Serializable record holding only an id and a name.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Local implements Serializable {
    private static final long serialVersionUID = -576986930541589950L;
    public String id;
    public String name;
}
