/*
 * Holds one authenticator's sign-in state for an account: the Nimble authentication state,
 * snapshots of identity user info, persona and PID info, an EAUser, and an auth code and access
 * token fetched in that order. Two RequestData trackers let only one fetch of each token run at a
 * time, and callers must drive them through start, callback and end. needAuthCode and
 * needAccessToken read the state, user and tokens to tell callers which fetch comes next, and
 * updateState wipes cached data when the state leaves success. The user name, id, tokens and
 * finished flag can be saved to SharedPreferences, then restored and removed, under keys built
 * from the upper-cased name.
 */
package com.ea.gp.thesims4companion.helpers;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.misc.Stopwatch;
import com.ea.gp.thesims4companion.models.EAUser;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.NimbleIdentityPersona;
import com.ea.nimble.identity.NimbleIdentityPidInfo;
import com.ea.nimble.identity.NimbleIdentityUserInfo;

import java.util.Date;

/**
 * Each instance is labelled by authId in log lines and by name in preference keys; name must be
 * non-null before any persist call, because toUpperCase is called on it.
 */
final public class AuthCache implements Cloneable
{
    private static final String TAG="AuthCache";

    public String authId = null;

    public String name = null;
    /**
     * The starting state UNAVAILABLE makes both isStateLoggedOut and isStateSuccess return false.
     */
    public INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState state = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_UNAVAILABLE;

    /**
     * Last snapshots passed to the update methods; each is replaced only when its content differs,
     * and all three are dropped by clear.
     */
    private UserInfoData userInfoData = null;
    private PersonaData personaData = null;
    private PidInfoData pidInfoData = null;

    private EAUser user = null;

    /**
     * The constructor argument is only used as a label in log lines, so each token's fetch can be
     * told apart in traces.
     */
    public final RequestData requestAnAuthCodeData = new RequestData("authCode");
    public String authCode = null;
    //
    public final RequestData requestAnAccessTokenData = new RequestData("accessToken");
    public String accessToken = null;

    /**
     * Public flag that clear resets; it is saved and restored with the tokens, and its stored key
     * is what hasPersisted checks.
     */
    public boolean finished = false;


    private AuthCache(){
    }

    public AuthCache(String authId, String name) {
        super();
        this.authId = authId;
        this.name = name;
    }

    //deep copy of the state, user and tokens
    @Override
    public Object clone() {
        // Copies authId, name, state, both tokens and a clone of the user. The three snapshots and
        // finished stay at their defaults, and the copy gets fresh request trackers, so it carries
        // no in-flight fetch.
        AuthCache newCache =  new AuthCache(authId, this.name);
        newCache.state = this.state;
        newCache.user = (this.user != null) ? (EAUser)user.clone(): null;
        newCache.authCode = this.authCode;
        newCache.accessToken = this.accessToken;
        return newCache;
    }

    /**
     * Compares state, user, both tokens, authId and name; snapshots, finished and request trackers
     * are ignored. A null user here against a non-null user there is unequal, while the reverse
     * case is left to EAUser.equals with a null argument.
     */
    public boolean equals(Object obj) {
        boolean ret = false;
        if ( obj != null && obj instanceof AuthCache) {
            AuthCache cache = (AuthCache)obj;
            if (cache != null) {
                ret = true;
                if ( this.state != cache.state) {
                    ret = false;
                }
                if ( this.user == null && cache.user != null ) {
                    ret = false;
                }
                if ( this.user != null && ! this.user.equals(cache.user) ) {
                    ret = false;
                }
                if ( ! TextUtils.equals(this.authCode, cache.authCode) ) {
                    ret = false;
                }
                if ( ! TextUtils.equals(this.accessToken, cache.accessToken) ) {
                    ret = false;
                }
                if ( ! TextUtils.equals(this.authId, cache.authId) ) {
                    ret = false;
                }
                if ( ! TextUtils.equals(this.name, cache.name) ) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Logs the current user and token presence first, then writes the values.
     */
    public void persistData()
    {
        traceAuthLog(TAG, "persistData");
        setPersisted();
    }

    /**
     * Loads the saved values into this object and then deletes them, so a second call finds no key
     * and changes nothing. Logging comes after the load so it shows the restored values.
     */
    public void unpersistData()
    {
        if ( hasPersisted() )
        {
            getPersisted();
            traceAuthLog(TAG, "unpersistData");
            clearPersisted();
        }
    }

    /**
     * Deletes the saved values without loading them into this object.
     */
    public void clearPersistData()
    {
        if ( hasPersisted() )
        {
            clearPersisted();
        }
    }

    //Logout clearing.
    public void clear()
    {
        // Leaves authId, name and state. The user info, persona and pid info the user was built
        // from go with it, so the same account signing in again builds the user anew.
        this.user = null;
        this.userInfoData = null;
        this.personaData = null;
        this.pidInfoData = null;
        // Resetting a tracker sets callbackCalled back to true and isRequesting to false, so a new
        // fetch can start at once even if an earlier callback never came.
        requestAnAuthCodeData.reset();
        this.authCode = null;
        requestAnAccessTokenData.reset();
        this.accessToken = null;
        this.finished = false;
    }

    /**
     * Returns true only when the state changes. Leaving SUCCESS for any other state runs clear
     * before the new state is stored; e.g. SUCCESS to NONE clears the user and tokens, while NONE
     * to SUCCESS or UNAVAILABLE to NONE keeps them. newState must be non-null, because toString is
     * called on it whenever it differs from the current state.
     */
    public boolean updateState(INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState newState) {
        boolean ret=false;
        if (newState != this.state) {
            TraceAuth.Log(TAG, "updateState", authId, " state: ", this.state.toString(), " -> ", newState.toString());
            ret=true;
            if ( this.state == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS && newState != INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS ) {
                TraceAuth.Log(TAG, "updateState", authId, " not logged in, clearing user, authCode and authToken");
                clear();
            }
            this.state = newState;
        }
        return ret;
    }

    /**
     * OFFLINE counts as logged out along with NONE.
     */
    public boolean isStateLoggedOut() {
        return (this.state == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_NONE
                || this.state == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_OFFLINE);
    }

    public boolean isStateSuccess() {
        return this.state == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS;
    }


    public RequestData getAuthCodeRequestData() {
        return this.requestAnAuthCodeData;
    }

    public RequestData getAccessTokenRequestData() {
        return this.requestAnAccessTokenData;
    }

    /**
     * Returns false and keeps authCode when the tracker refuses a new start. On acceptance the old
     * code is dropped, so needAccessToken returns false until the new code is set. The authId
     * argument is only passed on for logging.
     */
    public boolean startRequestAuthCode(String authId, Runnable callback)
    {
        boolean ret = false;
        if ( requestAnAuthCodeData.startRequest(authId, callback) )
        {
            this.authCode = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Marks the callback as arrived and stops the timer, but isRequesting stays set until
     * endRequestAuthCode, so both calls are needed before another fetch can start.
     */
    public void gotRequestAuthCodeCallback(String authId)
    {
        requestAnAuthCodeData.gotRequestCallback(authId);
    }

    public void endRequestAuthCode()
    {
        requestAnAuthCodeData.endRequest();
    }

    /**
     * Same sequence as the auth code fetch: a refused start keeps the old token, an accepted one
     * clears it.
     */
    public boolean startRequestAccessToken(String authId, Runnable callback)
    {
        boolean ret = false;
        if ( requestAnAccessTokenData.startRequest(authId, callback) )
        {
            this.accessToken = null;
            ret = true;
        }
        return ret;
    }

    public void gotRequestAccessTokenCallback(String authId)
    {
        requestAnAccessTokenData.gotRequestCallback(authId);
    }

    public void endRequestAccessToken()
    {
        requestAnAccessTokenData.endRequest();
    }

    /**
     * This is the end point that needAuthCode and needAccessToken lead to: success state, a valid
     * user and both tokens present.
     */
    public boolean isAuthenticatorAuthorized() {
        return this.isStateSuccess() && this.user != null && this.user.isValid() && this.authCode != null && this.accessToken != null;
    }




    /**
     * Wraps the new info in a snapshot and keeps it only if it differs field by field, so the
     * return value tells whether anything changed; the first call after construction or clear
     * always returns true. A null argument throws inside the snapshot constructor.
     */
    public boolean updateUserInfo(NimbleIdentityUserInfo newUserInfo) {
        boolean ret=false;
        UserInfoData newUserInfoData = new UserInfoData(newUserInfo);
        if (this.userInfoData == null || ! this.userInfoData.equals(newUserInfoData) ) {
            this.userInfoData = newUserInfoData;
            ret=true;
        }
        return ret;
    }

    public final UserInfoData getUserInfoData() {
        return userInfoData;
    }

    /**
     * Same change test as updateUserInfo, applied to the persona snapshot.
     */
    public boolean updatePersona(NimbleIdentityPersona newPersona) {
        boolean ret=false;
        PersonaData newPersonaData = new PersonaData(newPersona);
        if (this.personaData == null || ! this.personaData.equals( newPersonaData ) ) {
            this.personaData = newPersonaData;
            ret=true;
        }
        return ret;
    }

    public final PersonaData getPersonaData() {
        return personaData;
    }

    /**
     * Same change test as updateUserInfo, applied to the PID info snapshot.
     */
    public boolean updatePidInfo(NimbleIdentityPidInfo newPidInfo) {
        boolean ret=false;
        PidInfoData newPidInfoData = new PidInfoData( newPidInfo );
        if (this.pidInfoData== null || ! this.pidInfoData.equals( newPidInfoData ) ) {
            this.pidInfoData = newPidInfoData;
            ret=true;
        }
        return ret;
    }

    public final PidInfoData getPidInfoData() {
        return pidInfoData;
    }





    /**
     * Returns whether a user was present before the call, not whether the new one differs; passing
     * null removes the user.
     */
    public boolean setUser( EAUser newUser) {
        boolean ret = (user != null);
        user = newUser;
        return ret;
    }

    public EAUser getUser() {
        return user;
    }

    /**
     * Creates an empty EAUser when none exists and returns true when the user was created or the
     * id changed; e.g. a stored id of 123 with argument 123 gives false, and 456 gives true. An
     * unset stored id counts as different, so setting null on a user without an id still returns
     * true.
     */
    public boolean setUserId(String nucleusId) {
        boolean ret = false;

        if ( user == null ) {
            user = new EAUser();
            ret = true;
        }
        else {
            if ( user.getUserId() == null || ! user.getUserId().equals(nucleusId) ) {
                ret = true;
            }
        }
        user.setUserId(nucleusId);

        return ret;
    }

    public String getUserId() {
        return user != null ? user.getUserId() : null;
    }

    /**
     * Same create-if-absent and change test as setUserId, applied to the birth date.
     */
    public boolean setBirthDate(String birthDate) {
        boolean ret = false;

        if ( user == null ) {
            user = new EAUser();
            ret = true;
        }
        else {
            if ( user.getBirthDate() == null || ! user.getBirthDate().equals(birthDate) ) {
                ret = true;
            }
        }
        user.setBirthDate(birthDate);

        return ret;
    }

    public String getBirthDate() {
        return user != null ? user.getBirthDate() : null;
    }


    /**
     * Same create-if-absent and change test as setUserId, applied to the display name.
     */
    public boolean setDisplayName(String displayName) {
        boolean ret = false;

        if ( user == null ) {
            user = new EAUser();
            ret = true;
        }
        else {
            if ( user.getDisplayName() == null || ! user.getDisplayName().equals(displayName) ) {
                ret = true;
            }
        }
        user.setDisplayName(displayName);

        return ret;
    }

    public String getDisplayName() {
        return user != null ? user.getDisplayName() : null;
    }


    public boolean isUserValid() {
        return this.user != null && this.user.isValid();
    }

    /**
     * True only when the state is SUCCESS, the user is valid and no auth code is held; the other
     * branches only log why not. Example: SUCCESS, a valid user and a null authCode give true;
     * once authCode is set this gives false and needAccessToken takes over.
     */
    public boolean needAuthCode() {
        boolean ret = false;
        if ( ! isStateSuccess() ){
            TraceAuth.Log(TAG, "needAuthCode", authId, " authenticator not logged in...");
        }
        else if ( ! isUserValid() ){
            TraceAuth.Log(TAG, "needAuthCode", authId, " authenticator logged in...");
            // These checks only log. The user can still be invalid when both fields are set, since
            // validity is decided by EAUser.isValid.
            if ( getUserId() == null)
                TraceAuth.Log(TAG, "needAuthCode", authId, " need nucleus id...");
            if ( getDisplayName() == null)
                TraceAuth.Log(TAG, "needAuthCode", authId, " need display name...");
        }
        else if ( authCode != null ){
            TraceAuth.Log(TAG, "needAuthCode", authId, " authenticator logged in and have an authCode...probably need accessToken");
        }
        else {
            ret = true;
        }
        return ret;
    }
    /**
     * Same gates as needAuthCode, plus an auth code must be present and the access token absent.
     * needAuthCode needs a null authCode and this needs a non-null one, so at most one of the two
     * returns true at any time.
     */
    public boolean needAccessToken() {
        boolean ret = false;
        if ( ! isStateSuccess() ){
            TraceAuth.Log(TAG, "needAccessToken", authId, " authenticator not logged in...");
        }
        else if ( ! isUserValid() ){
            TraceAuth.Log(TAG, "needAccessToken", authId, " authenticator logged in...");
            if ( getUserId() == null)
                TraceAuth.Log(TAG, "needAccessToken", authId, " need nucleus id...");
            if ( getDisplayName() == null)
                TraceAuth.Log(TAG, "needAccessToken", authId, " need display name...");
        }
        else if ( authCode == null ){
            TraceAuth.Log(TAG, "needAccessToken", authId, " authenticator logged in...need an authCode...");
        }
        else if ( accessToken != null ){
            TraceAuth.Log(TAG, "needAccessToken", authId, " authenticator logged in, have an authCode, have an accessToken");
        }
        else {
            ret = true;
        }

        return ret;
    }

    //##### PERSIST
    private void clearPersisted() {
        final SharedPreferences prefs = TSMGApp.storage.getPrefs();
        TraceAuth.Log(TAG, "clearPersisted", authId);
        SharedPreferences.Editor edit = prefs.edit();
        String prefsId;

        String authName = this.name.toUpperCase();

        prefsId = "AC_" + authName + "_USER_NAME";
        edit.remove( prefsId );
        prefsId = "AC_" + authName + "_USER_ID";
        edit.remove(prefsId);
        prefsId = "AC_" + authName + "_AUTH_CODE";
        edit.remove(prefsId);
        prefsId = "AC_" + authName + "_ACCESS_TOKEN";
        edit.remove( prefsId );
        prefsId = "AC_" + authName + "_FINISHED" ;
        edit.remove( prefsId );

        edit.commit();
    }

    private void setPersisted() {
        final SharedPreferences prefs = TSMGApp.storage.getPrefs();
        TraceAuth.Log(TAG, "setPersisted", authId);
        SharedPreferences.Editor edit = prefs.edit();
        String prefsId, prefsValue;

        String authName = this.name.toUpperCase();

        prefsValue = this.getDisplayName();
        prefsId = "AC_" + authName + "_USER_NAME";
        // Null values are skipped rather than removed, so a key written by an earlier save keeps
        // its old value.
        if ( prefsValue != null )
            edit.putString( prefsId, prefsValue );

        prefsValue = this.getUserId();
        prefsId = "AC_" + authName + "_USER_ID";
        if ( prefsValue != null )
        edit.putString( prefsId, prefsValue );

        prefsValue = this.authCode;
        prefsId = "AC_" + authName + "_AUTH_CODE";
        if ( prefsValue != null )
        edit.putString( prefsId, prefsValue );

        prefsValue = this.accessToken;
        prefsId = "AC_" + authName + "_ACCESS_TOKEN";
        if ( prefsValue != null )
            edit.putString( prefsId, prefsValue );

        prefsId = "AC_" + authName + "_FINISHED" ;
        // finished is written on every save, so after any save hasPersisted reports true.
        edit.putBoolean( prefsId, this.finished );

        edit.commit();
    }

    /**
     * Display name and user id go through the setters, so an EAUser is created if absent, even
     * when both keys are missing and null is set. Tokens and finished are assigned directly and
     * become null or false when their keys are missing.
     */
    private void getPersisted() {
        final SharedPreferences prefs = TSMGApp.storage.getPrefs();
        TraceAuth.Log(TAG, "getPersisted", authId);
        String prefsId;

        String authName = this.name.toUpperCase();

        prefsId = "AC_" + authName + "_USER_NAME";
        this.setDisplayName( prefs.getString( prefsId, null ) );
        prefsId = "AC_" + authName + "_USER_ID";
        this.setUserId( prefs.getString( prefsId, null ) );

        prefsId = "AC_" + authName + "_AUTH_CODE";
        this.authCode = prefs.getString(prefsId, null);

        prefsId = "AC_" + authName + "_ACCESS_TOKEN";
        this.accessToken = prefs.getString(prefsId, null);

        prefsId = "AC_" + authName + "_FINISHED";
        this.finished = prefs.getBoolean( prefsId, false);
    }

    /**
     * Only the finished key is checked, because setPersisted writes it on every save; the other
     * keys may be absent even when this returns true.
     */
    private boolean hasPersisted()
    {
        boolean ret=false;
        final SharedPreferences prefs = TSMGApp.storage.getPrefs();
        String prefsId;

        String authName = this.name.toUpperCase();

        prefsId = "AC_" + authName + "_FINISHED";
        ret = prefs.contains(prefsId);
        TraceAuth.Log(TAG, "hasPersisted", authId, " hasKey = ", String.valueOf(ret));
        return ret;
    }


    //CONVENIENCE METHODS
    public void traceAuthLog(String tag, String methodTag)
    {
        EAUser user = this.getUser();
        // When no user is set, the "<no user>" placeholder is logged in place of the id and
        // display name.
        TraceAuth.Log(TAG, methodTag, authId, " nucleusId = ", (user != null ? user.getUserId() : "<no user>"));
        TraceAuth.Log(TAG, methodTag, authId, " displayName = ", (user != null ? user.getDisplayName() : "<no user>"));
        // token values are masked, only their presence is logged
        TraceAuth.Log(TAG, methodTag, authId, " authCode = ", (this.authCode != null ? "<redacted>" : null));
        TraceAuth.Log(TAG, methodTag, authId, " accessToken = ", (this.accessToken != null ? "<redacted>" : null));
    }

    /**
     * Tracks one token fetch: startRequest arms it, gotRequestCallback records that the callback
     * ran, and endRequest lets the next start go ahead. callbackCalled starts true so the first
     * start is allowed, and it is volatile so a write from a callback thread is seen by the next
     * start check.
     */
    public class RequestData
    {
        private String type;

        public boolean isRequesting = false;
        public Runnable callback = null;
        public volatile boolean callbackCalled = true;
        public boolean callbackResponseTimeout = false;
        public com.ea.nimble.Error callbackError = null;
        public boolean arrived = false;
        /**
         * Started by startRequest and stopped by gotRequestCallback, so it spans the wait for the
         * callback.
         */
        public Stopwatch timer = new Stopwatch(false);

        private RequestData() {

        }
        public RequestData(String type) {
            super();
            this.type = type;
        }

        public void reset()
        {
            isRequesting = false;
            callback = null;
            callbackCalled = true;
            callbackResponseTimeout = false;
            callbackError = null;
            arrived = false;
        }

        /**
         * Refuses while a callback is outstanding or while the previous request has not been
         * ended; the two cases differ only in log text. On acceptance it stores the callback,
         * clears the result fields and starts the timer. Example: start gives true; a second start
         * before the callback gives false; after the callback, start still gives false until
         * endRequest.
         */
        public boolean startRequest(String authId, Runnable callback)
        {
            boolean ret = false;

            if (!callbackCalled) {
                TraceAuth.Log(TAG, "startRequest", authId, " ", this.type, ", waiting for previous callback async");
            }
            else {
                if (isRequesting) {
                    TraceAuth.Log(TAG, "startRequest", authId, " ", this.type, ", waiting for previous callback blocking");
                } else {
                    //Set for a request and start the stopwatch
                    isRequesting = true;

                    this.callback = callback;
                    this.callbackCalled = false;
                    this.callbackResponseTimeout = false;
                    this.callbackError = null;
                    this.arrived = false;

                    //start the timer
                    timer.start();
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * Does not run the stored callback and does not clear isRequesting.
         */
        public void gotRequestCallback(String authId)
        {
            this.callbackCalled = true;
            this.timer.stop();

        }

        public void endRequest()
        {
            isRequesting = false;
        }
    }

    /**
     * Holds the user info values read at construction, so later info can be compared with what was
     * kept.
     */
    public class UserInfoData {
        private String nucleusId;
        private String userId;
        private String dateOfBirth;
        private String email;
        private String displayName;
        private String userName;
        private String avatarUri;
        private Date expiryTime;

        private UserInfoData() {

        }

        public UserInfoData(NimbleIdentityUserInfo userInfo) {
            this.nucleusId = userInfo.getNucleusId();
            this.userId = userInfo.getUserId();
            this.dateOfBirth = userInfo.getDateOfBirth();
            this.email = userInfo.getEmail();
            this.displayName = userInfo.getDisplayName();
            this.userName = userInfo.getuserName();
            this.avatarUri = userInfo.getAvatarUri();
            this.expiryTime = userInfo.getExpiryTime();
        }

        public final String getNucleusId() {
            return nucleusId;
        }

        public final String getDateOfBirth() {
            return dateOfBirth;
        }

        /**
         * This overload takes UserInfoData rather than Object, so it is chosen only when the
         * argument's static type is UserInfoData, as in updateUserInfo; the argument must be
         * non-null. TextUtils.equals treats two null strings as equal.
         */
        public boolean equals(UserInfoData userInfoData) {
            boolean ret = false;
            if (TextUtils.equals(this.nucleusId, userInfoData.nucleusId)
                    &&  TextUtils.equals(this.userId, userInfoData.userId)
                    &&  TextUtils.equals(this.dateOfBirth, userInfoData.dateOfBirth)
                    && TextUtils.equals(this.email, userInfoData.email)
                    && TextUtils.equals(this.displayName,userInfoData.displayName)
                    && TextUtils.equals(this.userName, userInfoData.userName)
                    && TextUtils.equals(this.avatarUri, userInfoData.avatarUri)) {
                // The same reference, including both being null, matches; one null and one
                // non-null does not; otherwise Date.equals compares the instants.
                if (this.expiryTime == userInfoData.expiryTime) {
                    ret = true;
                }
                else if (this.expiryTime != null && userInfoData.expiryTime != null) {
                    if (this.expiryTime.equals(userInfoData.expiryTime)) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

        public void traceAuthLog(String tag, String methodTag, String label) {
        }
    }

    /**
     * Holds the persona values read at construction, for comparison with later personas in
     * updatePersona.
     */
    class PersonaData {
        private long personaId;
        private String pidId;
        private String displayName;
        private String name;
        private String namespaceName;
        private String isVisible;
        private NimbleIdentityPersona.PersonaStatus status;
        private NimbleIdentityPersona.PersonaStatusReasonCodes statusReasonCode;
        private NimbleIdentityPersona.PersonaPrivacyLevel showPersona;
        private String dateCreated;
        private String lastAuthenticated;
        private Date expiryTime;

        private PersonaData() {

        }

        public PersonaData(NimbleIdentityPersona persona) {
            personaId = persona.getPersonaId();
            pidId = persona.getPidId();
            displayName = persona.getDisplayName();
            name = persona.getName();
            namespaceName = persona.getNamespaceName();
            isVisible = persona.getVisible();
            status = persona.getStauts();
            statusReasonCode = persona.getStatusReasonCode();
            showPersona = persona.getShowPersona();
            dateCreated = persona.getDateCreated();
            lastAuthenticated = persona.getLastAuthenticated();
            expiryTime = persona.getExpiryTime();
        }

        public final String getDisplayName() {
            return displayName;
        }

        public final String getPidId() {
            return pidId;
        }

        /**
         * personaId and the three enum fields are compared with ==, and the strings with
         * TextUtils.equals; expiryTime follows the same null rules as in UserInfoData. The
         * argument must be non-null.
         */
        public boolean equals(PersonaData personaData) {
            boolean ret = false;
            if ((this.personaId == personaData.personaId)
                    && TextUtils.equals(this.pidId, personaData.pidId)
                    && TextUtils.equals(this.displayName, personaData.displayName)
                    && TextUtils.equals(this.name, personaData.name)
                    && TextUtils.equals(this.namespaceName, personaData.namespaceName)
                    && TextUtils.equals(this.isVisible, personaData.isVisible)
                    && (this.status == personaData.status)
                    && (this.statusReasonCode == personaData.statusReasonCode)
                    && (this.showPersona == personaData.showPersona)
                    && TextUtils.equals(this.dateCreated, personaData.dateCreated)
                    && TextUtils.equals(this.lastAuthenticated, personaData.lastAuthenticated)
                    ) {
                if (this.expiryTime == personaData.expiryTime) {
                    ret = true;
                }
                else if (this.expiryTime != null && personaData.expiryTime != null) {
                    if (this.expiryTime.equals(personaData.expiryTime)) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

        public void traceAuthLog(String tag, String methodTag, String label) {
        }
    }

    /**
     * Holds the PID info values read at construction, for comparison with later info in
     * updatePidInfo.
     */
    class PidInfoData {
        private String pid;
        private String strength;
        private String dob;
        private String country;
        private String language;
        private String locale;
        private String status;
        private String reasonCode;
        private String dateCreated;
        private String dateModified;
        private String tosVersion;
        private String lastAuthDate;
        private String registrationSource;
        private String authenticationSource;
        private String anonymousPid;
        private Date expiryTime;


        private PidInfoData() {

        }

        public PidInfoData (NimbleIdentityPidInfo pidInfo) {
            this.pid = pidInfo.getPid();
            this.strength = pidInfo.getStrength();
            this.dob = pidInfo.getDob();
            this.country = pidInfo.getCountry();
            this.language = pidInfo.getLanguage();
            this.locale = pidInfo.getLocale();
            this.status = pidInfo.getStatus();
            this.reasonCode = pidInfo.getReasonCode();
            this.dateCreated  = pidInfo.getDateCreated();
            this.dateModified = pidInfo.getDateModified();
            this.tosVersion = pidInfo.getTosVersion() ;
            this.lastAuthDate = pidInfo.getLastAuthDate();
            this.registrationSource = pidInfo.getRegistrationSource();
            this.authenticationSource = pidInfo.getAuthenticationSource();
            this.anonymousPid = pidInfo.getAnonymousPid();
            this.expiryTime = pidInfo.getExpiryTime();
        }

        public final String getPid() {
            return pid;
        }

        /**
         * Every string field must match under TextUtils.equals, then expiryTime is checked with
         * the same null rules as the other snapshots. The argument must be non-null.
         */
        public boolean equals(PidInfoData pidInfoData) {
            boolean ret = false;
            if (
                       TextUtils.equals(this.pid, pidInfoData.pid)
                    && TextUtils.equals(this.strength,pidInfoData.strength)
                    && TextUtils.equals(this.dob,pidInfoData.dob)
                    && TextUtils.equals(this.country,pidInfoData.country)
                    && TextUtils.equals(this.language,pidInfoData.language)
                    && TextUtils.equals(this.locale,pidInfoData.locale)
                    && TextUtils.equals(this.status,pidInfoData.status)
                    && TextUtils.equals(this.reasonCode,pidInfoData.reasonCode)
                    && TextUtils.equals(this.dateCreated ,pidInfoData.dateCreated)
                    && TextUtils.equals(this.dateModified,pidInfoData.dateModified)
                    && TextUtils.equals(this.tosVersion,pidInfoData.tosVersion)
                    && TextUtils.equals(this.lastAuthDate,pidInfoData.lastAuthDate)
                    && TextUtils.equals(this.registrationSource,pidInfoData.registrationSource)
                    && TextUtils.equals(this.authenticationSource,pidInfoData.authenticationSource)
                    && TextUtils.equals(this.anonymousPid,pidInfoData.anonymousPid)
                    ) {
                if (this.expiryTime == pidInfoData.expiryTime) {
                    ret = true;
                }
                else if (this.expiryTime != null && pidInfoData.expiryTime != null) {
                    if (this.expiryTime.equals(pidInfoData.expiryTime)) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

        public void traceAuthLog(String tag, String methodTag, String label) {
        }

    }
}
