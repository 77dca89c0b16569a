/*
 * Serializable record holding a free count as a string.
 */
package com.taldedex.domain;

import java.io.Serializable;

public class Sms implements Serializable {
    private static final long serialVersionUID = 8595713983818855458L;
    public String freeCount;
}
