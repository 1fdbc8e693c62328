// Stand-in for the maker's Nimble SDK (not available): one way of signing in.
package com.ea.nimble.identity;

import com.ea.nimble.Error;

import java.util.List;

/**
 * A sign-in service: logs in and out, and, while signed in, answers auth code and access token
 * requests and tells who is signed in.
 */
public interface INimbleIdentityAuthenticator {

    enum NimbleIdentityAuthenticationState {
        NIMBLE_IDENTITY_AUTHENTICATION_UNAVAILABLE,
        NIMBLE_IDENTITY_AUTHENTICATION_NONE,
        NIMBLE_IDENTITY_AUTHENTICATION_OFFLINE,
        NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS
    }

    /** Called when a login or logout ends; error is null on success. */
    interface NimbleIdentityAuthenticatorCallback {
        void onCallback(INimbleIdentityAuthenticator authenticator, Error error);
    }

    interface NimbleIdentityServerAuthCodeCallback {
        void onCallback(INimbleIdentityAuthenticator authenticator, String authCode, String serverClientId, String scope, Error error);
    }

    interface NimbleAuthenticatorAccessTokenCallback {
        void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String tokenType, Error error);
    }

    /** Returns the short id, e.g. "origin". */
    String getAuthenticatorId();

    NimbleIdentityAuthenticationState getState();

    void login(NimbleIdentityLoginParams loginParams, NimbleIdentityAuthenticatorCallback callback);

    void logout(NimbleIdentityAuthenticatorCallback callback);

    List<NimbleIdentityPersona> getPersonas();

    NimbleIdentityUserInfo getUserInfo();

    NimbleIdentityPidInfo getPidInfo();

    void requestAuthCode(String serverClientId, String scope, NimbleIdentityServerAuthCodeCallback callback);

    void requestAccessToken(NimbleAuthenticatorAccessTokenCallback callback);
}
