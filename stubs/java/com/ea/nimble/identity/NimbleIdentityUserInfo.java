// Stand-in for the maker's Nimble SDK (not available): what is known of a signed-in user.
package com.ea.nimble.identity;

import java.util.Date;

/**
 * The user as the stand-in server reports it: pid (nucleus id), name used to sign in, email and
 * display name. Birth date, avatar and expiry read null.
 */
public class NimbleIdentityUserInfo {

    private final String nucleusId;
    private final String userName;
    private final String email;
    private final String displayName;

    NimbleIdentityUserInfo(String nucleusId, String userName, String email, String displayName) {
        this.nucleusId = nucleusId;
        this.userName = userName;
        this.email = email;
        this.displayName = displayName;
    }

    public String getNucleusId() {
        return nucleusId;
    }

    /** Returns the user's id, the same as the nucleus id. */
    public String getUserId() {
        return nucleusId;
    }

    public String getuserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDateOfBirth() {
        return null;
    }

    public String getAvatarUri() {
        return null;
    }

    public Date getExpiryTime() {
        return null;
    }
}
