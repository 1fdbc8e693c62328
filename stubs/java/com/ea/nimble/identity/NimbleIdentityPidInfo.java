// Stand-in for the maker's Nimble SDK (not available): the account (pid) record of a signed-in user.
package com.ea.nimble.identity;

import java.util.Date;

/**
 * The pid record as the stand-in server reports it: only the pid. The other fields read null.
 */
public class NimbleIdentityPidInfo {

    private final String pid;

    NimbleIdentityPidInfo(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public String getStrength() {
        return null;
    }

    public String getDob() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getLanguage() {
        return null;
    }

    public String getLocale() {
        return null;
    }

    public String getStatus() {
        return null;
    }

    public String getReasonCode() {
        return null;
    }

    public String getDateCreated() {
        return null;
    }

    public String getDateModified() {
        return null;
    }

    public String getTosVersion() {
        return null;
    }

    public String getLastAuthDate() {
        return null;
    }

    public String getRegistrationSource() {
        return null;
    }

    public String getAuthenticationSource() {
        return null;
    }

    public String getAnonymousPid() {
        return null;
    }

    /** Returns null: the stand-in server's sign-ins don't expire. */
    public Date getExpiryTime() {
        return null;
    }
}
