/*
 * Plain update result: whether an update is needed, plus its link and version.
 */
package com.taldedex.domain;

public class UpdateInfo {
    public boolean needUpdate;
    public String link;
    public String version;
}
