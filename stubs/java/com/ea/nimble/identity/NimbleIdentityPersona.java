// Stand-in for the maker's Nimble SDK (not available): a persona (public name) of a signed-in user.
package com.ea.nimble.identity;

import java.util.Date;

/**
 * A persona as the stand-in server reports it: id, owner's pid and name. What the server doesn't
 * report (namespace, visibility, status, privacy, dates) reads null.
 */
public class NimbleIdentityPersona {

    /** Persona status values; the stand-in server reports none. */
    public enum PersonaStatus {
    }

    /** Reasons for a persona status; the stand-in server reports none. */
    public enum PersonaStatusReasonCodes {
    }

    /** Who may see a persona; the stand-in server reports none. */
    public enum PersonaPrivacyLevel {
    }

    private final long personaId;
    private final String pidId;
    private final String displayName;

    NimbleIdentityPersona(long personaId, String pidId, String displayName) {
        this.personaId = personaId;
        this.pidId = pidId;
        this.displayName = displayName;
    }

    public long getPersonaId() {
        return personaId;
    }

    /** Returns the pid (user id) that owns the persona. */
    public String getPidId() {
        return pidId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Returns the persona name, which is its display name here. */
    public String getName() {
        return displayName;
    }

    public String getNamespaceName() {
        return null;
    }

    public String getVisible() {
        return null;
    }

    public PersonaStatus getStauts() {
        return null;
    }

    public PersonaStatusReasonCodes getStatusReasonCode() {
        return null;
    }

    public PersonaPrivacyLevel getShowPersona() {
        return null;
    }

    public String getDateCreated() {
        return null;
    }

    public String getLastAuthenticated() {
        return null;
    }

    /** Returns null: the stand-in server's sign-ins don't expire. */
    public Date getExpiryTime() {
        return null;
    }
}
