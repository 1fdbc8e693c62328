/*
 * Tracks the login state of one identity session bound to an AuthenticatorBase and a type string.
 * Reads and writes of the state are synchronized. Reading an open state asks the authenticator
 * whether its refresh token has expired and downgrades the state on the spot. Each real change
 * made through setState is announced by a broadcast carrying a status, the authenticator id and an
 * optional error, and the static helper turns a state into its name for logging.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Log;
import com.ea.nimble.Utility;

import java.io.Serializable;
import java.util.HashMap;

class NimbleIdentitySession {
    public enum NimbleIdentitySessionState {
        NimbleIdentitySessionStateOpen,
        NimbleIdentitySessionStateLoggingIn,
        NimbleIdentitySessionStateClosed,
        NimbleIdentitySessionStateClosedExpired,
        NimbleIdentitySessionStateClosedLoginFailed
    }

    private static final String TAG = "NimbleIdentitySession";

    private String sessionType = "";
    private AuthenticatorBase authenticator = null;
    /**
     * Starts closed, so a new session reports closed until setState moves it.
     */
    private NimbleIdentitySessionState state = NimbleIdentitySessionState.NimbleIdentitySessionStateClosed;

    public NimbleIdentitySession(AuthenticatorBase authenicator, String type)
    {
        this.sessionType = type;
        this.authenticator = authenicator;
    }

    public synchronized NimbleIdentitySessionState getState() {
        // Only the open state is re-checked; for example an open session whose authenticator now
        // reports an expired refresh token returns ClosedExpired. That value is written straight
        // to the field, bypassing setState, so it is kept for later calls and no update broadcast
        // is sent for it.
        if(state == NimbleIdentitySessionState.NimbleIdentitySessionStateOpen){
            if(authenticator != null) {
                if (authenticator.hasRefreshTokenExpired()) {
                    state = NimbleIdentitySessionState.NimbleIdentitySessionStateClosedExpired;
                }
            } else {
                // if authenticator is null, session is closed!
                state = NimbleIdentitySessionState.NimbleIdentitySessionStateClosed;
            }
        }

        return state;
    }

    public synchronized void setState(NimbleIdentitySessionState newState) {
        setState(newState, null);
    }

    /**
     * Logs every call, but broadcasts only when the new state differs from the stored one; the
     * field is assigned either way.
     */
    public synchronized void setState(NimbleIdentitySessionState newState, Error error) {
        Log.Helper.LOGDS(TAG, "Setting state to: " + getNISessionStateString(newState));
        if(this.state != newState) {
            // determine status and error
            String status = "";
            // Open reports success and drops any passed error, while the three closed states
            // report error and keep it; LoggingIn matches no case, so its broadcast carries an
            // empty status.
            switch (newState) {
                case NimbleIdentitySessionStateOpen:
                    status = "success";
                    error = null;
                    break;
                case NimbleIdentitySessionStateClosed:
                case NimbleIdentitySessionStateClosedLoginFailed:
                case NimbleIdentitySessionStateClosedExpired:
                    status = "error";
                    break;
            }

            // error_object is added only when an error remains after the switch, so a move to Open
            // never carries one.
            HashMap<String, Serializable> data = new HashMap<>();
            data.put("status", status);
            data.put("authenticatorId", authenticator.getAuthenticatorId());
            if (error != null) {
                data.put("error_object", error);
            }
            Utility.sendBroadcastSerializable("nimble.notification.identity.authentication.update", data);
        }

        this.state = newState;
    }

    /**
     * Returns the constant's name for log lines, or an empty string if no case matches; a null
     * state throws when the switch reads it.
     */
    public static String getNISessionStateString(NimbleIdentitySessionState state) {
        String ret = "";
        switch (state) {
            case NimbleIdentitySessionStateOpen:
                ret = "NimbleIdentitySessionStateOpen";
                break;
            case NimbleIdentitySessionStateClosed:
                ret = "NimbleIdentitySessionStateClosed";
                break;
            case NimbleIdentitySessionStateClosedLoginFailed:
                ret = "NimbleIdentitySessionStateClosedLoginFailed";
                break;
            case NimbleIdentitySessionStateClosedExpired:
                ret = "NimbleIdentitySessionStateClosedExpired";
                break;
            case NimbleIdentitySessionStateLoggingIn:
                ret = "NimbleIdentitySessionStateLoggingIn";
                break;

        }
        return ret;
    }

    public String getType() {
      return sessionType;
    }

    public void setType(String type) {
        this.sessionType = type;
    }
}
