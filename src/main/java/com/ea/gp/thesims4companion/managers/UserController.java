/*
 * Holds the current EAUser in memory and, when none is cached, tries to rebuild it from
 * NimbleAuthenticationHelper. Only getLoggedUser performs that recovery. The safe getters read the
 * cached field directly, so they return empty strings until getLoggedUser or setLoggedUser has
 * filled it.
 */
package com.ea.gp.thesims4companion.managers;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.models.EAUser;

public class UserController {
    @SuppressWarnings("unused")
    private static final String TAG = "UserController";
    private EAUser loggedUser;

    private void traceAuth(String callSignature) {
    }

    public EAUser getLoggedUser() {
        traceAuth("getLoggedUser");

        // Recovery needs both a valid authenticated user id and a true result from
        // updateAuthenticatorsStatuses(). If either fails, null is returned and the next call
        // tries again.
        if (loggedUser == null) {
            // no cached user: recover it from the authenticator if one is valid
            String authUserId = NimbleAuthenticationHelper.isUserValid();

            if (authUserId != null) {
                TraceAuth.Log(TAG, "getLoggedUser", "loggedUser is null, but auth user is ", NimbleAuthenticationHelper.getDisplayName(authUserId));

                if (NimbleAuthenticationHelper.updateAuthenticatorsStatuses()) {
                    TraceAuth.Log(TAG, "getLoggedUser", "fixing logged user");
                    loggedUser = NimbleAuthenticationHelper.getUser(authUserId);
                }
            }
        }

        return loggedUser;
    }

    public String getSafeLoggedUserId() {
        traceAuth("getSafeLoggedUserId");
        return loggedUser == null ? "" : loggedUser.getSafeUserId();
    }

    public String getSafeLoggedUserDisplayName() {
        traceAuth("getSafeLoggedUserDisplayName");
        return loggedUser == null ? "" : loggedUser.getSafeDisplayName();
    }

    public void setLoggedUser(EAUser loggedUser) {
        this.loggedUser = loggedUser;
        traceAuth("setLoggedUser");
    }

    /** @return true if someone is currently logged in */
    public boolean isSomeoneLoggedIn() {
        // Asks the helper directly rather than checking the cached loggedUser.
        return NimbleAuthenticationHelper.isOriginUserLoggedIn();
    }
}
