// Stand-in for the maker's Nimble SDK (not available): what each authenticator logs in with.
package com.ea.nimble.identity;

/**
 * The login parameters; each authenticator takes its own kind.
 */
public abstract class NimbleIdentityLoginParams {

    /** The anonymous authenticator needs nothing. */
    public static class AnonymousLoginParams extends NimbleIdentityLoginParams {
    }

    /** An account's user name (or email) and password. */
    public static class OriginCredentialsLoginParams extends NimbleIdentityLoginParams {
        final String user;
        final String password;

        public OriginCredentialsLoginParams(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /**
     * A code from an account registration. The stand-in server has no code login, so the origin
     * authenticator refuses these.
     */
    public static class OriginOAuthCodeLoginParams extends NimbleIdentityLoginParams {
        public OriginOAuthCodeLoginParams(String code) {
        }
    }
}
