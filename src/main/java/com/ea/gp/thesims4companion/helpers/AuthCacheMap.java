/*
 * Keeps one AuthCache per authenticator id and sends every per-id getter, setter and request call
 * to it through getAuthCache. The constructor seeds the "anonymous" and "origin" entries. Any
 * other id gets an entry the first time it is looked up, and a null id is sent to a shared
 * "nullId" entry. Cloning, equality and the persist, unpersist and clear-persist calls touch only
 * the two seeded entries. The start, callback and end request methods are passed through
 * unchanged, with the id handed on for the start and callback steps.
 */
package com.ea.gp.thesims4companion.helpers;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.models.EAUser;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.NimbleIdentityPersona;
import com.ea.nimble.identity.NimbleIdentityPidInfo;
import com.ea.nimble.identity.NimbleIdentityUserInfo;

import java.util.HashMap;

public final class AuthCacheMap implements Cloneable{
    private static final String TAG = "AuthCacheMap";
    /**
     * Key that getAuthCache uses when it is given a null id, so every null lookup lands on one
     * shared entry.
     */
    private static final String NULL_AUTHENTICATOR_ID = "nullId";

    /**
     * Entries are keyed by AuthCache.authId through createEntry. Nothing in this class removes an
     * entry, so ids added on lookup stay for the life of the map.
     */
    private final HashMap<String, AuthCache> cacheMap = new HashMap<>();

    /**
     * clone and equals depend on these two entries existing. Both fetch "origin" and "anonymous"
     * without a null check.
     */
    public AuthCacheMap() {
        createEntry( "anonymous", "Anonymous" );
        createEntry( "origin", "Origin" );
    }

    /**
     * The key comes from the new AuthCache's authId field, not from the parameter. An existing
     * entry with the same id is replaced.
     */
    private AuthCache createEntry(String authId, String alias) {
        AuthCache authCache = new AuthCache(authId, alias);
        cacheMap.put( authCache.authId, authCache );
        return authCache;
    }

    @Override
    public Object clone() {
        // The new map is already seeded by its constructor, and the next steps overwrite both
        // seeded entries with clones of this map's entries. Entries added later by lookup are not
        // carried into the copy.
        AuthCacheMap copy = new AuthCacheMap();

        String authId = "origin";
        AuthCache origin = cacheMap.get( authId );
        copy.cacheMap.put( authId, (AuthCache)origin.clone() );

        authId = "anonymous";
        AuthCache anonymous = cacheMap.get( authId );
        copy.cacheMap.put( authId, (AuthCache)anonymous.clone() );

        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AuthCacheMap) {
            AuthCacheMap other = (AuthCacheMap)obj;
            String authId = "origin";
            AuthCache origin = this.cacheMap.get( authId );
            AuthCache otherOrigin = other.cacheMap.get( authId );
            if (origin.equals( otherOrigin )) {
                authId = "anonymous";
                AuthCache anonymous = this.cacheMap.get( authId );
                AuthCache otherAnonymous = other.cacheMap.get( authId );
                return anonymous.equals( otherAnonymous );
            }
        }
        return false;
    }

    /**
     * Saves only the two seeded entries. Entries created by getAuthCache for other ids are not
     * persisted.
     */
    public void persistData() {
        String authId = "origin";
        AuthCache origin = cacheMap.get( authId );
        origin.persistData();

        authId = "anonymous";
        AuthCache anonymous = cacheMap.get( authId );
        anonymous.persistData();
    }

    /**
     * Restores the two seeded entries from whatever persistData stored, with the same two-entry
     * scope.
     */
    public void unpersistData() {
        String authId = "origin";
        AuthCache origin = cacheMap.get( authId );
        origin.unpersistData();

        authId = "anonymous";
        AuthCache anonymous = cacheMap.get( authId );
        anonymous.unpersistData();
    }

    /**
     * Clears the stored data for the two seeded entries only.
     */
    public void clearPersistData() {
        String authId = "origin";
        AuthCache origin = cacheMap.get( authId );
        origin.clearPersistData();

        authId = "anonymous";
        AuthCache anonymous = cacheMap.get( authId );
        anonymous.clearPersistData();
    }

    /**
     * Never returns null, because a missing entry is created on demand. Example: the first
     * getAuthCache(null) logs, then recurses with "nullId". That lookup is also missing, so it
     * logs again and creates an entry whose id and alias are both "nullId". Later null lookups
     * find that entry directly. An unknown id "x" gets an entry with id and alias "x".
     */
    public AuthCache getAuthCache(String authId) {
        AuthCache authCache = cacheMap.get( authId );
        if (authCache == null) {
            TraceAuth.Log( TAG, "", "ERROR - trying to get authCache for '", authId, "', creating entry..." );
            if (authId == null)
                authCache = getAuthCache( NULL_AUTHENTICATOR_ID );
            else
                authCache = createEntry( authId, authId );
        }
        return authCache;
    }

    /**
     * Resets one entry in place; the entry stays in the map.
     */
    public void clear(String authId) {
        AuthCache authCache = getAuthCache( authId);
        authCache.clear();
    }

    /**
     * Clears the two seeded entries but leaves any on-demand entries as they are.
     */
    public void reset() {
        clear( "anonymous" );
        clear("origin");
    }

    /**
     * The boolean is whatever AuthCache.updateState reports; this class adds no logic of its own.
     */
    public boolean updateState(String authId, INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState newState) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.updateState( newState );
    }

    public boolean isStateLoggedOut(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.isStateLoggedOut();
    }

    public boolean isStateSuccess(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.isStateSuccess();
    }

    public boolean isAuthenticatorAuthorized(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.isAuthenticatorAuthorized();
    }

    public boolean updateUserInfo(String authId, NimbleIdentityUserInfo newUserInfo) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.updateUserInfo( newUserInfo );
    }

    public final AuthCache.UserInfoData getUserInfoData(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getUserInfoData();
    }


    public boolean updatePersona(String authId, NimbleIdentityPersona newPersona) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.updatePersona( newPersona );
    }

    public final AuthCache.PersonaData getPersonaData(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getPersonaData();
    }

    public boolean updatePidInfo(String authId, NimbleIdentityPidInfo newPidInfo) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.updatePidInfo( newPidInfo );
    }

    public final AuthCache.PidInfoData getPidInfoData(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getPidInfoData();
    }

    public boolean setUser(String authId, EAUser user) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.setUser( user );
    }

    public EAUser getUser(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getUser();
    }

    public boolean setUserId(String authId, String userId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.setUserId( userId );
    }

    public String getUserId(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getUserId();
    }

    public boolean setBirthDate(String authId, String birthDate) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.setBirthDate( birthDate );
    }

    public String getBirthDate(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getBirthDate();
    }

    public boolean setDisplayName(String authId, String displayName) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.setDisplayName( displayName );
    }

    public String getDisplayName(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getDisplayName();
    }

    public boolean isUserValid(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.isUserValid();
    }

    /**
     * authCode is read straight from the AuthCache field, with no method of AuthCache in between.
     */
    public String getAuthCode(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.authCode;
    }

    /**
     * Writes the field directly, so needAuthCode sees the new value on its next call.
     */
    public void setAuthCode(String authId, String authCode) {
        AuthCache authCache = getAuthCache( authId );
        authCache.authCode = authCode;
    }

    public boolean needAuthCode(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.needAuthCode();
    }

    public String getAccessToken(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.accessToken;
    }

    /**
     * Direct field write, read later by getAccessToken and needAccessToken.
     */
    public void setAccessToken(String authId, String accessToken) {
        AuthCache authCache = getAuthCache( authId );
        authCache.accessToken = accessToken;
    }

    public boolean needAccessToken(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.needAccessToken();
    }

    public AuthCache.RequestData getAuthCodeRequestData(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getAuthCodeRequestData();
    }

    public AuthCache.RequestData getAccessTokenRequestData(String authId) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.getAccessTokenRequestData();
    }

    /**
     * Passes the id along with the callback and returns the cache's own result.
     */
    public boolean startRequestAuthCode(String authId, Runnable callback) {
        AuthCache authCache = getAuthCache( authId );
        return authCache.startRequestAuthCode( authId, callback );
    }

    public void gotRequestAuthCodeCallback(String authId) {
        AuthCache authCache = getAuthCache( authId );
        authCache.gotRequestAuthCodeCallback( authId );
    }

    public void endRequestAuthCode(String authId) {
        AuthCache authCache = getAuthCache( authId );
        authCache.endRequestAuthCode();
    }

    /**
     * The cache's call is made, but its outcome is not used. This method returns true in every
     * case, unlike startRequestAuthCode.
     */
    public boolean startRequestAccessToken(String authId, Runnable callback) {
        AuthCache authCache = getAuthCache( authId );
        authCache.startRequestAccessToken( authId, callback );
        return true;
    }

    public void gotRequestAccessTokenCallback(String authId) {
        AuthCache authCache = getAuthCache( authId );
        authCache.gotRequestAccessTokenCallback( authId );
    }

    /**
     * Closes the access-token request started by startRequestAccessToken on the same entry.
     */
    public void endRequestAccessToken(String authId) {
        AuthCache authCache = getAuthCache( authId );
        authCache.endRequestAccessToken();
    }

}
