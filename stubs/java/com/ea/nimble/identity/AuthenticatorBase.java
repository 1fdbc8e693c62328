// Stand-in for the maker's Nimble SDK (not available): what the authenticators share.
package com.ea.nimble.identity;

import com.ea.nimble.Component;
import com.ea.nimble.Error;
import com.ea.nimble.Log;
import com.ea.nimble.Persistence;
import com.ea.nimble.Utility;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * An authenticator's session (NimbleIdentitySession, which broadcasts each state change) and the
 * signed-in account, kept as the server answered it (access_token, auth_code, user_id, persona_id,
 * display_name, email, and the user name signed in with). The account is saved in Persistence, so a
 * signed-in user is signed in again on the next start.
 */
public abstract class AuthenticatorBase extends Component implements INimbleIdentityAuthenticator {

    private static final String PERSISTENCE_KEY_ACCOUNT = "account";
    private static final String[] INFO_UPDATES = {"persona", "user", "pid"};

    protected String TAG = "AuthenticatorBase";
    /** The id the authenticator is registered under in Base. */
    protected String AUTHENTICATOR_ID;
    protected String SESSION_TYPE;
    /** Called once the login under way ends. */
    protected INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback loginCallback = null;

    private NimbleIdentitySession session;
    private volatile HashMap<String, String> account = null;

    @Override
    public String getComponentId() {
        return AUTHENTICATOR_ID;
    }

    @Override
    protected void setup() {
        session = new NimbleIdentitySession(this, SESSION_TYPE);
        identity().addAuthenticator(this);
    }

    /** Signs the saved account in again. */
    @Override
    @SuppressWarnings("unchecked")
    protected void restore() {
        HashMap<String, String> saved = (HashMap<String, String>) getPersistence().getValue(PERSISTENCE_KEY_ACCOUNT);
        if (saved != null) {
            openSession(saved);
        }
    }

    @Override
    public NimbleIdentityAuthenticationState getState() {
        if (identity().getState() != INimbleIdentity.NimbleIdentityState.NIMBLE_IDENTITY_READY) {
            return NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_UNAVAILABLE;
        }
        return isAlreadyLoggedIn() ? NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS
                : NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_NONE;
    }

    protected boolean isAlreadyLoggedIn() {
        return session.getState() == NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateOpen;
    }

    /** Forgets the account; the session's close is broadcast with status "error" (no error object). */
    @Override
    public void logout(NimbleIdentityAuthenticatorCallback callback) {
        if (!isAlreadyLoggedIn()) {
            if (callback != null) {
                callback.onCallback(this, NimbleIdentityErrorFactory.makeNotAuthenticatedError());
            }
            return;
        }
        getPersistence().setValue(PERSISTENCE_KEY_ACCOUNT, null);
        account = null;
        session.setState(NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
        identity().onLogout(this);
        if (callback != null) {
            callback.onCallback(this, null);
        }
    }

    /** Answers at once with the auth code the server gave at login. */
    @Override
    public void requestAuthCode(String serverClientId, String scope, NimbleIdentityServerAuthCodeCallback callback) {
        HashMap<String, String> current = account;
        if (current == null) {
            callback.onCallback(this, null, serverClientId, scope, NimbleIdentityErrorFactory.makeAuthCodeErrorNoAccessToken());
        } else {
            callback.onCallback(this, current.get("auth_code"), serverClientId, scope, null);
        }
    }

    /** Answers at once with the access token the server gave at login. */
    @Override
    public void requestAccessToken(NimbleAuthenticatorAccessTokenCallback callback) {
        HashMap<String, String> current = account;
        if (current == null) {
            callback.AccessTokenCallback(this, null, null, NimbleIdentityErrorFactory.makeNotAuthenticatedError());
        } else {
            callback.AccessTokenCallback(this, current.get("access_token"), "Bearer", null);
        }
    }

    /** Returns the account's one persona, or null when signed out. */
    @Override
    public List<NimbleIdentityPersona> getPersonas() {
        HashMap<String, String> current = account;
        return current == null ? null : Collections.singletonList(new NimbleIdentityPersona(
                Long.parseLong(current.get("persona_id")), current.get("user_id"), current.get("display_name")));
    }

    @Override
    public NimbleIdentityUserInfo getUserInfo() {
        HashMap<String, String> current = account;
        return current == null ? null : new NimbleIdentityUserInfo(current.get("user_id"), current.get("user"),
                current.get("email"), current.get("display_name"));
    }

    @Override
    public NimbleIdentityPidInfo getPidInfo() {
        HashMap<String, String> current = account;
        return current == null ? null : new NimbleIdentityPidInfo(current.get("user_id"));
    }

    /**
     * Starts a login: refuses it when already signed in, keeps the callback for the login's end, and
     * fails it when the parameters are not of the authenticator's type. Returns whether to go on.
     */
    protected boolean beginLogin(NimbleIdentityLoginParams loginParams, Class<? extends NimbleIdentityLoginParams> paramsType,
                                 NimbleIdentityAuthenticatorCallback callback) {
        if (isAlreadyLoggedIn()) {
            if (callback != null) {
                callback.onCallback(this, NimbleIdentityErrorFactory.makeSessionAlreadyOpenError());
            }
            return false;
        }
        loginCallback = callback;
        if (!paramsType.isInstance(loginParams)) {
            closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(),
                    getAuthenticatorId() + " login takes " + paramsType.getSimpleName());
            return false;
        }
        return true;
    }

    /**
     * Signs the account in: saves it, opens the session (broadcast with status "success"), announces
     * its persona, user and pid info, tells identity, and ends the login under way.
     */
    protected void openSession(HashMap<String, String> newAccount) {
        Log.Helper.LOGDS(TAG, "Signed in pid " + newAccount.get("user_id"));
        account = newAccount;
        getPersistence().setValue(PERSISTENCE_KEY_ACCOUNT, newAccount);
        session.setState(NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateOpen);
        for (String info : INFO_UPDATES) {
            HashMap<String, Serializable> data = new HashMap<>();
            data.put("authenticatorId", getAuthenticatorId());
            Utility.sendBroadcastSerializable("nimble.notification.identity.authenticator." + info + ".info.update", data);
        }
        identity().onLogin(this);
        finishLogin(null);
    }

    /** Fails the login under way: the session's failure is broadcast with the error, then the callback gets it. */
    protected void closeLoginWithError(int code, String message) {
        NimbleIdentityError error = new NimbleIdentityError(code, message);
        Log.Helper.LOGWS(TAG, "Login failed: " + error);
        session.setState(NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, error);
        finishLogin(error);
    }

    private void finishLogin(Error error) {
        NimbleIdentityAuthenticatorCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.onCallback(this, error);
        }
    }

    /** The stand-in server's tokens don't expire. */
    boolean hasRefreshTokenExpired() {
        return false;
    }

    protected Persistence getPersistence() {
        return new Persistence(AUTHENTICATOR_ID);
    }

    private static NimbleIdentity identity() {
        return (NimbleIdentity) NimbleIdentity.getComponent();
    }
}
