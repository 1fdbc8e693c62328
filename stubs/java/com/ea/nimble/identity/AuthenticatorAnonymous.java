// Stand-in for the maker's Nimble SDK (not available): the anonymous authenticator.
package com.ea.nimble.identity;

import com.ea.nimble.Base;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

/**
 * Signs the device in without an account, with no server call: a new pid and a local token (the REST
 * server treats it as signed out). It signs in when Nimble starts, unless its saved account was
 * restored.
 */
public class AuthenticatorAnonymous extends AuthenticatorBase {

    private static void initialize() {
        AuthenticatorAnonymous authenticator = new AuthenticatorAnonymous();
        Base.registerComponent(authenticator, authenticator.AUTHENTICATOR_ID);
    }

    private AuthenticatorAnonymous() {
        TAG = "AuthenticatorAnonymous";
        AUTHENTICATOR_ID = "com.ea.nimble.identity.authenticator.anonymous";
        SESSION_TYPE = "NimbleIdentitySessionTypeAnonymous";
    }

    @Override
    public String getAuthenticatorId() {
        return "anonymous";
    }

    @Override
    protected void restore() {
        super.restore();
        if (!isAlreadyLoggedIn()) {
            login(new NimbleIdentityLoginParams.AnonymousLoginParams(), null);
        }
    }

    @Override
    public void login(NimbleIdentityLoginParams loginParams, NimbleIdentityAuthenticatorCallback callback) {
        if (!beginLogin(loginParams, NimbleIdentityLoginParams.AnonymousLoginParams.class, callback)) {
            return;
        }
        String pid = String.valueOf(new SecureRandom().nextLong() >>> 1);
        HashMap<String, String> account = new HashMap<>();
        account.put("user_id", pid);
        account.put("persona_id", pid);
        account.put("display_name", "Anonymous");
        account.put("access_token", "anonymous-" + UUID.randomUUID());
        account.put("auth_code", UUID.randomUUID().toString());
        openSession(account);
    }
}
