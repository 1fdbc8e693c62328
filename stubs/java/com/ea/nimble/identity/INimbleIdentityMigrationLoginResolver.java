// Stand-in for the maker's Nimble SDK (not available): the answer to a login while another authenticator is main.
package com.ea.nimble.identity;

/**
 * Handed to the conductor's handleLogin: it switches to the new authenticator or ignores it.
 */
public interface INimbleIdentityMigrationLoginResolver {

    /** Returns the short id of the authenticator logging in. */
    String getLoggingInAuthenticatorId();

    /** Makes the logging-in authenticator the main one, then calls back. */
    void switchAuthenticators(INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback callback);

    /** Keeps the main authenticator; the new one stays signed in beside it. */
    void ignore();
}
