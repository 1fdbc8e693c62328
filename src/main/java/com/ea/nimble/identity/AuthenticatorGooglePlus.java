/*
 * Signs a user in with a Google+ account for the identity system, turning the Google session into
 * the system's own OAuth login. A login or auto-login records the scopes, builds a PlusClient and
 * connects it. On connection, a background thread fetches a Google token for those scopes and
 * passes it to the base class's loginOAuth; makeOAuthCodeRequest puts that token into a GET
 * request. When the connection fails with a fixable error, it is either resolved through a sign-in
 * activity or dialog, whose result returns through onActivityResult, or kept until the next login.
 * Persistence holds the scopes, which trigger auto-login in restore, and the cached user info;
 * logout clears both.
 */
package com.ea.nimble.identity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Base;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.IApplicationLifecycle;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.Log;
import com.ea.nimble.Persistence;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 *
 * NimbleIdentity Authenticator implementation for authentication using Google+ account
 *
 */
public class AuthenticatorGooglePlus extends AuthenticatorBase
        implements IApplicationLifecycle.ActivityEventCallbacks, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    // Persistence keys
    private static final String PERSISTENCE_KEY_USER_INFO = "userInfo";
    /**
     * Holds the scope list saved at login; restore uses its presence to start an auto-login, and
     * logout sets it to null to stop that.
     */
    private static final String PERSISTENCE_KEY_SCOPES = "scopes";

    // Constants
    private static final int REQUEST_CODE_SIGN_IN = 9000;
    /**
     * Request codes for the activities this class starts: on RESULT_OK, 9000 (sign-in resolution)
     * and 9001 (Play Services error dialog) reconnect the client, while 9002 (OAuth consent)
     * retries the token fetch.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 9001;
    private static final int REQUEST_CODE_AUTHORIZE = 9002;
    /**
     * Pieces of the code request URL, in this order: connect URL + this + client id + the next
     * constant + Google token, giving
     * "<connect>/connect/auth?mobile_login_type=...&client_id=<id>&response_type=code&gp_token=<token>".
     */
    private static final String LOGIN_CODEREQUEST_PARAM_STRING_CONNECT = "/connect/auth?mobile_login_type=mobile_game_google_plus&client_id=";
    private static final String LOGIN_CODEREQUEST_PARAM_STRING_LOGIN = "&response_type=code&gp_token=";

    // Member variables
    private PlusClient m_plusClient;
    /**
     * Written by loginWithAccessToken on the token thread and read by makeOAuthCodeRequest.
     */
    private String m_accessToken;
    /**
     * True only while a login started through login() is waiting to connect; it decides whether
     * onConnectionFailed shows resolution UI or defers the failure. Connecting, a cancel or a
     * non-recoverable failure clears it.
     */
    private boolean m_loginRequested;
    /**
     * A fixable failure from a login with no user request (auto-login), kept so that the next
     * loginGoogle call resolves it first and then clears it.
     */
    private ConnectionResult m_connectionResult;
    /**
     * Scopes for the client and the token request; loginGoogle() and getGoogleAccessToken iterate
     * it, so it must be set before either runs.
     */
    private ArrayList<String> m_scopes;

    /**
     * Creates the single instance, which the private constructor allows only from inside this
     * class, and registers it with Base under its authenticator ID.
     */
    private static void initialize() {
        AuthenticatorGooglePlus authenticator = new AuthenticatorGooglePlus();
        Base.registerComponent(authenticator, authenticator.AUTHENTICATOR_ID);
    }

    /**
     * Sets the base class's TAG, ID and session type fields; m_loginRequested starts false, so a
     * failure before any login() call is deferred.
     */
    private AuthenticatorGooglePlus() {
        TAG = "AuthenticatorGooglePlus";
        Log.Helper.LOGV(this, "Constructing...");
        AUTHENTICATOR_ID = "com.ea.nimble.identity.authenticator.google+";
        SESSION_TYPE = "NimbleIdentitySessionTypeGooglePlus";
        Log.Helper.LOGV(this, String.format(" Constructed with Authenticator ID: %s, Session Type: %s", AUTHENTICATOR_ID, SESSION_TYPE));
        m_loginRequested = false;
    }

    @Override
    protected void setup() {
        // Registering here is what routes the results of the sign-in, Play Services and consent
        // activities to onActivityResult.
        super.setup();
        // Register self for activity events for activity result callback
        ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);
    }

    @Override
    public void restore() {
        super.restore();
        // Auto-login runs only when scopes were saved by an earlier login. m_loginRequested stays
        // false, so a failure that needs the user is stored in m_connectionResult instead of
        // showing UI.
        ArrayList<String> savedScopes = (ArrayList<String>) getPersistence().getValue(PERSISTENCE_KEY_SCOPES);
        if (savedScopes != null) {
            m_scopes = savedScopes;
            m_loginRequested = false;
            getActiveSession().setState(NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);
            // The auto-login callback only logs; no caller waits on it.
            this.loginCallback = new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator provider, com.ea.nimble.Error error) {
                    if (error == null)
                        Log.Helper.LOGD(AuthenticatorGooglePlus.this, "Auto-Login for GooglePlus successful");
                    else
                        Log.Helper.LOGE(AuthenticatorGooglePlus.this, "Auto-Login for GooglePlus failed with error: %s", error.getMessage());
                }
            };
            // With null params, loginGoogle resolves a pending failure if there is one, otherwise
            // connects with the m_scopes just loaded.
            loginGoogle(null);
        }
    }

    @Override
    public void login(NimbleIdentityLoginParams loginParams, INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback callback) {
        Log.Helper.LOGV(this, "Login API called, check for conditions");

        if (!isAlreadyLoggedIn()) {
            this.loginCallback = callback;
            getActiveSession().setState(NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);
            // Marks the attempt as user-initiated, so fixable connection failures are resolved
            // with UI rather than deferred.
            m_loginRequested = true;
            loginGoogle(loginParams); // Perform Google+ specific login flow
        } else if (callback != null) {
            NimbleIdentityError alreadyLoggedInError = NimbleIdentityErrorFactory.makeSessionAlreadyOpenError();
            callback.onCallback(this, alreadyLoggedInError);
        }
    }

    @Override
    public void logout(INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback callback) {
        Log.Helper.LOGDS(TAG, "GooglePlus Authenticator is logging out.");
        // Logout needs a connected client; otherwise the callback gets a not-authenticated error
        // and nothing is cleared.
        if (m_plusClient == null || !m_plusClient.isConnected()) {
            Log.Helper.LOGIS(TAG, "GooglePlus Authenticator is not logged in. Cannot logout");
            if (callback != null) {
                NimbleIdentityError notAuthenticatedError = NimbleIdentityErrorFactory.makeNotAuthenticatedError();
                callback.onCallback(this, notAuthenticatedError);
            }
        } else {
            // destroy userinfo and the saved scopes in persistence, so no auto-login follows
            clearSavedUserInfo();
            getPersistence().setValue(PERSISTENCE_KEY_SCOPES, null);

            // Clear out the user credentials for the Google+ SDK
            m_plusClient.clearDefaultAccount();

            // Revoke access and disconnect immediately
            m_plusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
                public void onAccessRevoked(ConnectionResult status) {
                    // If revoking fails, the client is disconnected explicitly so it does not stay
                    // connected.
                    if (!status.isSuccess()) {
                        m_plusClient.disconnect();
                    }
                }
            });

            // Only an open or logging-in session goes through the base logout; in any other state
            // the callback gets a not-authenticated error, although the Google credentials have
            // already been cleared.
            NimbleIdentitySession.NimbleIdentitySessionState curState = getActiveSession().getState();
            if (curState == NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateOpen || curState == NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn) {
                Log.Helper.LOGDS(TAG, "GooglePlus Authenticator is logging out.");
                super.logout(callback);
            } else if (callback != null) {
                callback.onCallback(this, NimbleIdentityErrorFactory.makeNotAuthenticatedError());
            }
        }
    }

    @Override
    public String getAuthenticatorId() {
        // A short ID, different from the AUTHENTICATOR_ID string used to register the component.
        return "google+";
    }

    @Override
    public NimbleIdentityUserInfo getUserInfo() {
        // retrieve fresh userinfo from Google+
        if (m_plusClient != null && m_plusClient.isConnected()) {
            Person user = m_plusClient.getCurrentPerson();
            if (user != null) {
                // Holds the lock while userInformation is updated field by field and saved, so the
                // cached-read branch cannot swap the object mid-update.
                synchronized (this) {
                    // The account name fills both the email and the user name.
                    userInformation.setEmail(m_plusClient.getAccountName());
                    userInformation.setUserName(m_plusClient.getAccountName());
                    if (user.hasName()) {
                        Person.Name name = user.getName();

                        if (name.hasGivenName()) {
                            userInformation.setfName(name.getGivenName());
                        }

                        if (name.hasFamilyName()) {
                            userInformation.setlName(name.getFamilyName());
                        }
                    }
                    if (user.hasBirthday()) {
                        userInformation.setDateOfBirth(user.getBirthday());
                    }
                    if (user.hasDisplayName()) {
                        userInformation.setDisplayName(user.getDisplayName());
                    }
                    if (user.hasImage() && user.getImage().hasUrl()) {
                        userInformation.setAvatarUri(user.getImage().getUrl());
                    }

                    NimbleIdentityPidInfo pidInfo = getNimbleIdentityPidInfo();
                    // The Nucleus ID is copied only for a non-null, non-empty pid.
                    if (pidInfo != null && pidInfo.getPid() != null && pidInfo.getPid().length() > 0) {
                        userInformation.setNucleusId(pidInfo.getPid());
                    }

                    // save userinfo in persistent storage for later use
                    saveUserInfoInPersistence(userInformation);
                }
            } else {
                Log.Helper.LOGE(this, "Couldn't get Google+ user info. Make sure the Client ID is correctly set up in the Google Developer Console with the app package and certificate fingerprint.");
            }
        } else {
            Log.Helper.LOGES(TAG, "PlusClient is not connected, retrieve cached userinfo");
            synchronized (this) {
                // retrieve cached userinfo from persistent storage
                userInformation = retrieveUserInfoFromPersistence();
            }
        }

        return (getNimbleIdentityUserInfo());
    }

    @Override
    protected HttpRequest makeOAuthCodeRequest() {
        // Returns null when the connect URL from Synergy is null or empty, or when the built URL
        // is malformed.
        HttpRequest request = null;

        String connectUrl = NimbleIdentityRequestFactory.getIdentityConnectUrlFromSynergy();
        if (connectUrl != null && connectUrl.length() > 0) {
            String clientId = NimbleIdentityConfig.getClientId();
            StringBuilder uri = new StringBuilder();
            uri.append(connectUrl);
            uri.append(LOGIN_CODEREQUEST_PARAM_STRING_CONNECT);
            uri.append(clientId);
            uri.append(LOGIN_CODEREQUEST_PARAM_STRING_LOGIN);
            // The token is appended as it is, with no URL encoding.
            uri.append(m_accessToken);

            try {
                request = new HttpRequest(new URL(uri.toString()));
                request.method = IHttpRequest.Method.GET;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();

        // A fixable failure during auto-login is stored and reported as a login error; during a
        // user login it is resolved. A failure that cannot be fixed clears the flag and ends the
        // login with the library's error string.
        if (connectionResult.hasResolution() || GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            if (!m_loginRequested) {
                m_connectionResult = connectionResult;
                closeLoginWithError(
                        NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(),
                        GooglePlayServicesUtil.getErrorString(errorCode));
            } else {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveConnectionFailure(connectionResult);
            }
        } else {
            Log.Helper.LOGD(this, "Google Plus connection failed: " + connectionResult);
            m_loginRequested = false;
            closeLoginWithError(
                    NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(),
                    GooglePlayServicesUtil.getErrorString(errorCode));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.Helper.LOGD(this, "Connection succeeded");
        // The connection no longer needs resolution UI; the login now continues with the token
        // fetch.
        m_loginRequested = false;
        getGoogleAccessToken();
    }

    @Override
    public void onDisconnected() {
        Log.Helper.LOGD(this, "Disconnected");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only this class's request codes are handled. For them, result codes other than OK and
        // CANCELED are ignored, and the login stays pending.
        if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES || requestCode == REQUEST_CODE_AUTHORIZE) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
                    // We had to sign in - now we can finish off the process.
                    m_plusClient.connect();
                } else if (requestCode == REQUEST_CODE_AUTHORIZE) {
                    // The user has just granted consent, so the token fetch is retried and should
                    // now succeed.
                    getGoogleAccessToken();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.Helper.LOGD(this, "Connection failed: User cancelled Activity");
                m_loginRequested = false;
                closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), "User cancelled Activity");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void getGoogleAccessToken() {
        // GoogleAuthUtil.getToken blocks, so it runs on a new thread. loginWithAccessToken and
        // closeLoginWithError therefore also run on that thread.
        new Thread() {
            @Override
            public void run() {
                String token = null;
                StringBuilder scopes = new StringBuilder();
                // Example: the scopes ["a", "b"] build "oauth2:a b ", and the trim gives "oauth2:a
                // b". An empty list gives "oauth2:", which the trim cuts to "oauth2".
                scopes.append("oauth2:");
                // Prepare space-separated scopes string
                for (String scope : m_scopes) {
                    scopes.append(scope).append(' ');
                }

                // Remove trailing space
                scopes.setLength(scopes.length() - 1);

                try {

                    token = GoogleAuthUtil.getToken(ApplicationEnvironment.getComponent().getApplicationContext(), m_plusClient.getAccountName(), scopes.toString());
                    loginWithAccessToken(token);
                } catch (UserRecoverableAuthException e) {
                    // User may need to grant OAuth consent
                    ApplicationEnvironment.getCurrentActivity().startActivityForResult(e.getIntent(), REQUEST_CODE_AUTHORIZE);
                } catch (IOException e) {
                    Log.Helper.LOGW(AuthenticatorGooglePlus.this, "Access token failed for error: " + e);
                    String errorMsg = e.getMessage();
                    closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), errorMsg);
                } catch (GoogleAuthException e) {
                    // Library error
                    Log.Helper.LOGW(AuthenticatorGooglePlus.this, "Access token failed for error: " + e);
                    closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), e.getMessage());
                }
            }
        }.start();
    }

    private void loginGoogle(NimbleIdentityLoginParams loginParams) {
        // Order of priority: a deferred failure, then new params, then the saved scopes, and
        // otherwise an error. Example: an auto-login stored a fixable failure; a later login()
        // resolves it here with UI, and its params are not applied on this call.
        if (m_connectionResult != null) {
            resolveConnectionFailure(m_connectionResult);
            m_connectionResult = null;
        } else if (loginParams != null) {
            // validate loginParams
            if (loginParams instanceof NimbleIdentityLoginParams.GooglePlusLoginParams) {
                NimbleIdentityLoginParams.GooglePlusLoginParams gpLoginParams = (NimbleIdentityLoginParams.GooglePlusLoginParams) loginParams;

                // save scopes in persistent storage
                Persistence persistence = getPersistence();
                // The scopes are persisted before connecting, so restore can auto-login with them
                // on a later start.
                persistence.setValue(PERSISTENCE_KEY_SCOPES, gpLoginParams.getScopes());
                m_scopes = gpLoginParams.getScopes();

                // start Google+ login flow
                loginGoogle();
            } else {
                // loginParams object not of type GooglePlusLoginParams, return error to caller
                String errorMsg = "Login Error: login parameters is not of type GooglePlusLoginParams";
                closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(), errorMsg);
            }
        } else if (m_scopes != null) {
            // start Google+ login flow using previously saved scopes
            loginGoogle();
        } else {
            // return error to caller, login parameters is null
            closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(), "Cannot login because login parameters object is null");
        }
    }

    private void loginGoogle() {
        // This object is both the connection and the failure listener, so the outcome arrives in
        // onConnected or onConnectionFailed. A new client replaces m_plusClient on each call.
        PlusClient.Builder plusClientBuilder = new PlusClient.Builder(ApplicationEnvironment.getComponent().getApplicationContext(), this, this);
        plusClientBuilder.setScopes(m_scopes.toArray(new String[0]));
        // save reference to built plus client
        m_plusClient = plusClientBuilder.build();

        // Connect to Google+
        m_plusClient.connect();
    }

    private void loginWithAccessToken(String accessToken) {
        // save access token
        m_accessToken = accessToken;

        // Continues the login through the base class's OAuth step with the stored token.
        loginOAuth();
    }

    private void resolveConnectionFailure(ConnectionResult connectionResult) {
        // A resolution intent is tried first (sign-in activity, code 9000). Otherwise a
        // user-fixable error shows the Play Services dialog (code 9001), and anything else is only
        // logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(ApplicationEnvironment.getCurrentActivity(), REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                m_plusClient.connect();
            }
        } else {
            int errorCode = connectionResult.getErrorCode();
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), ApplicationEnvironment.getCurrentActivity(), REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.Helper.LOGD(this, "Connection failed: User cancelled Dialog");
                        // Dismissing the dialog ends the login, but unlike the activity-cancel
                        // path it leaves m_loginRequested unchanged.
                        closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), "User cancelled Dialog");
                    }
                });
                d.show();
            } else {
                Log.Helper.LOGE(this, "resolveConnectionFailure called with non-recoverable result");
            }

        }
    }

    private void saveUserInfoInPersistence(NimbleIdentityUserInfo userInfo) {
        Log.Helper.LOGV(this, "Save userinfo in Persistence");
        // The stored object is the same one getUserInfo reads back when the client is not
        // connected.
        getPersistence().setValue(PERSISTENCE_KEY_USER_INFO, userInfo);
    }

    private void clearSavedUserInfo() {
        Log.Helper.LOGV(this, "Clear userinfo in Persistence");
        // Setting the key to null removes the cached profile, so a later offline getUserInfo gets
        // no cached data.
        getPersistence().setValue(PERSISTENCE_KEY_USER_INFO, null);
    }

    private NimbleIdentityUserInfo retrieveUserInfoFromPersistence() {
        Persistence persistence = getPersistence();

        NimbleIdentityUserInfo userInfo = null;
        try {
            Log.Helper.LOGD(this, "Attempt to retrieve userinfo from persistence");
            // Any exception here, including a failed cast of the stored value, is logged and
            // yields null.
            userInfo = (NimbleIdentityUserInfo) persistence.getValue(PERSISTENCE_KEY_USER_INFO);
        } catch (Exception e) {
            Log.Helper.LOGE(this, "Error reading userinfo from persistence");
        }

        return userInfo;
    }

}
