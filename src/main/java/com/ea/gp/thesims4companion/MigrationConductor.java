/*
 * Decides how identity migration proceeds at login: when the logging-in authenticator ID is
 * facebook or anonymous, compared ignoring case, it asks the resolver to switch authenticators,
 * and any other ID is ignored. The callbacks only log whether the switch failed or succeeded.
 * Logout and pending migrations get no handling.
 */
package com.ea.gp.thesims4companion;

import com.ea.nimble.Log;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.INimbleIdentityMigrationAuthenticationConductor;
import com.ea.nimble.identity.INimbleIdentityMigrationLoginResolver;
import com.ea.nimble.identity.INimbleIdentityPendingMigrationResolver;

public class MigrationConductor implements INimbleIdentityMigrationAuthenticationConductor {


    @Override
    public void handleLogout() {
    }

    @Override
    public void handleLogin(INimbleIdentityMigrationLoginResolver resolver) {
        // Must be non-null, since equalsIgnoreCase is called on it directly.
        final String authenticatorId = resolver.getLoggingInAuthenticatorId();
        if (authenticatorId.equalsIgnoreCase("facebook")) {
            // Logs the outcome only; an error is neither retried nor reported further.
            final INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback myCallback = new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
                    if (error != null) {
                        Log.Helper.LOGE(this, "there was an error in migration." + error);
                    } else {
                        Log.Helper.LOGD(this, "migration was successful");
                    }
                }
            };
            resolver.switchAuthenticators(myCallback);
        }
        else if (authenticatorId.equalsIgnoreCase("anonymous")) {
            // Same logging callback as the facebook branch; the two branches behave identically.
            final INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback myCallback = new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
                    if (error != null) {
                        Log.Helper.LOGE(this, "there was an error in migration." + error);
                    } else {
                        Log.Helper.LOGD(this, "migration was successful");
                    }
                }
            };
            resolver.switchAuthenticators(myCallback);
        }
        else {
            // Other authenticators are not handled
            resolver.ignore();
        }
    }

    /**
     * Empty body: this conductor takes no action on a pending migration.
     */
    @Override
    public void handlePendingMigration(INimbleIdentityPendingMigrationResolver resolver) {
    }
}
