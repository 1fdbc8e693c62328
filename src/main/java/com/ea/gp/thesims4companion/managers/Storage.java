/*
 * Keeps user flags in a private SharedPreferences file named "ts4" and keeps an in-memory list of
 * followed user ids. open() must run before any preference method, because prefs stays null until
 * then. Likewise, flushFollowedUsers() creates the list that followUser and unfollowUser use
 * without a null check. Every write uses commit(), so the value has been written out by the time
 * the call returns.
 */
package com.ea.gp.thesims4companion.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ea.gp.thesims4companion.TSMGApp;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Storage {

    private final static String TAG = "Storage";

    private SharedPreferences prefs;

    private static final String FIRST_TIME = "first_time";
    private static final String FIRST_LOGIN = "first_login";
    private static final String TRACKING_ENABLED = "tracking_enabled";
    private static final String ACCEPT_TERM_AND_CONDS = "accept_terms_and_conds";

    private static final String ORIGIN_AUTH_CODE = "origin_token";
    private static final String ORIGIN_ACCESS_TOKEN = "access_token";
    private static final String ANONYMOUS_ACCESS_TOKEN = "anonymous_access_token";
    private static final String ORIGIN_CODE_ANONYMOUS = "origin_token_anonymous";
    private static final String ORIGIN_USER_NAME = "origin_user_name";
    private static final String EA_USER_ID = "ea_user_id";
    private static final String EA_USER_NAME = "ea_user_name";

    /**
     * Null until flushFollowedUsers() runs. Each id appears at most once, because followUser
     * checks for it before adding.
     */
    private ArrayList<String> followedUsers;

    public Storage() {
    }


    public void flushFollowedUsers() {
        followedUsers = new ArrayList<String>();
    }

    public void followUser(String userGuid) {
        if (!followedUsers.contains(userGuid))
            followedUsers.add(userGuid);
    }

    public ArrayList<String> getFollowedUsers() {
        return followedUsers;
    }

    public void unfollowUser(String userGuid) {
        if (followedUsers.contains(userGuid))
            followedUsers.remove(userGuid);
    }

    public boolean isUserFollowed(String userGuid) {
        // Unlike follow and unfollow, this method tolerates a list that was never created and
        // reports false.
        return (followedUsers != null) ? followedUsers.contains(userGuid) : false;
    }

    public void clear() {
    }

    public void open() {
        this.prefs = TSMGApp.INSTANCE.getApplicationContext().getSharedPreferences("ts4", Context.MODE_PRIVATE);
    }

    public void close() {
    }

    /** @return true only on the first call ever; the flag is stored on that call */
    public boolean isFirstTime() {
        boolean isFirst;

        if (!this.prefs.getBoolean(FIRST_TIME, false)) {
            this.prefs.edit().putBoolean(FIRST_TIME, true).commit();
            isFirst = true;
        }
        else {
            isFirst = false;
        }

        return isFirst;
    }

    public boolean isFirstLogin() {
        // Returns true while the key is absent. Once setFirstLogin writes false, this stays false.
        return this.prefs.getBoolean(FIRST_LOGIN, true);
    }

    public void setFirstLogin() {
        this.prefs.edit().putBoolean(FIRST_LOGIN, false).commit();
    }

    public boolean trackingHasBeenSet() {
        // Tells "never chosen" apart from an explicit false, which getIsTrackingEnabled alone
        // cannot do because an absent key also reads as false.
        return this.prefs.contains(TRACKING_ENABLED);
    }
 	
    public boolean getIsTrackingEnabled() {
        return this.prefs.getBoolean(TRACKING_ENABLED, false);
    }
 	
 	public void setIsTrackingEnabled(boolean isNewTrackingValueEnabled) {
        this.prefs.edit().putBoolean(TRACKING_ENABLED, isNewTrackingValueEnabled).commit();
 	}

 	public void acceptTermsAndConditions() {
        this.prefs.edit().putBoolean(ACCEPT_TERM_AND_CONDS, true).commit();
 	}

 	public boolean hasAcceptedTermsAndConds() {
        // An absent key and a stored false both count as not accepted; only
        // acceptTermsAndConditions makes this true.
        return this.prefs.contains(ACCEPT_TERM_AND_CONDS) && this.prefs.getBoolean(ACCEPT_TERM_AND_CONDS, false);
 	}

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

}
