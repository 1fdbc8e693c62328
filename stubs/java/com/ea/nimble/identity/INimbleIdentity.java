// Stand-in for the maker's Nimble SDK (not available): the identity component's interface.
package com.ea.nimble.identity;

import java.util.List;

/**
 * Gives the app the sign-in authenticators ("origin", "anonymous") and the identity state.
 */
public interface INimbleIdentity {

    enum NimbleIdentityState {
        NIMBLE_IDENTITY_UNAVAILABLE,
        NIMBLE_IDENTITY_READY
    }

    /** Returns the authenticator with the short id (e.g. "origin"), or null. */
    INimbleIdentityAuthenticator getAuthenticatorById(String authenticatorId);

    NimbleIdentityState getState();

    /** Asks identity to keep tokens fresh; the stand-in server's tokens don't expire. */
    void setAutoRefreshFlag(boolean autoRefresh);

    /** Returns the signed-in authenticators (an ArrayList). */
    List<INimbleIdentityAuthenticator> getLoggedInAuthenticators();

    /** Sets who decides whether a new sign-in takes over as the main authenticator. */
    void setAuthenticationConductor(INimbleIdentityMigrationAuthenticationConductor conductor);
}
