// Stand-in for the maker's Nimble SDK (not available): the identity component.
package com.ea.nimble.identity;

import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the authenticators (each registers itself at setup) and the main one, whose pid is the user's
 * identity. Ready once restored ("nimble.notification.identity.update"); each change of the main
 * authenticator sends "nimble.notification.identity.main.authenticator.change".
 */
public class NimbleIdentity extends Component implements INimbleIdentity {

    public static final String COMPONENT_ID = "com.ea.nimble.identity";

    private final List<AuthenticatorBase> authenticators = new ArrayList<>();
    private volatile NimbleIdentityState state = NimbleIdentityState.NIMBLE_IDENTITY_UNAVAILABLE;
    private AuthenticatorBase mainAuthenticator = null;
    private INimbleIdentityMigrationAuthenticationConductor conductor = null;

    private static void initialize() {
        Base.registerComponent(new NimbleIdentity(), COMPONENT_ID);
    }

    public static INimbleIdentity getComponent() {
        return (INimbleIdentity) Base.getComponent(COMPONENT_ID);
    }

    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    @Override
    protected void restore() {
        state = NimbleIdentityState.NIMBLE_IDENTITY_READY;
        Utility.sendBroadcast("nimble.notification.identity.update", null);
    }

    @Override
    public INimbleIdentityAuthenticator getAuthenticatorById(String authenticatorId) {
        synchronized (authenticators) {
            for (AuthenticatorBase authenticator : authenticators) {
                if (authenticator.getAuthenticatorId().equals(authenticatorId)) {
                    return authenticator;
                }
            }
        }
        return null;
    }

    @Override
    public NimbleIdentityState getState() {
        return state;
    }

    /** Nothing to refresh: the stand-in server's tokens don't expire. */
    @Override
    public void setAutoRefreshFlag(boolean autoRefresh) {
    }

    @Override
    public List<INimbleIdentityAuthenticator> getLoggedInAuthenticators() {
        ArrayList<INimbleIdentityAuthenticator> loggedIn = new ArrayList<>();
        synchronized (authenticators) {
            for (AuthenticatorBase authenticator : authenticators) {
                if (authenticator.isAlreadyLoggedIn()) {
                    loggedIn.add(authenticator);
                }
            }
        }
        return loggedIn;
    }

    @Override
    public void setAuthenticationConductor(INimbleIdentityMigrationAuthenticationConductor conductor) {
        this.conductor = conductor;
    }

    void addAuthenticator(AuthenticatorBase authenticator) {
        synchronized (authenticators) {
            if (!authenticators.contains(authenticator)) {
                authenticators.add(authenticator);
            }
        }
    }

    /**
     * The first signed-in authenticator becomes the main one. One that signs in beside another main
     * one takes over unless the app's conductor ignores it.
     */
    void onLogin(final AuthenticatorBase authenticator) {
        if (mainAuthenticator == null || mainAuthenticator == authenticator || conductor == null) {
            setMainAuthenticator(authenticator);
            return;
        }
        conductor.handleLogin(new INimbleIdentityMigrationLoginResolver() {
            @Override
            public String getLoggingInAuthenticatorId() {
                return authenticator.getAuthenticatorId();
            }

            @Override
            public void switchAuthenticators(INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback callback) {
                setMainAuthenticator(authenticator);
                if (callback != null) {
                    callback.onCallback(authenticator, null);
                }
            }

            @Override
            public void ignore() {
            }
        });
    }

    /** A main authenticator that logs out hands over to another signed-in one, if any. */
    void onLogout(AuthenticatorBase authenticator) {
        if (mainAuthenticator == authenticator) {
            mainAuthenticator = null;
            for (INimbleIdentityAuthenticator other : getLoggedInAuthenticators()) {
                setMainAuthenticator((AuthenticatorBase) other);
                break;
            }
        }
        if (conductor != null) {
            conductor.handleLogout();
        }
    }

    private void setMainAuthenticator(AuthenticatorBase authenticator) {
        mainAuthenticator = authenticator;
        HashMap<String, String> source = new HashMap<>();
        source.put(authenticator.getAuthenticatorId(), authenticator.getPidInfo().getPid());
        HashMap<String, Serializable> data = new HashMap<>();
        data.put("NIMBLESTANDARD::KEY_IDENTITY_SOURCE", source);
        Utility.sendBroadcastSerializable("nimble.notification.identity.main.authenticator.change", data);
    }
}
