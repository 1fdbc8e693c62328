// Stand-in for the maker's Nimble SDK (not available): the app's say in switching authenticators.
package com.ea.nimble.identity;

/**
 * Registered by the app through INimbleIdentity.setAuthenticationConductor.
 */
public interface INimbleIdentityMigrationAuthenticationConductor {

    /** Called after an authenticator logged out. */
    void handleLogout();

    /** Called when an authenticator logs in while another one is the main one. */
    void handleLogin(INimbleIdentityMigrationLoginResolver resolver);

    /** Called for a migration left pending; the stand-in leaves none. */
    void handlePendingMigration(INimbleIdentityPendingMigrationResolver resolver);
}
