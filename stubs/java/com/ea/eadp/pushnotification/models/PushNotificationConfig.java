// Stand-in for the maker's push library (not available): what a device registers with.
package com.ea.eadp.pushnotification.models;

/**
 * The user alias and birth date ("yyyy-MM") a device registers for pushes with.
 */
public class PushNotificationConfig {

    private String userAlias;
    private String dateOfBirth;

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /** Nothing turns pushes off, so they are never disabled. */
    public boolean isDisabled() {
        return false;
    }
}
