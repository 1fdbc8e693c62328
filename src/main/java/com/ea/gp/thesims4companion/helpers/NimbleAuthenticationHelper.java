/*
 * Tracks login for two Nimble identity authenticators, "origin" and "anonymous", in one static
 * AuthCacheMap, and drives them until one is finished with its user data and tokens.
 * startBroadcastReciever resets the cache and registers one BroadcastReceiver for the Nimble
 * identity notifications and for a local network-disconnected broadcast. Each notification
 * refreshes cached states and persona, user and pid info, and requestWhatIsNeeded starts an
 * asynchronous authCode or access token request for whatever is still missing. When a callback or
 * notification shows an authenticator is authorized, tryToFinish marks it finished, runs the
 * caller's doFinishRunnable at most once, and areWeDone unregisters the receiver. Nearly all state
 * is static and touched from receiver, callback and background threads. onResume and
 * onTrimMemoryBackgrounded restore and save a small snapshot in SharedPreferences, and
 * checkForAutoLoginRequired opens the auto-login screen when authorization can't be confirmed.
 */
package com.ea.gp.thesims4companion.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.DebugUtils.LogImpl;
import com.ea.gp.thesims4companion.IRegistrationCodeReceiver;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.Stopwatch;
import com.ea.gp.thesims4companion.models.EAUser;
import com.ea.nimble.Utility;
import com.ea.nimble.identity.AuthenticatorBase;
import com.ea.nimble.identity.INimbleIdentity;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.NimbleIdentity;
import com.ea.nimble.identity.NimbleIdentityLoginParams;
import com.ea.nimble.identity.NimbleIdentityPersona;
import com.ea.nimble.identity.NimbleIdentityPidInfo;
import com.ea.nimble.identity.NimbleIdentityUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Nearly every member is static, so every caller shares the single auth state held in authCacheMap
 * and the receiver fields below.
 */
public class NimbleAuthenticationHelper implements Cloneable, IRegistrationCodeReceiver
{

    /**
     * Tag passed as the first argument of every TraceAuth log call in this class.
     */
    private static final String TAG = "NimbleAuthenticationHelper";

    // Retry logic
    private static final int AUTH_CODE_MAX_ATTEMPTS = 4;
    /**
     * The first wait for an authCode callback is short and the later ones are longer: with 4
     * attempts the longest blocking wait is 250 + 3 * 1000 = 3250 ms.
     */
    private static final int AUTH_CODE_REQUEST_SLEEP_TIME_FIRST = 250;
    private static final int AUTH_CODE_REQUEST_SLEEP_TIME_REPEAT = 1000;

    /**
     * Same schedule as the authCode wait: at most 4 sleeps of 250, 1000, 1000 and 1000 ms, 3250 ms
     * in all, before the request counts as timed out.
     */
    private static final int ACCESS_TOKEN_MAX_ATTEMPTS = 4;
    private static final int ACCESS_TOKEN_REQUEST_SLEEP_TIME_FIRST = 250;
    private static final int ACCESS_TOKEN_REQUEST_SLEEP_TIME_REPEAT = 1000;

    /**
     * The blocking item load waits in equal steps, at most 3 * 1000 = 3000 ms before it returns
     * and leaves the load to finish in the background.
     */
    private static final int ITEMS_MAX_ATTEMPTS = 3;
    private static final int ITEMS_REQUEST_SLEEP_TIME = 1000;

    /**
     * Action name of the local broadcast sent by updateNetworkConnectedState; the receiver
     * registers for it next to the Nimble actions and treats it apart from them.
     */
    public static final String NETWORK_DISCONNECTED = "disconnected";
    public static final double TOO_MUCH_TIME = 3.0; // seconds the network may be down before a disconnect is broadcast
    public static final String authScope = "";

    /**
     * One AuthCache per authId ("origin" and "anonymous"): cached authenticator state, authCode,
     * access token, persona, user and pid data, per-request bookkeeping and the sticky finished
     * flag.
     */
    private static final AuthCacheMap authCacheMap = new AuthCacheMap();

    // internal logging

    private static LogImpl logger = null;
    /**
     * Created lazily by setupLogging and only ever holds the log file name.
     */
    private static Map<String, String> logSettings = null;
    /**
     * Set just before the anonymous login call and cleared in its callback, so a second
     * loginAnonymous call made meanwhile does nothing.
     */
    private static boolean loginAnonymousPending = false;

    // for first notification from the Nimble BroadcastReceiver
    public static boolean firstNotification = true;

    //////////////////////////////////////////////////////////////////////////////
    //
    // State variables for legacy authCodes
    //

    public static String authCodeRequested = null;
    /**
     * authId with an access token request still waiting for its callback, or null;
     * requestWhatIsNeeded starts no second access token request while this is set.
     */
    private static String accessTokenRequested = null;


    /**
     * Extras keys read from every Nimble notification: a status string, where "error" marks a
     * failed notification, and a serialized Nimble Error.
     */
    public static final String NIMBLE_NOTIFICATION_KEY_STATUS = "status";
    public static final String NIMBLE_NOTIFICATION_KEY_ERROR_OBJECT = "error_object";


    //////////////////////////////////////////////////////////////////////////////
    //
    // Auth Code (YES = wait, NO = do asynchronously)
    //

    public enum RequestNow
    {NO, YES}


    //////////////////////////////////////////////////////////////////////////////
    //
    // variables for tryToFinish() and BroadcastReceiver()
    //

    private static volatile boolean requestSavedLikedReportedItemsCompleted = true;

    // to wait for authCode or accessToken requests to complete
    // otherwise, just request and return (asynchronously)
    private static RequestNow authCodeWaitForResult = RequestNow.NO;




    //////////////////////////////////////////////////////////////////////////////
    //
    // state variables
    //

    // Broadcast receiver
    private static BroadcastReceiver receiver = null;
    /**
     * Restarted on each broadcast and on each receiver start; broadcastReceiverLastTime reports
     * how long ago that was.
     */
    private static Stopwatch broadcastReceiverTimer = new Stopwatch(false);
    /**
     * Guards against double registration, and updateNetworkConnectedState sends no disconnect
     * broadcast while it is false.
     */
    private static boolean receiverRegistered = false;
    /**
     * Caller's completion action; taken and nulled before it runs, in tryToFinish and in the
     * disconnect branch of the receiver, so it runs at most once per start.
     */
    private static Runnable doFinishRunnable = null;

    //
    //  Multi-threading runnable "tryToFinish()" support
    //

    private static Semaphore tryToFinishMutex = new Semaphore(1);

    //////////////////////////////////////////////////////////////////////////////
    //
    // visible variables
    //
    public static String serverClientId = TSMGApp.SERVER_CLIENT_ID; // default, but this can be set in the calling object

    //////////////////////////////////////////////////////////////////////////////
    //
    // private variables
    //

    private static String oldAuthId = null;
    /**
     * Last identity state seen from Nimble; only updateNimbleIdentityState changes it and
     * isNimbleIdentityReady compares against it.
     */
    private static INimbleIdentity.NimbleIdentityState nimbleIdentityState = INimbleIdentity.NimbleIdentityState.NIMBLE_IDENTITY_UNAVAILABLE;
    /**
     * Replaced by handleMainAuthenticatorChange when Nimble announces a new main authenticator.
     */
    private static INimbleIdentityAuthenticator nimbleMainAuthenticator = null;

    // Network Reconnect support with Nimble Services
    private static Stopwatch networkDisconnectedTimer = null; // timer set when the network goes disconnected
    /**
     * Set only after a disconnect broadcast has gone out and cleared on the next check that finds
     * the network; checkForAutoLoginRequired skips all auth work while it is true.
     */
    public static boolean networkDisconnected = false; // flag that the network is disconnected
    /**
     * The receiver runs the finish action for a disconnect broadcast only when this is set, then
     * clears it, so a stray disconnect broadcast finishes nothing.
     */
    private static volatile boolean disconnectedSent = false; // flag that the DISCONNECTED message was sent

    // set while the auto-login screen has been requested and not yet resumed
    public static boolean waitingForAutoLoginActivityResume = false;

    public boolean errorReceived = false;
    public boolean everyThingArrived = false;

    ///////////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////////////
    //
    // Network state infrastructure
    //
    //////////////////////////////////////

// set and clear the flag
// synchronized the access so we don't get run over by multiple callbacks from Nimble
    public static synchronized void setDisconnectedSent(boolean newDisconnectedSent)
    {
        // Reads elsewhere are unsynchronized and rely on the field being volatile for visibility.
        disconnectedSent = newDisconnectedSent;
    }

    /**
     * True from the first check that finds no network until a later check finds it again; the
     * timer is not stopped when the disconnect broadcast is sent.
     */
    public static boolean isNetworkBeingDisconnected()
    {
        return networkDisconnectedTimer != null && networkDisconnectedTimer.isRunning();
    }

    // since received broadcast messages stop when the network is disconnected
    // broadcasts rcv time is only useful when network is connected:(
    public static void updateNetworkConnectedState()
    {
        TraceAuth.Log(TAG, "updateNetworkConnectedState");
        // create if not already created
        if(networkDisconnectedTimer == null)
        {
            // Created on first use and reused by every later call, so elapsed time adds up across
            // calls.
            networkDisconnectedTimer = new Stopwatch(false);
        }

        // Each call samples connectivity once; an outage is measured only by how far apart these
        // calls are.
        if(NetworkUtils.isNetworkAvailable(TSMGApp.INSTANCE.getApplicationContext()))
        {
            // restart the timer
            networkDisconnectedTimer.stop();
            // Stopping and resetting means the next outage counts from zero instead of adding to
            // an old one.
            networkDisconnectedTimer.reset();

            if(NimbleAuthenticationHelper.networkDisconnected)
            {
                TraceAuth.Log(TAG, "updateNetworkConnectedState", "network reconnected");
            }
            NimbleAuthenticationHelper.networkDisconnected = false;
        }
        else
        {
            // if not already disconnected
            if(!networkDisconnected)
            {
                // start the timer
                if(!networkDisconnectedTimer.isRunning())
                {
                    // The first failed check only starts the timer, so a drop shorter than
                    // TOO_MUCH_TIME seconds never reports. Example: checks at 0 s (start), 2 s (2
                    // ≤ 3, nothing) and 4 s (4 > 3, broadcast).
                    networkDisconnectedTimer.start();
                }
                // if already started, see if we ran into NETWORK_DISCONNECTED timeout
                else
                {
                    // if timed out, send network disconnected message
                    if(networkDisconnectedTimer.getElapsedTime(Stopwatch.Units.SECONDS) > TOO_MUCH_TIME && receiverRegistered)
                    {
                        // set and then broadcast the fact that the network is no longer connected
                        setDisconnectedSent(true);
                        // The flag is set before the broadcast so the receiver sees
                        // disconnectedSent as true when it handles this action and runs the finish
                        // action.
                        Utility.sendBroadcastSerializable(NETWORK_DISCONNECTED, null);
                        // Once true, later offline checks skip this branch, so only one disconnect
                        // broadcast goes out per outage; while no receiver is registered the timer
                        // keeps running and the broadcast goes out on the first check after
                        // registration.
                        networkDisconnected = true;
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Persistence for onTrimMemory()
    //
    ////////////////////////////////////////////////////////////////////////

    private static void persistData()
    {
        // Besides the logging, the work is in setPersisted: authCacheMap's own persistence plus
        // the marker and the last authId in SharedPreferences.
        TraceAuth.Log(TAG, "persistData", "saving data...");

        setPersisted();
    } // persistData()


    /**
     * Returns true only when a snapshot was saved by onTrimMemoryBackgrounded; restoring clears
     * it, so the next resume returns false unless the app is trimmed again.
     */
    private static boolean unpersistData()
    {
        // Only used for the timing log line.
        Stopwatch timer = new Stopwatch(true);

        boolean hasData = hasPersisted();
        TraceAuth.Log(TAG, "unpersistData", "hasPersisted() = ", String.valueOf(hasData));
        if(hasData)
        {
            TraceAuth.Log(TAG, "unpersistData", "recovering persisted data...");
            getPersisted();
            // Clearing right after restoring keeps an old snapshot from forcing another auto-login
            // on a later resume.
            clearPersisted();
        }
        timer.stop();
        TraceAuth.LogTiming(TAG, "unpersistData", timer.toString(), "unpersisted data");
        return hasData;
    } // unpersistData()


    // to be called if/when the user is deleted
    public static void clearPersistData()
    {
        // Does nothing when the marker key is absent, so it is cheap to call on every reset.
        TraceAuth.Log(TAG, "clearPersistData");
        if(hasPersisted())
        {
            // own data
            authCacheMap.clearPersistData();
            // clear old settings
            clearPersisted();
        }
    }


    public static AuthCacheMap getAuthCacheMapClone()
    {
        return (AuthCacheMap) authCacheMap.clone();
    }


    /**
     * Safe to call repeatedly; the map is built only on the first call.
     */
    private static void setupLogging()
    {
        if(logSettings == null)
        {
            logSettings = new HashMap<String, String>();
            // The map keeps only the log file name.
            logSettings.put("File", "Auth.log");
        }

    } // setupLogging()

    public static void initialize()
    {
        // Same setup that onResume runs again each time.
        setupLogging();
    }

    // checks the authorization and brings up the auto-login screen when it is needed

    public static boolean checkForAutoLoginRequired(FragmentActivity activity)
    {
        // Returns true only when this call launched the auto-login screen; offline,
        // authorized-without-snapshot and already-waiting cases all return false.
        boolean result = false;

        // refresh the network disconnected flag
        NimbleAuthenticationHelper.updateNetworkConnectedState();


        // do the check if connected, otherwise, set us up for a disconnected experience
        if(NimbleAuthenticationHelper.networkDisconnected)
        {
            // While offline nothing is restored or requested, and any persisted snapshot stays for
            // the next resume.
            TraceAuth.Log(TAG, "checkForAutoLoginRequired", "network disconnected cannot auto-login...");
        }
        else
        {
            // Set by either of two independent reasons below: a restored snapshot or a failed
            // authorization check.
            boolean tryAutoLogin = false;

            // if we have any persisted data coming back from the background
            if(NimbleAuthenticationHelper.unpersistData())
            {
                TraceAuth.Log(TAG, "checkForAutoLoginRequired", "got persisted data (app was resumed after being backgrounded, maybe after being pushed out of memory");
                // A restored snapshot forces auto-login even when the authorization check below
                // succeeds.
                tryAutoLogin = true;
            }

            // is the current authenticator still authorized?
            if(!NimbleAuthenticationHelper.getAuthorizationCurrent())
            {
                TraceAuth.Log(TAG, "checkForAutoLoginRequired", "FAIL - getAuthorizationCurrent()");
                tryAutoLogin = true;
            }
            else // update the "me" menu
            {
                // The menu is refreshed only when authorization succeeded.
                HomeActivity.updateLeftMenu();
            }

            // if we need an auto-login
            if(tryAutoLogin)
            {
                TraceAuth.Log(TAG, "checkForAutoLoginRequired", "trying auto-login activity and return...");

                // waitingForAutoLoginActivityResume is set only here and cleared when the screen
                // (LoginActivity) resumes. Until then, later checks don't launch it a second time.
                if(waitingForAutoLoginActivityResume)
                {
                    TraceAuth.Log(TAG, "checkForAutoLoginRequired", "already asked to switch to AutoLoginActivity, waiting...");
                }
                else
                {
                    // bring up the auto-login activity
                    waitingForAutoLoginActivityResume = true;
                    // A null activity falls back to the app's current activity.
                    TSMGApp.screenManager.showAutoLoginScreen(activity == null ? TSMGApp.getCurrentActivity() : activity);
                    // Only the call that actually launches the screen reports true.
                    result = true;
                }
            }

        }

        return result;
    }   // checkForAutoLoginRequired()


    ////////////////////////////////////////////////////////////////////////
    //
    // events
    //
    ////////////////////////////////////////////////////////////////////////

    public static boolean onResume(FragmentActivity thisActivity)
    {
        // Runs on every resume, so both steps below must tolerate repeated calls.
        TraceAuth.Log(TAG, "onResume");

        // setupLogging only builds its map once, so repeated calls cost nothing.
        setupLogging(); // can be called many times

        // Returns whether the auto-login screen was launched from this resume.
        return checkForAutoLoginRequired(thisActivity);
    }

    public static void onTrimMemoryBackgrounded()
    {
        TraceAuth.Log(TAG, "onTrimMemoryBackgrounded");
        // Saves the marker and the last authId so that the next onResume triggers an auto-login
        // check.
        persistData();
    }

    // reset the cached auth state before listening to the Nimble broadcasts
    public static void resetForBroadcastReceiver()
    {
        // Clears cached auth state, including the finished flags, so a new receiver run cannot be
        // ended at once by a previous run's result.
        authCacheMap.reset();

        // The next Nimble notification then does a full refresh of both authenticators before its
        // own handling.
        firstNotification = true;

        // internal
        NimbleAuthenticationHelper.authCodeRequested = null;
        // Clearing both outstanding-request markers lets requestWhatIsNeeded issue new requests in
        // the new run.
        NimbleAuthenticationHelper.accessTokenRequested = null;

        // A saved snapshot belongs to the previous run and is dropped here.
        NimbleAuthenticationHelper.clearPersistData();
    }


    ///////////////////////////////////////////////////////////////////////
    //
    // access the user list of auth and user caches in authCacheMap
    //
    ////////////////////////////////////////////////////////////////////////


    public static void clearOrigin()
    {
        // Wipes the whole origin cache entry, not only its tokens.
        authCacheMap.clear("origin");
    }


    public static void clearAnonymous()
    {
        authCacheMap.clear("anonymous");
    }


    /**
     * The returned flag comes from authCacheMap and decides whether updateFromUserInfo reads the
     * stored fields back.
     */
    private static boolean updateUserInfo(String authId, NimbleIdentityUserInfo newUserInfo)
    {
        // rewrite over with new data
        return authCacheMap.updateUserInfo(authId, newUserInfo);

    } // updateUserInfo()


    /**
     * The getters and setters from here down all forward to authCacheMap keyed by authId; the
     * setter results decide whether the update methods log a value as new.
     */
    public static final AuthCache.UserInfoData getUserInfoData(String authId)
    {
        return authCacheMap.getUserInfoData(authId);
    }


    private static boolean updatePersona(String authId, NimbleIdentityPersona newPersona)
    {
        // rewrite over with new data
        return authCacheMap.updatePersona(authId, newPersona);

    } // updatePersona()


    public static final AuthCache.PersonaData getPersonaData(String authId)
    {
        return authCacheMap.getPersonaData(authId);
    }


    private static boolean updatePidInfo(String authId, NimbleIdentityPidInfo newPidInfo)
    {
        return authCacheMap.updatePidInfo(authId, newPidInfo);

    } // updatePidInfo()


    public static final AuthCache.PidInfoData getPidInfoData(String authId)
    {
        return authCacheMap.getPidInfoData(authId);
    }


    /**
     * Persona pid, user info nucleus id and pid info pid all write this one field, so whichever
     * source changes it last wins.
     */
    public static boolean setUserId(String authId, String nucleusId)
    {
        return authCacheMap.setUserId(authId, nucleusId);
    }


    public static String getUserId(String authId)
    {
        return authCacheMap.getUserId(authId);
    }


    public static boolean setBirthDate(String authId, String birthDate)
    {
        return authCacheMap.setBirthDate(authId, birthDate);
    }


    public static String getBirthDate(String authId)
    {
        return authCacheMap.getBirthDate(authId);
    }


    public static boolean setDisplayName(String authId, String displayName)
{
    return authCacheMap.setDisplayName(authId, displayName);

}


    public static String getDisplayName(String authId)
    {
        return authCacheMap.getDisplayName(authId);
    }

    /**
     * Checks origin first, so when both are valid the result is "origin"; returns null when
     * neither is valid.
     */
    public static String isUserValid()
    {
        return isUserValid("origin") ? "origin" :
                isUserValid("anonymous") ? "anonymous" : null;
    }


    public static boolean isUserValid(String authId)
    {
        // Validity is decided by authCacheMap from its cached data, not by a fresh query to
        // Nimble.
        return authCacheMap.isUserValid(authId);
    }


    public static EAUser getUser(String authId)
    {
        // Gets the user object that authCacheMap builds for this authId.
        return authCacheMap.getUser(authId);
    }


    /*********************************************************************
     *
     * AuthCode Current Access
     *
     ********************************************************************/



    public static String getAuthCode(String authId)
    {
        // Reads only the cached code; no request is made.
        return authCacheMap.getAuthCode(authId);
    }



    public static String getOriginAuthCode()
    {
        return getAuthCode("origin");
    }



    public static String getAnonymousAuthCode()
    {
        return getAuthCode("anonymous");
    }



    /**
     * Origin wins whenever it has a code; the result is null only when both are null.
     */
    public static String getAnyAuthCode()
    {
        String authCode = getOriginAuthCode();
        return (authCode != null ? authCode : getAnonymousAuthCode());
    }



    public static void clearAuthCode(String authId)
    {
        // Clearing is a store of null, so needAuthCode may then report this authId again.
        authCacheMap.setAuthCode(authId, null);
    }



    public static void clearOriginAuthCode()
    {
        clearAuthCode("origin");
    }



    public static void clearAnonymousAuthCode()
    {
        clearAuthCode("anonymous");
    }




    /*********************************************************************
     *
     * Access Token Current Access
     *
     ********************************************************************/


    public static String getAccessToken(String authId)
    {
        return authCacheMap.getAccessToken(authId);
    }



    public static String getOriginAccessToken()
    {
        return getAccessToken("origin");
    }



    public static String getAnonymousAccessToken()
    {
        return getAccessToken("anonymous");
    }



    /**
     * getSafeAnyAccessToken()
     *
     * @return what AccessToken is available for use by the server, or an emptyString if neither is avaiable
     */
    public static String getSafeAnyAccessToken()
    {
        // Origin wins even when anonymous also has a token; the result is never null.
        String accessToken = getOriginAccessToken();
        if(accessToken == null)
        {
            if((accessToken = getAnonymousAccessToken()) == null)
            {
                accessToken = "";
            }
        }
        return accessToken;
    }



    public static void setAccessToken(String authId, String newAccessToken)
    {
        // Also used by the access token callback to store a freshly received token.
        authCacheMap.setAccessToken(authId, newAccessToken);
    }



    public static void setOriginAccessToken(String newAccessToken)
    {
        setAccessToken("origin", newAccessToken);
    }



    public static void setAnonymousAccessToken(String newAccessToken)
    {
        setAccessToken("anonymous", newAccessToken);
    }



    public static void clearAccessToken(String authId)
    {
        // Storing null lets needAccessToken report this authId again on its next check.
        setAccessToken(authId, null);
    }



    public static void clearOriginAccessToken()
    {
        clearAccessToken("origin");
    }



    public static void clearAnonymousAccessToken()
    {
        clearAccessToken("anonymous");
    }



    private static Stopwatch getAuthCodeRequestTimer(String authId)
    {
        // Used only to log how long a blocking request has been waiting; expects the request data
        // for this authId to exist.
        AuthCache.RequestData requestData = authCacheMap.getAuthCodeRequestData(authId);
        return requestData.timer;
    }


    private static Stopwatch getAccessTokenRequestTimer(String authId)
    {
        AuthCache.RequestData requestData = authCacheMap.getAccessTokenRequestData(authId);
        return requestData.timer;
    }

    ////////////////////////////////////////////////////////////////////
    //
    // Authentication
    //
    ////////////////////////////////////////////////////////////////////


    // logout current user

    public static void logout(String authId)
    {
        // Acts only when Nimble has the authenticator and the cached state is SUCCESS; otherwise
        // the cache and the logged user stay as they are.
        INimbleIdentityAuthenticator activeAuthenticator = getCurrentAuthenticator(authId);

        if((activeAuthenticator != null) && (NimbleAuthenticationHelper.isNimbleIdentityAuthenticatorStateSuccess(authId)))
        {
            // No callback is given, so the cache entry and logged user are cleared right away
            // without waiting for Nimble to finish logging out.
            activeAuthenticator.logout(null);
            authCacheMap.clear(authId);
            TSMGApp.userController.setLoggedUser(null);
        }
    }

    // logout current user

    public static void logout()
    {
        // The no-argument form only ever logs out origin.
        logout("origin");
    }


    public static boolean loginAnonymous()
    {
        // Returns true only when the anonymous login call was issued; the login result itself
        // arrives later in the callback.
        boolean result = false;

        if(loginAnonymousPending)
        {
            TraceAuth.Log(TAG, "loginAnonymous", "already waiting for an anonymous login to callback");
        }

        // don't log this in if origin or anonymous is already logged in
        else if(!isNimbleIdentityAuthenticatorStateLoggedOut("origin"))
        {
            // The logged-out tests use the cached states, which are updated by notifications and
            // status refreshes.
            TraceAuth.Log(TAG, "loginAnonymous", "Origin is still logged in, will not login to anonymous");
        }
        else if(!isNimbleIdentityAuthenticatorStateLoggedOut("anonymous"))
        {
            TraceAuth.Log(TAG, "loginAnonymous", "Anonymous is still logged in, will not login to anonymous");
        }
        else
        {
            String  authId = "anonymous";
            INimbleIdentityAuthenticator authenticator = getCurrentAuthenticator(authId);

            if(authenticator != null)
            {
                NimbleIdentityLoginParams.AnonymousLoginParams anonymousLoginParams = new NimbleIdentityLoginParams.AnonymousLoginParams();

                TraceAuth.Log(TAG, "loginAnonymous", "calling login() anonymous...");
                // Set before login() so that a callback running inside the call clears it; setting
                // it afterwards could leave it stuck at true.
                loginAnonymousPending = true;
                authenticator.login(anonymousLoginParams, new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback()
                {
                    @Override
                    public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error)
                    {
                        TraceAuth.Log(TAG, "loginAnonymous", "in login callback...");
                        if(null == error)
                        {
                            TraceAuth.Log(TAG, "loginAnonymous", "logged into anonymous");
                        }
                        else
                        {
                            TraceAuth.Log(TAG, "loginAnonymous", "ERROR:  ", error.getMessage());
                        }

                        // Cleared on success and on error alike, so a failed attempt does not
                        // block the next one.
                        loginAnonymousPending = false;
                    }
                });
                TraceAuth.Log(TAG, "loginAnonymous", "...called login() anonymous");

                result = true;
            }
        }

        return result;
    } // loginAnonymous()


    // handler for a call to the Nimble main authenticator

    public static boolean handleMainAuthenticatorChange(Bundle extras)
    {
        // Returns true when the extras name an authenticator that Nimble knows, even if it is
        // already the main one.
        boolean result = false;

        if(extras != null && !extras.isEmpty())
        {
            // origin authenticator id
            HashMap<String, String> cacheMap = (HashMap<String, String>) extras.getSerializable("NIMBLESTANDARD::KEY_IDENTITY_SOURCE");

            if(cacheMap != null && !cacheMap.isEmpty())
            {
                // Get Authenticator Id and pid from bundle
                Map.Entry<String, String> entry = cacheMap.entrySet().iterator().next();
                if (entry == null)
                {
                    TraceAuth.Log(TAG, "handleMainAuthenticatorChange", "no entry in cacheMap of key/value pairs");
                }
                else
                {
                    // The key is the authenticator id and the value its pid, which is only logged.
                    String mainAuthId = entry.getKey();
                    String pid = entry.getValue();
                    INimbleIdentityAuthenticator mainAuthenticator = null;

                    if(mainAuthId != null)
                    {
                        INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();
                        // Looking the id up in Nimble rejects ids it no longer knows.
                        mainAuthenticator = nimbleIdentity.getAuthenticatorById(mainAuthId);
                    }

                    if(mainAuthenticator == null)
                    {
                        TraceAuth.Log(TAG, "handleMainAuthenticatorChange", "new main authenticator ", mainAuthId, " is NOT valid");
                    }
                    else
                    {
                        TraceAuth.Log(TAG, "handleMainAuthenticatorChange", "new main authenticator ", mainAuthId, ", and pid = ", pid);

                        // Its return value is ignored, so an unchanged main authenticator still
                        // yields true here.
                        updateNimbleMainAuthenticator(mainAuthenticator);
                        result = true;
                    }
                }
            }
            else
            {
                TraceAuth.Log(TAG, "handleMainAuthenticatorChange", "no key/value pair for authId and pid:(");
            }
        }

        return result;

    }   // handleMainAuthenticatorChange()


    ///////////////////////////////////////////////////////////////////////
    //
    // Identity Functions
    //
    ///////////////////////////////////////////////////////////////////////

    public static boolean updateNimbleIdentityState(INimbleIdentity.NimbleIdentityState newState)
    {
        // Returns true only when the state actually changed.
        boolean result = true;
        if(newState != nimbleIdentityState)
        {
            TraceAuth.Log(TAG, "updateNimbleIdentityState", nimbleIdentityState.toString(), " -> ", newState.toString());
            nimbleIdentityState = newState;

            if(newState == INimbleIdentity.NimbleIdentityState.NIMBLE_IDENTITY_READY)
            {
                // tell Nimble Services routinely check for valid authenticator auth tokens
                TraceAuth.Log(TAG, "updateNimbleIdentityState", "setting auto refresh flag on Identity");
                INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();
                // Auto refresh is turned on only on the transition into READY; a repeated READY
                // report does not call it again.
                nimbleIdentity.setAutoRefreshFlag(true);

            }
        }
        else
        {
            // No change, so nothing is logged and no auto refresh is set.
            result = false;
        }

        return result;

    } // updateNimbleIdentityState()


    public static boolean isNimbleIdentityReady()
    {
        // Plain comparison against the last state stored by updateNimbleIdentityState.
        return nimbleIdentityState == INimbleIdentity.NimbleIdentityState.NIMBLE_IDENTITY_READY;
    }

    // this gets set to the current main authenticatiion
    // depending on whether you logged in to origin or anonymous

    public static boolean updateNimbleMainAuthenticator(INimbleIdentityAuthenticator newAuthenticator)
    {
        // Compares by reference, so returns false when the same authenticator object is passed
        // again.
        boolean result = true;
        if(newAuthenticator != nimbleMainAuthenticator)
        {
            TraceAuth.Log(TAG, "updateNimbleMainAuthenticator", newAuthenticator.getAuthenticatorId(), " -> ", newAuthenticator.getAuthenticatorId());
            // Expects a non-null authenticator, since its id is read for the log line first.
            nimbleMainAuthenticator = newAuthenticator;
        }
        else
        {
            result = false;
        }
        return result;

    } // updateNimbleMainAuthenticator()



    ///////////////////////////////////////////////////////////////////////
    //
    // access to the nimble authenticator states in NimbleAuthenticationHelper's own authCacheMap
    //
    ///////////////////////////////////////////////////////////////////////


    public static boolean updateNimbleIdentityAuthenticatorState(String authId, INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState newState)
    {
        // Stores the state in authCacheMap; the logged-out and success checks below read that
        // cached copy.
        return authCacheMap.updateState(authId, newState);
    }



    public static boolean isNimbleIdentityAuthenticatorStateLoggedOut(String authId)
    {
        return authCacheMap.isStateLoggedOut(authId);
    }



    public static boolean isNimbleIdentityAuthenticatorStateSuccess(String authId)
    {
        return authCacheMap.isStateSuccess(authId);
    }



    ///////////////////////////////////////////////////////////////////////
    //
    // Authentication Support Functions
    //
    ///////////////////////////////////////////////////////////////////////


    public static boolean updateFromPersonas(INimbleIdentityAuthenticator authenticator)
    {
        // Uses only the first persona; returns whether a display name is cached, even when nothing
        // changed on this call.
        TraceAuth.Log(TAG, "updateFromPersonas");
        String authId = authenticator.getAuthenticatorId();
        List<NimbleIdentityPersona> personaList = authenticator.getPersonas();
        boolean updatedValues = false;

        // With no personas, the cached values stay and only decide the result.
        if(personaList != null && personaList.size() > 0)
        {

            // Only a changed persona is read back to refresh the display name and user id.
            if(NimbleAuthenticationHelper.updatePersona(authId, personaList.get(0)))
            {
                AuthCache.PersonaData personaData = getPersonaData(authId);
                personaData.traceAuthLog(TAG, "updateFromPersonas", "persona updated");
                if(setDisplayName(authId, personaData.getDisplayName()))
                {
                    TraceAuth.Log(TAG, "updateFromPersonas", authId, " new displayName = ", getDisplayName(authId));
                    updatedValues = true;
                }
                // The persona pid id is written as the user id, the same field user info and pid
                // info also write.
                if(setUserId(authId, personaData.getPidId()))
                {
                    TraceAuth.Log(TAG, "updateFromPersonas", authId, " new nucleusId = ", getUserId(authId));
                    updatedValues = true;
                }

            } // update persona
        } // got a persona

        // When nothing changed, the current cached values are logged instead.
        if(!updatedValues)
        {
            TraceAuth.Log(TAG, "updateFromPersonas", authId, " displayName = ", getDisplayName(authId));
            TraceAuth.Log(TAG, "updateFromPersonas", authId, " nucleusId = ", getUserId(authId));
        }

        // return true if we have a display name
        return getDisplayName(authId) != null;

    }   // updateFromPersonas()


    public static boolean updateFromUserInfo(INimbleIdentityAuthenticator authenticator)
    {
        // result is never changed, so the outcome depends only on whether a user id is cached
        // after this call.
        boolean result = true;
        TraceAuth.Log(TAG, "updateFromUserInfo");
        String authId = authenticator.getAuthenticatorId();
        NimbleIdentityUserInfo userInfo = authenticator.getUserInfo();
        boolean updatedValues = false;

        if(userInfo != null)
        {
            // Fields are read back from the cache only when the stored user info changed.
            if(updateUserInfo(authId, userInfo))
            {
                // there is only one userInfo each authenticator
                AuthCache.UserInfoData userInfoData = getUserInfoData(authId);
                userInfoData.traceAuthLog(TAG, "updateFromUserInfo", "user info updated");
                // Null fields are skipped so a partial user info does not erase a value cached
                // earlier.
                if(userInfoData.getNucleusId() != null)
                {
                    if(setUserId(authId, userInfoData.getNucleusId()))
                    {
                        TraceAuth.Log(TAG, "updateFromUserInfo", authId, " new nucleusId = ", getUserId(authId));
                        updatedValues = true;
                    }
                }
                if(userInfoData.getDateOfBirth() != null)
                {
                    // The birth date is cached only from user info; the persona and pid paths
                    // never set it.
                    if(setBirthDate(authId, userInfoData.getDateOfBirth()))
                    {
                        TraceAuth.Log(TAG, "updateFromUserInfo", authId, " new birthDate = ", getBirthDate(authId));
                        updatedValues = true;
                    }
                }
            }
        }

        if(!updatedValues)
        {
            TraceAuth.Log(TAG, "updateFromUserInfo", authId, " nucleus Id = ", getUserId(authId));
        }

        // valid once we have a nucleusId
        return getUserId(authId) == null ? false : result;

    } // updateFromUserInfo()


    public static boolean updateFromPidInfo(INimbleIdentityAuthenticator authenticator)
    {
        // Mirrors updateFromUserInfo, with the pid as the only field read; returns whether any
        // user id is cached.
        boolean result = true;
        TraceAuth.Log(TAG, "updateFromPidInfo");
        String authId = authenticator.getAuthenticatorId();
        NimbleIdentityPidInfo pidInfo = authenticator.getPidInfo();
        boolean updatedValues = false;

        if(pidInfo != null)
        {
            if(updatePidInfo(authId, pidInfo))
            {
                // there is only one pidInfo each authenticator
                AuthCache.PidInfoData pidInfoData = getPidInfoData(authId);
                pidInfoData.traceAuthLog(TAG, "updateFromPidInfo", "pid info updated");
                if(pidInfoData.getPid() != null)
                {
                    // Writes the same user id field as the nucleus id, so running this after
                    // updateFromUserInfo may replace that value.
                    if(setUserId(authId, pidInfoData.getPid()))
                    {
                        TraceAuth.Log(TAG, "updateFromPidInfo", authId, " new nucleusId = ", getUserId(authId));
                        updatedValues = true;
                    }
                }
            }
        }

        if(!updatedValues)
        {
            TraceAuth.Log(TAG, "updateFromPidInfo", authId, " nucleus Id = ", getUserId(authId));
        }

        // valid once we have a nucleusId
        return getUserId(authId) == null ? false : result;

    } // updateFromPidInfo()



    /**
     * True only when Nimble reports SUCCESS, a display name and a user id are cached, and
     * authCacheMap then judges the user valid.
     */
    private static boolean updateAuthenticatorStatus(String authId)
    {
        boolean authenticatorStates = false;
        boolean authenticatorInfoUpdated = false;
        boolean result = false;
        TraceAuth.Log(TAG, "updateAuthenticatorStatus", authId, "...");
        INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();
        // An authenticator unknown to Nimble leaves the cache untouched and gives false.
        INimbleIdentityAuthenticator authenticator = nimbleIdentity.getAuthenticatorById(authId);

        if(authenticator != null)
        {
            INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState authState = authenticator.getState();

            // The state is cached whatever it is, so logged-out and failed states are recorded
            // too.
            updateNimbleIdentityAuthenticatorState(authId, authState);
            authenticatorStates = (authState == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS);
            TraceAuth.Log(TAG, "updateAuthenticatorStatus", authId, " state:  ", authState.toString());

            // get values that might be out there...no callback guarantee, so test later to make sure
            // all three are always refreshed
            boolean personasValid = updateFromPersonas(authenticator);
            boolean userInfoValid = updateFromUserInfo(authenticator);
            boolean pidInfoValid = updateFromPidInfo(authenticator);
            // Example: persona true, user info false, pid info true gives true; persona false
            // gives false whatever the other two return.
            authenticatorInfoUpdated = (personasValid && (userInfoValid || pidInfoValid));

            // Does it have all the data that we need?
            if(authenticatorStates && authenticatorInfoUpdated)
            {
                // make sure that the static authenticator state makes sense before we return true
                result = isUserValid(authId);
            }
        }

        return result;

    } // updateAuthenticatorStatus()

    /**
     * updateAuthenticatorsStatuses()
     *
     * return TRUE - the done flag, make the broadcastReceiver stop itself
     * return FALSE - not done, so keep waiting for the broadcasts
     */

    public static boolean updateAuthenticatorsStatuses()
    {
        // Returns true when the identity component is READY and at least one authenticator passes
        // updateAuthenticatorStatus; the receiver then checks whether it can finish.
        TraceAuth.Log(TAG, "updateAuthenticatorsStatuses");

        boolean result = false;

        // Timed but the elapsed time is not reported here.
        Stopwatch timer = new Stopwatch(true);

        INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();

        if(nimbleIdentity != null)
        {
            // The identity state is refreshed first so the READY test below reflects the current
            // state.
            updateNimbleIdentityState(nimbleIdentity.getState());

            // each authenticator is updated before the result is combined,
            // so no update gets skipped by short-circuit evaluation

            boolean identityState = isNimbleIdentityReady();
            boolean anonymousState = updateAuthenticatorStatus("anonymous");
            boolean originState = updateAuthenticatorStatus("origin");

            // Example: READY, anonymous true, origin false gives true; not READY gives false even
            // with both true.
            result = (identityState && (anonymousState || originState));
        }

        timer.stop();

        return result;

    } // updateAuthenticatorsStatuses()




    ////////////////////////////////////////////////////////////////////////
    //
    // BroadcastReceiver only support functions
    //
    ////////////////////////////////////////////////////////////////////////

    // returns the authId to request the authCode or null

    public static String needAuthCode()
    {
        // Returns "origin" or "anonymous" when that authenticator needs a code, else null; an
        // origin that is logged in but already has a code gives null without checking anonymous.
        String authId = null, result = null;

        // prefer origin to anonymous
        authId = "origin";
        // need an authCode?
        if(isNimbleIdentityAuthenticatorStateSuccess(authId))
        {
            // Whether a code is needed is decided by authCacheMap.
            if(authCacheMap.needAuthCode(authId))
            {
                TraceAuth.Log(TAG, "needAuthCode", authId, " need authCode...");
                result = authId;
            }
        }
        else
        {
            // Anonymous is only considered when the cached origin state is not SUCCESS.
            authId = "anonymous";
            if(isNimbleIdentityAuthenticatorStateSuccess(authId))
            {
                if(authCacheMap.needAuthCode(authId))
                {
                    TraceAuth.Log(TAG, "needAuthCode", authId, " need authCode...");
                    result = authId;
                }
            }
            else
            {
                TraceAuth.Log(TAG, "needAuthCode", "neither authenticator logged in yet");
            }
        }

        return result;

    } // needAuthCode()


    // returns the authId to request the access token or null

    public static String needAccessToken()
    {
        // Same preference rule as needAuthCode: a logged-in origin hides anonymous even when
        // origin needs no token.
        String authId = null;
        String result = null;

        // prefer origin to anonymous
        authId = "origin";
        // need an accessToken?
        if(isNimbleIdentityAuthenticatorStateSuccess(authId))
        {
            // Whether a token is needed is decided by authCacheMap.
            if(authCacheMap.needAccessToken(authId))
            {
                TraceAuth.Log(TAG, "needAccessToken", authId, " need accessToken...");
                result = authId;
            }
        }
        else
        {
            authId = "anonymous";
            if(isNimbleIdentityAuthenticatorStateSuccess(authId))
            {
                if(authCacheMap.needAccessToken(authId))
                {
                    TraceAuth.Log(TAG, "needAccessToken", authId, " need accessToken...");
                    result = authId;
                }
            }
            else
            {
                TraceAuth.Log(TAG, "needAccessToken", "already have an accessToken or not logged in yet or no authCode yet...");
            }
        }

        return result;

    } // needAccessToken()


    // if successful credential log-in and active authentication

    public static boolean isAuthenticatorAuthorized(String authId)
    {
        // Authorization is judged by authCacheMap from cached state and tokens, not by a fresh
        // query to Nimble.
        return authCacheMap.isAuthenticatorAuthorized(authId);
    }


    public static boolean isOriginUserLoggedIn()
    {
        return authCacheMap.isAuthenticatorAuthorized("origin");
    }

    // just once

    public static String isFinished(String authId)
    {
        // Sticky: returns authId once it was found finished, and marks it finished the first time
        // authCacheMap reports it authorized.
        String result = null;

        AuthCache authCache = authCacheMap.getAuthCache(authId);

        // Once set, the flag stays until resetForBroadcastReceiver clears the cache.
        if(authCache.finished)
        {
            TraceAuth.Log(TAG, "isFinished(authId)", authId, " finished");
            result = authId;
        }
        else if(authCacheMap.isAuthenticatorAuthorized(authId))
        {
            TraceAuth.Log(TAG, "isFinished(authId)", authId, " finished first time");
            authCache.finished = true;
            result = authId;
        }
        else
        {
            TraceAuth.Log(TAG, "isFinished(authId)", authId, " NOT finished");
        }

        return result;

    } // isFinished(authId)


    /**
     * Only reads the flags, origin first, and never sets one; returns null when neither is
     * finished.
     */
    public static String isAlreadyFinished()
    {
        String result = null;

        AuthCache authCache = authCacheMap.getAuthCache("origin");
        if(authCache.finished)
        {
            TraceAuth.Log(TAG, "isAlreadyFinished", authCache.authId, " already finished");
            result = "origin";
        }
        else
        {
            authCache = authCacheMap.getAuthCache("anonymous");
            if(authCache.finished)
            {
                TraceAuth.Log(TAG, "isAlreadyFinished", authCache.authId, " already finished");
                result = "anonymous";
            }
        }

        return result;

    } // isAlreadyFinished()

    // just once

    public static String isFinished()
    {
        // Marks at most one authenticator finished per receiver run, because once a flag is set
        // isAlreadyFinished returns it and nothing else is checked.
        String result = null;

        // if we've already gotten called and finished once, then just hop out
        if((result = isAlreadyFinished()) != null)
        {
            // do nothing
        }
        else
        {
            String authId;

            // authId is assigned inside the test, so the branches below know which authenticator
            // they are on.
            if(!authCacheMap.isAuthenticatorAuthorized(authId = "origin"))
            {
                // if origin is logged in, but not fully finished, neither Origin or anonymous is finished
                if(authCacheMap.isStateSuccess(authId))
                {
                    TraceAuth.Log(TAG, "isFinished", authId, " authenticator NOT finished, but logged in, waiting for authCode, or accessToken");
                }

                // finish anonymous if origin not active
                else if(!authCacheMap.isAuthenticatorAuthorized(authId = "anonymous"))
                {
                    TraceAuth.Log(TAG, "isFinished", "neither authenticator finished");
                }
                else
                {
                    AuthCache authCache = authCacheMap.getAuthCache(authId);
                    TraceAuth.Log(TAG, "isFinished", authId, " finished first time");
                    // Example: origin logged out, anonymous authorized gives "anonymous", and
                    // later calls return it from the flag.
                    authCache.finished = true;
                    result = authId;
                }

            }
            else
            {
                AuthCache authCache = authCacheMap.getAuthCache(authId);
                TraceAuth.Log(TAG, "isFinished", authId, " finished first time");
                authCache.finished = true;
                result = authId;
            }
        }

        return result;
    } // isFinished()

    ////////////////////////////////////////////////////////////////////////
    //
    // AuthId swtiching support
    //
    ////////////////////////////////////////////////////////////////////////

    public static boolean updateAuthId(String newAuthId)
    {
        // Returns true when the authId differs from the last one seen, ignoring case; null is
        // stored as "<null>", so null after null counts as no change.
        boolean result = true;

        // neither should be null
        if(newAuthId == null)
        {
            newAuthId = "<null>";
        }
        if(oldAuthId == null)
        {
            oldAuthId = "<null>";
        }

        if(!newAuthId.equalsIgnoreCase(oldAuthId))
        {
            // Stored before the log line, so the line shows the new id on both sides of the arrow.
            oldAuthId = newAuthId;
            TraceAuth.Log(TAG, "updateAuthType", oldAuthId, " -> ", newAuthId);
            INimbleIdentityAuthenticator activeAuthenticator = getCurrentAuthenticator(newAuthId);
            // The cached state is refreshed only for authenticators that are AuthenticatorBase
            // instances; for other types only oldAuthId changes.
            if(activeAuthenticator instanceof AuthenticatorBase)
            {
                updateNimbleIdentityAuthenticatorState(newAuthId, ((AuthenticatorBase) activeAuthenticator).getState());
            }
        }
        else
        {
            result = false;
        }

        return result;

    } // updateAuthId()


    /*********************************************************************************
     *
     * NimbleService Only Functions
     *
     * These are also directly requested by callbacks from authentication
     * and from Android messaging
     *
     ********************************************************************************/


    public static INimbleIdentityAuthenticator getCurrentAuthenticator(String authId)
    {
        // Returns null for a null authId, an unknown id, or when the Nimble lookup throws; the
        // exception is printed, not rethrown.
        INimbleIdentityAuthenticator activeAuthenticator = null;

        if(authId != null)
        {
            try
            {
                INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();
                activeAuthenticator = nimbleIdentity.getAuthenticatorById(authId);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return activeAuthenticator;

    } // getCurrentAuthenticator()


    // makes sure that the authenticator we're requesting from is logged in:(

    public static boolean authenticatorLoggedIn(String authenticatorId)
    {
        // Asks Nimble's current logged-in list, not the cached state, and matches ids ignoring
        // case; false when the identity component can't be obtained.
        boolean bLoggedIn = false;

        INimbleIdentity nimbleIdentity = null;
        try
        {
            nimbleIdentity = NimbleIdentity.getComponent();
        }
        catch(Exception ex)
        {
        }

        if(nimbleIdentity != null)
        {
            // The list is cast to ArrayList, so the code relies on Nimble returning that type.
            ArrayList<INimbleIdentityAuthenticator> loggedInAuthenticators = (ArrayList<INimbleIdentityAuthenticator>)nimbleIdentity.getLoggedInAuthenticators();
            if(loggedInAuthenticators != null)
            {
                for(INimbleIdentityAuthenticator authenticator : loggedInAuthenticators)
                {
                    if(authenticator.getAuthenticatorId().equalsIgnoreCase(authenticatorId))
                    {
                        bLoggedIn = true;
                        break;
                    }
                }
            }
        }

        return bLoggedIn;
    } // authenticatorLoggedIn()


    @Override
    public void onRegistrationCompleted(boolean success, String oAuthCode)
    {
    }

    // Note this can be called by the BroadcastReceiver before it is even started up fully


    public static String requestAnAuthCode(INimbleIdentityAuthenticator authenticator)
    {
        // Blocking form: waits up to 3250 ms and has no completion action.
        return requestAnAuthCode(authenticator, null, RequestNow.YES);
    } // requestAnAuthCode()


    // request authCode


    public static String requestAnAuthCode(INimbleIdentityAuthenticator authenticator, final Runnable callback)
    {
        // Blocking form with a completion action that the callback runs once a code arrives.
        return requestAnAuthCode(authenticator, callback, RequestNow.YES);
    } // requestAnAuthCode()

    // goal is to always return a valid authCode or null


    public static String requestAnAuthCode(INimbleIdentityAuthenticator authenticator, final Runnable callback, final RequestNow waitForResult)
    {
        // Returns the cached authCode after the request, or null when the authenticator is null or
        // authCacheMap refuses to start a request for this authId.
        TraceAuth.Log(TAG, "requestAnAuthCode");

        String result = null;

        if(authenticator == null)
        {
            TraceAuth.Log(TAG, "requestAnAuthCode", "authenticator is null?");
        }
        else
        {
            // Measures the whole request but is only stopped here, not reported.
            Stopwatch timer = new Stopwatch(true);

            final String authId = authenticator.getAuthenticatorId();

            // if startRequestAuthCode() fails then it returns false
            if(!authCacheMap.startRequestAuthCode(authId, callback))
            {
            }

            // we did the startRequest, so we need to have a callback() called and an endRequest()
            else
            {
                // Reached only when startRequestAuthCode accepted; from here endRequestAuthCode
                // must run on every path, and it does after the wait logic below.
                TraceAuth.Log(TAG, "requestAnAuthCode", authId, " calling authenticator.requestAuthCode()...");
                // remember the outstanding request before issuing the call
                authCodeRequested = authId;
                authCodeWaitForResult = waitForResult;

                // The callback may run on another thread or inside this call; each step it takes
                // reads the request data by the authId the callback reports.
                authenticator.requestAuthCode(serverClientId, "", new INimbleIdentityAuthenticator.NimbleIdentityServerAuthCodeCallback()
                {
                    @Override
                    public void onCallback(INimbleIdentityAuthenticator authenticator, String authCode, String serverId, String scope, com.ea.nimble.Error error)
                    {
                        TraceAuth.Log(TAG, "requestAnAuthCode", "in requestAuthCode callback...");
                        if(authenticator == null)
                        {
                            TraceAuth.Log(TAG, "requestAnAuthCode", "callback:  ERROR - cbAuthenticator == null???");
                        }
                        else
                        {
                            String cbAuthId = authenticator.getAuthenticatorId();
                            if(cbAuthId == null)
                            {
                                TraceAuth.Log(TAG, "requestAnAuthCode", "callback:  ERROR - cbAuthId == null???");
                            }
                            else
                            {
                                // The request data is fetched once and updated below; the waiting
                                // side reads the same object.
                                AuthCache.RequestData cbRequestData = authCacheMap.getAuthCodeRequestData(cbAuthId);

                                // Records for authCacheMap that the callback came for this authId,
                                // whatever its result.
                                authCacheMap.gotRequestAuthCodeCallback(cbAuthId);

                                // Cleared on every callback path that has an authId, so
                                // requestWhatIsNeeded can issue the next code request.
                                NimbleAuthenticationHelper.authCodeRequested = null;

                                // The waiting side already gave up and logged a failure, so a code
                                // that arrives this late is not stored.
                                if(cbRequestData.callbackResponseTimeout)
                                {
                                    TraceAuth.Log(TAG, "requestAnAuthCode", "callback:  ", cbAuthId, " FAIL - entered callback after it was timed out");
                                }
                                else if(error != null)
                                {
                                    TraceAuth.Log(TAG, "requestAnAuthCode", "callback:  ", cbAuthId, " Cannot get AuthCode, ERROR: ", error.getMessage());
                                    // Kept for the waiting side, which logs it after its wait
                                    // loop.
                                    cbRequestData.callbackError = error;
                                }
                                else
                                {
                                    TraceAuth.Log(TAG, "requestAnAuthCode", "callback:  ", cbAuthId, " authCode received");
                                    authCacheMap.setAuthCode(cbAuthId, authCode);
                                    // Marks the code as arrived in the same request data the
                                    // waiting side reads.
                                    cbRequestData.arrived = true;

                                    // run the queued callback once
                                    if(cbRequestData.callback != null)
                                    {
                                        // The queued action runs after the code is stored, so it
                                        // sees the new code; nulling it prevents a second run. In
                                        // the receiver flow it is tryToFinishRunnable.
                                        cbRequestData.callback.run();
                                        cbRequestData.callback = null;
                                    }

                                }

                                TraceAuth.Log(TAG, "requestAnAuthCode", cbAuthId, "...exiting requestAuthCode callback...");
                            }
                        }
                    }
                });

                TraceAuth.Log(TAG, "requestAnAuthCode", authId, "...completed authenticator.requestAuthCode()");

                // Read after the call returns, so a callback that ran inside the call is already
                // reflected here.
                AuthCache.RequestData requestData = authCacheMap.getAuthCodeRequestData(authId);

                // Only the blocking form polls; the asynchronous form falls straight through to
                // endRequestAuthCode.
                if(waitForResult == RequestNow.YES)
                {
                    int timeResponseRetries = 0;

                    while(!requestData.callbackCalled && timeResponseRetries < AUTH_CODE_MAX_ATTEMPTS)
                    {
                        // Attempt 1 sleeps 250 ms, attempts 2 to 4 sleep 1000 ms; the loop also
                        // ends as soon as callbackCalled is true. An interrupted sleep is ignored
                        // and still counts as an attempt.
                        long sleepTime = ++timeResponseRetries == 1 ? AUTH_CODE_REQUEST_SLEEP_TIME_FIRST : AUTH_CODE_REQUEST_SLEEP_TIME_REPEAT;
                        try
                        {
                            Thread.sleep(sleepTime);
                            TraceAuth.Log(TAG, "requestAnAuthCode", authId, " waiting for authCode retry #", String.valueOf(timeResponseRetries));
                        }
                        catch(Exception e)
                        {
                        }
                    }

                    // More than one sleep means the callback took over 250 ms.
                    if(timeResponseRetries > 1)
                    {
                        TraceAuth.Log(TAG, "requestAnAuthCode", authId, " WARN - >1 retries (", String.valueOf(timeResponseRetries), ")");
                    }
                }

                // An asynchronous request still waiting is not judged here; its callback stores
                // the result later.
                if(!requestData.callbackCalled && !(waitForResult == RequestNow.YES))
                {
                }
                else
                {
                    if(!requestData.callbackCalled)
                    {
                        TraceAuth.Log(TAG, "requestAnAuthCode", authId, " FAIL - never got call back while waiting");
                        // Tells a callback that still comes later to drop its code instead of
                        // storing it.
                        requestData.callbackResponseTimeout = true;
                    }
                    // Errors and missing codes are only logged; the result below is read from the
                    // cache either way.
                    if(requestData.callbackError != null)
                    {
                        TraceAuth.Log(TAG, "requestAnAuthCode", authId, " FAIL - callback returned error:  ", requestData.callbackError.getMessage());
                    }
                    else if(authCacheMap.getAuthCode(authId) == null)
                    {
                        TraceAuth.Log(TAG, "requestAnAuthCode", authId, " FAIL - no good authCode received");
                    }
                }

                // Runs whether or not the callback came, closing the request that
                // startRequestAuthCode opened.
                authCacheMap.endRequestAuthCode(authId);

                timer.stop();
                // For the asynchronous form this is whatever code is already cached, possibly null
                // or a code from an earlier request.
                result = authCacheMap.getAuthCode(authId);

            }
        }

        return result;

    } // requestAnAuthCode()


    //////////////////////////////////////////////////////////
    //
    // REQUEST ACCESSTOKEN
    //


    public static String requestAnAccessToken(INimbleIdentityAuthenticator authenticator)
    {
        // Blocking form: waits up to 3250 ms and has no completion action.
        return requestAnAccessToken(authenticator, null, RequestNow.YES);
    } // requestAnAccessToken()


    public static String requestAnAccessToken(INimbleIdentityAuthenticator authenticator, final Runnable callback)
    {
        // Blocking form with a completion action that the callback runs once a token arrives.
        return requestAnAccessToken(authenticator, callback, RequestNow.YES);
    } // requestAnAccessToken()


    public static String requestAnAccessToken(INimbleIdentityAuthenticator authenticator, final Runnable callback, final RequestNow waitForResult)
    {
        // Same flow as requestAnAuthCode with the access token fields; returns the cached token,
        // or null when the authenticator is null or the start is refused.
        TraceAuth.Log(TAG, "requestAnAccessToken");
        String result = null;

        if(authenticator == null)
        {
            TraceAuth.Log(TAG, "requestAnAccessToken", "authenticator is null?");
        }
        else
        {
            // Measures the whole request but is only stopped here, not reported.
            Stopwatch timer = new Stopwatch(true);

            final String authId = authenticator.getAuthenticatorId();

            // if startRequestAccessToken() fails then it returns false
            if(!authCacheMap.startRequestAccessToken(authId, callback))
            {
            }

            // we did the startRequest, so we need to have a callback() called and an endRequest()
            else
            {

                // Reached only when startRequestAccessToken accepted, so endRequestAccessToken
                // must follow on every path.
                TraceAuth.Log(TAG, "requestAnAccessToken", authId, " calling authenticator.requestAccessToken()...");
                // remember the outstanding request before issuing the call
                accessTokenRequested = authId;

                // Takes no client id or scope, unlike the authCode request.
                authenticator.requestAccessToken(new INimbleIdentityAuthenticator.NimbleAuthenticatorAccessTokenCallback()
                {
                    @Override
                    public void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String tokenType, com.ea.nimble.Error error)
                    {
                        TraceAuth.Log(TAG, "requestAnAccessToken", "in requestAccessToken callback...");

                        if(authenticator == null)
                        {
                            TraceAuth.Log(TAG, "requestAnAccessToken", "callback:  ERROR - cbAuthenticator == null???");
                        }
                        else
                        {
                            String cbAuthId = authenticator.getAuthenticatorId();
                            if(cbAuthId == null)
                            {
                                TraceAuth.Log(TAG, "requestAnAccessToken", "callback:  ERROR - cbAuthId == null???");
                            }
                            else
                            {
                                // set the callback flag status
                                authCacheMap.gotRequestAccessTokenCallback(cbAuthId);

                                // Lets requestWhatIsNeeded issue the next access token request.
                                NimbleAuthenticationHelper.accessTokenRequested = null;

                                AuthCache.RequestData cbRequestData = authCacheMap.getAccessTokenRequestData(cbAuthId);

                                // A token that arrives after the waiting side gave up is dropped.
                                if(cbRequestData.callbackResponseTimeout)
                                {
                                    TraceAuth.Log(TAG, "requestAnAccessToken", "callback:  ", cbAuthId, " FAIL - entered callback after it was timed out");
                                }
                                else if(error != null)
                                {
                                    TraceAuth.Log(TAG, "requestAnAccessToken", "callback:  ", cbAuthId, " Cannot get AccessToken, ERROR: ", error.getMessage());
                                    // Kept for the waiting side to log after its wait loop.
                                    cbRequestData.callbackError = error;
                                }
                                else
                                {
                                    TraceAuth.Log(TAG, "requestAnAccessToken", "callback:  ", cbAuthId, " accessToken received");

                                    // Stored before the queued action runs, so the action can read
                                    // the new token.
                                    authCacheMap.setAccessToken(cbAuthId, accessToken);
                                    cbRequestData.arrived = true;

                                    // run the queued callback once
                                    if(cbRequestData.callback != null)
                                    {
                                        // Runs once and is nulled; in the receiver flow this calls
                                        // tryToFinish.
                                        cbRequestData.callback.run();
                                        cbRequestData.callback = null;
                                    }

                                } // got accessToken

                                TraceAuth.Log(TAG, "requestAnAccessToken", cbAuthId, "...exiting requestAccessToken callback...");

                            }   // callback:  cbAuthId != null

                        }
                    }
                });

                TraceAuth.Log(TAG, "requestAnAccessToken", authId, " ...completed authenticator.requestAccessToken()");

                // The waiting side polls this same object that the callback updates.
                AuthCache.RequestData requestData = authCacheMap.getAccessTokenRequestData(authId);

                if(waitForResult == RequestNow.YES)
                {
                    int timeResponseRetries = 0;

                    while(!requestData.callbackCalled && timeResponseRetries < ACCESS_TOKEN_MAX_ATTEMPTS)
                    {
                        // Attempt 1 sleeps 250 ms, later attempts 1000 ms, at most four sleeps; an
                        // interrupted sleep is ignored and still counts.
                        long sleepTime = ++timeResponseRetries == 1 ? ACCESS_TOKEN_REQUEST_SLEEP_TIME_FIRST : ACCESS_TOKEN_REQUEST_SLEEP_TIME_REPEAT;
                        try
                        {
                            Thread.sleep(sleepTime);
                            TraceAuth.Log(TAG, "requestAnAccessToken", authId, " waiting for accessToken retry #", String.valueOf(timeResponseRetries));
                        }
                        catch(Exception e)
                        {
                        }
                    }

                    // More than one sleep means the callback took over 250 ms.
                    if(timeResponseRetries > 1)
                    {
                        TraceAuth.Log(TAG, "requestAnAccessToken", authId, " WARN - >1 retries (", String.valueOf(timeResponseRetries), ")");
                    }
                }

                // An asynchronous request still waiting is left to its callback.
                if(!requestData.callbackCalled && !(waitForResult == RequestNow.YES))
                {
                }
                else
                {
                    if(!requestData.callbackCalled)
                    {
                        TraceAuth.Log(TAG, "requestAnAccessToken", authId, " FAIL - never got call back while waiting");
                        // Makes a later callback drop its token instead of storing it.
                        requestData.callbackResponseTimeout = true;
                    }
                    // Failures are only logged; the result comes from the cache regardless.
                    if(requestData.callbackError != null)
                    {
                        TraceAuth.Log(TAG, "requestAnAccessToken", authId, " FAIL - callback returned error:  ", requestData.callbackError.getMessage());
                    }
                    else if(authCacheMap.getAccessToken(authId) == null)
                    {
                        TraceAuth.Log(TAG, "requestAnAccessToken", authId, " FAIL - no good accessToken received");
                    }
                }

                // Always closes the request opened by startRequestAccessToken.
                authCacheMap.endRequestAccessToken(authId);

                timer.stop();
                // For the asynchronous form this may be an older cached token or null.
                result = authCacheMap.getAccessToken(authId);

            }   // start request succeeded
        }

        return result;

    } // requestAnAccessToken()


    //////////////////////////////////////////////////////////////////////////////
    //
    // gimme your auth code and access token support
    //
    // requests an authCode first, otherwise an accessToken, one outstanding request of each kind at a time
    //


    public static void requestWhatIsNeeded(String tag, String methodTag, Runnable callback)
    {
        // Starts at most one asynchronous request per call, and an authCode takes priority; an
        // access token is asked for only when no authCode is needed.
        TraceAuth.Log(TAG, "requestWhatIsNeeded");

        String authId = null;

        // needAuthCode prefers origin and returns null when origin is logged in and already has a
        // code.
        if((authId = needAuthCode()) != null)
        {
            INimbleIdentityAuthenticator authenticator = getCurrentAuthenticator(authId);
            if(authenticator != null)
            {
                // The marker is shared by both authIds, so an outstanding code request for
                // anonymous also blocks one for origin.
                if(authCodeRequested == null)
                {
                    TraceAuth.Log(tag, methodTag, "requestWhatIsNeeded", ":  requesting authCode...");
                    // Asynchronous, so this returns at once and callback runs from the request
                    // callback when the code arrives.
                    requestAnAuthCode(authenticator, callback, RequestNow.NO);

                    TraceAuth.Log(tag, methodTag, "requestWhatIsNeeded", ":  ...authCode requested");
                }
                else
                {
                    // Logs how long the outstanding request has been waiting, through its request
                    // timer.
                    TraceAuth.Log(tag, methodTag, "requestWhatIsNeeded", ":  can't request authCode for ", authId, ", waiting on requested ", authCodeRequested, " authCode...", getAuthCodeRequestTimer(authCodeRequested).toString());
                }
            }
        }
        else if((authId = needAccessToken()) != null)
        {
            INimbleIdentityAuthenticator authenticator = getCurrentAuthenticator(authId);
            if(authenticator != null)
            {
                if(accessTokenRequested == null)
                {
                    TraceAuth.Log(tag, methodTag, "requestWhatIsNeeded", ":  requesting accessToken...");
                    // Asynchronous as well; callback runs after the token is stored.
                    requestAnAccessToken(authenticator, callback, RequestNow.NO);
                    TraceAuth.Log(tag, methodTag, "requestWhatIsNeeded", ":  ...accessToken requested");
                }
                else
                {
                    TraceAuth.Log(tag, methodTag, "requestWhatIsNeeded", ":  can't request accessToken for ", authId, ", waiting on requested ", accessTokenRequested, " accessToken...", getAccessTokenRequestTimer(accessTokenRequested).toString());
                }
            }
        }

    } // requestWhatIsNeeded()


    // finds the logged in authenticator (origin first) and waits for a fresh accessToken from it

    public static boolean getAuthorizationCurrent()
    {
        // Refreshes all cached states, picks origin when Nimble lists it as logged in and
        // otherwise anonymous, then waits for an access token; authorized only when a token comes
        // back.
        boolean authenticatorAuthorized = false;
        TraceAuth.Log(TAG, "getAuthorizationCurrent");

        // want to be updated
        updateAuthenticatorsStatuses();

        String authId = "origin";
        INimbleIdentityAuthenticator authenticator = getCurrentAuthenticator(authId);

        // find either active authenticator
        if((authenticator == null || !authenticatorLoggedIn(authId)) && (authenticator = getCurrentAuthenticator(authId = "anonymous")) == null || !authenticatorLoggedIn(authId))
        {
            TraceAuth.Log(TAG, "getAuthorizationCurrent", "FAIL - not logged into either ANONYMOUS or ORIGIN - can't get authorization");
        }
        else
        {
            TraceAuth.Log(TAG, "getAuthorizationCurrent", "active authenticator ", authId, " logged in");

            // Kept only to log whether the token changed.
            String oldAccessToken = getAccessToken(authId);

            TraceAuth.Log(TAG, "getAuthorizationCurrent", "requesting accessToken (and waiting)");

            // Blocks up to 3250 ms; returns null when the callback reports an error, never
            // arrives, or a request for this authId is already open.
            String newAccessToken = requestAnAccessToken(authenticator);

            // make sure we got it
            if(newAccessToken != null)
            {
                // Old or new token, both count as authorized; only the log line differs.
                if(oldAccessToken != null && oldAccessToken.equals(newAccessToken))
                {
                    TraceAuth.Log(TAG, "getAuthorizationCurrent", authId, " AUTHORIZED with old accessToken");
                }
                else
                {
                    TraceAuth.Log(TAG, "getAuthorizationCurrent", authId, " AUTHORIZED with new accessToken");
                }
                authenticatorAuthorized = true;
            }
            else
            {
                TraceAuth.Log(TAG, "getAuthorizationCurrent", authId, " NOT AUTHORIZED, got auth code, but access token request failed");

            }
        } // got an authenticator

        return authenticatorAuthorized;

    } // getAuthorizationCurrent()

    ////////////////////////////////////////////////////////////////////////
    //
    // Load items onto this screen if they are not saved in the controllers yet.
    //
    ////////////////////////////////////////////////////////////////////////
    public static boolean requestSavedLikedReportedItems()
    {
        // Asynchronous form: returns false at once in the usual case while the loads run in the
        // background.
        return requestSavedLikedReportedItems(RequestNow.NO);

    } // requestSavedLikedReportedItems()


    /**
     * Returns true only when the three loads finished before return; returns false while an
     * earlier load is still running, without starting another.
     */
    public static boolean requestSavedLikedReportedItems(RequestNow requestNow)
    {
        TraceAuth.Log(TAG, "requestSavedLikedReportedItems");

        boolean result = false;

        // don't do this more than once
        if(!requestSavedLikedReportedItemsCompleted)
        {
            TraceAuth.Log(TAG, "requestSavedLikedReportedItems", "already waiting for completion...");
        }
        else
        {
            // Cleared before the thread starts so a second call made meanwhile sees a load in
            // progress.
            requestSavedLikedReportedItemsCompleted = false;

            // run this in the background
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The three loads run one after another on this thread, and the flag is set
                    // only after the last returns.
                    TSMGApp.mySavedItemsController.loadItems(true, null);
                    TSMGApp.myLikedItemsController.loadItems(true, null);
                    TSMGApp.myReportedItemsController.loadItems(true, null);

                    // preserved in the static
                    NimbleAuthenticationHelper.requestSavedLikedReportedItemsCompleted = true;
                }
            }).start();

            // needs to be updated while waiting
            if(requestNow == RequestNow.YES)
            {
                int timeResponseRetries = 0;
                // Waits at most 3 * 1000 ms; an interrupted sleep is ignored and still counts as
                // an attempt.
                while(!requestSavedLikedReportedItemsCompleted && timeResponseRetries < ITEMS_MAX_ATTEMPTS)
                {
                    ++timeResponseRetries;
                    try
                    {
                        Thread.sleep(ITEMS_REQUEST_SLEEP_TIME);
                        TraceAuth.Log(TAG, "requestSavedLikedReportedItems", "waiting for saved, liked, and reported items, retry #", String.valueOf(timeResponseRetries));
                    }
                    catch(Exception e)
                    {
                    }
                }

                // More than one wait means the loads took over a second.
                if(timeResponseRetries > 1)
                {
                    TraceAuth.Log(TAG, "requestSavedLikedReportedItems", "WARN - >1 retries (", String.valueOf(timeResponseRetries), ")");
                }

            }   // requestNow

            TraceAuth.Log(TAG, "requestSavedLikedReportedItems", requestSavedLikedReportedItemsCompleted ? "loaded all items" : "asynchronously waiting for the items to load...");

            // Read again after the wait, so a load that finished during it gives true.
            result = requestSavedLikedReportedItemsCompleted;

        }   // !requestSavedLikedReportedItemsCompleted

        return result;

    } // requestSavedLikedReportedItems()


    //////////////////////////////////////////////////////////////////////////////
    //
    // Persistence support
    //

    // little bit of private state we protect from Android
    // just needed for authenticator onResumes, not internal state


    private static void clearPersisted()
    {
        // Also drops authCacheMap's own persisted data, then removes both keys this class writes.
        NimbleAuthenticationHelper.authCacheMap.clearPersistData();

        SharedPreferences settings = TSMGApp.storage.getPrefs();

        String key;

        TraceAuth.Log(TAG, "clearPersisted");
        SharedPreferences.Editor storePref = settings.edit();
        key = "NAH_OLD_AUTH_ID";
        storePref.remove(key);
        key = "NAH_PERSISTED";
        storePref.remove(key);
        // apply writes in the background, which is enough here because the values are only
        // removed.
        storePref.apply();
    } // clearPersisted()


    private static void setPersisted()
    {
        // authCacheMap saves its own data first; the marker below only tells hasPersisted that a
        // snapshot exists.
        NimbleAuthenticationHelper.authCacheMap.persistData();

        SharedPreferences settings = TSMGApp.storage.getPrefs();
        String key;


        TraceAuth.Log(TAG, "setPersisted");
        SharedPreferences.Editor storePref = settings.edit();
        String authIdToSave = NimbleAuthenticationHelper.oldAuthId;
        key = "NAH_OLD_AUTH_ID";
        // A null oldAuthId writes nothing for this key, so getPersisted then reads null.
        if(authIdToSave != null)
        {
            storePref.putString(key, authIdToSave);
        }
        key = "NAH_PERSISTED";
        // The marker key is what hasPersisted tests.
        storePref.putBoolean(key, true);
        // commit writes synchronously, so the snapshot is stored before onTrimMemoryBackgrounded
        // returns.
        storePref.commit();
    } // setPersisted()


    private static void getPersisted()
    {
        // authCacheMap restores its own data before the authId is read back.
        NimbleAuthenticationHelper.authCacheMap.unpersistData();

        SharedPreferences settings = TSMGApp.storage.getPrefs();
        String key;

        TraceAuth.Log(TAG, "getPersisted");

        key = "NAH_OLD_AUTH_ID";
        // Gives null when no authId was saved; updateAuthId treats null as "<null>".
        NimbleAuthenticationHelper.oldAuthId = settings.getString(key, null);
    } // getPersisted()


    private static boolean hasPersisted()
    {
        SharedPreferences settings = TSMGApp.storage.getPrefs();
        String key;

        // pick a key - any key
        key = "NAH_PERSISTED";
        // Only the marker key is tested; the authId key is optional.
        boolean hasKey = settings.contains(key);

        TraceAuth.Log(TAG, "hasPersisted", " hasKey = ", String.valueOf(hasKey));
        return hasKey;

    } // hasPersisted()

    //////////////////////////////////////////////////////////////////////////////
    //
    // Broadcast Receiver Start
    //

    public static void startBroadcastReciever(Runnable doFinishRunnableParm)
    {
        // if this is set, then the broadcast receiver was started without being stopped!
        if(doFinishRunnable != null)
        {
            // The old action is replaced below without being run.
            TraceAuth.Log(TAG, "startBroadcastReciever", "doFinishRunnable not null, so never called and not cleaned up");
        }
        // Stored before anything else so a notification handled during setup can already finish
        // with it.
        doFinishRunnable = doFinishRunnableParm;

        TraceAuth.Log(TAG, "startBroadcastReciever", "creating BroadcastReceiver()...");

        // Resetting before registering keeps the previous run's finished flags and tokens from
        // ending this run at once.
        resetForBroadcastReceiver();

        // The receiver object is created once and reused by later starts; only its registration
        // changes.
        if(receiver != null)
        {
            TraceAuth.Log(TAG, "startBroadcastReciever", "already created and ", receiverRegistered ? "" : "NOT", " registered");
        }
        else
        {
            receiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Runs for every registered action: the local disconnect broadcast and the six
                    // Nimble identity actions.
                    Bundle extras = intent.getExtras();
                    INimbleIdentityAuthenticator authenticator;
                    String authId;

                    String action = intent.getAction();

                    traceAuthReceiverExtras(TAG, "startBroadcastReciever", action, extras);

                    // Restarted per broadcast, so broadcastReceiverLastTime gives seconds since
                    // the last one.
                    broadcastReceiverTimer.start();

                    // reset for next notification
                    if(action.equals(NETWORK_DISCONNECTED))
                    {
                        // Only a disconnect broadcast sent by updateNetworkConnectedState has this
                        // flag set; clearing it and nulling the finish action make sure the action
                        // runs once.
                        if(disconnectedSent)
                        {
                            setDisconnectedSent(false);
                            Runnable finishRunnable = NimbleAuthenticationHelper.doFinishRunnable;
                            NimbleAuthenticationHelper.doFinishRunnable = null;
                            if(finishRunnable != null)
                            {
                                finishRunnable.run();
                            }
                        }
                    }
                    else
                    {
                        // A missing status counts as no error below.
                        String status = (extras != null ? extras.getString(NIMBLE_NOTIFICATION_KEY_STATUS) : null);

                        INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();

                        com.ea.nimble.Error serverError = null;
                        // Reading the serialized error can throw; the exception is logged and the
                        // notification is still handled.
                        try
                        {
                            Serializable errorObject = (extras != null ? extras.getSerializable(NIMBLE_NOTIFICATION_KEY_ERROR_OBJECT) : null);

                            if((errorObject != null) && (errorObject instanceof com.ea.nimble.Error))
                            {
                                // Only logged here; failure handling relies on the status string.
                                serverError = (com.ea.nimble.Error)errorObject;
                                TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  notification ERROR '", serverError.getMessage(), "'");
                            }
                        }
                        catch(Exception e)
                        {
                            TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  exception during error get, stacktrace...");
                            TraceAuth.logException(TAG, "startBroadcastReciever", e);
                            e.printStackTrace();
                        }

                        // Only a status equal to "error", ignoring case, marks the notification as
                        // failed.
                        boolean statusError = (status == null) ? false : status.equalsIgnoreCase("error");

                        // The first notification after a start refreshes both authenticators in
                        // full, and the run may finish right here.
                        if(firstNotification)
                        {
                            if(updateAuthenticatorsStatuses())
                            {
                                areWeDone();
                            }
                            firstNotification = false;
                        }

                        // Notifications may carry no authenticator id; the authId-based steps
                        // below are then skipped.
                        authId = (extras != null ? extras.getString("authenticatorId") : null);

                        if(extras != null)
                        {
                            // Runs whenever extras exist, even with a null authId, which counts as
                            // "<null>".
                            updateAuthId(authId);
                        }

                        authenticator = null;
                        if(authId != null)
                        {
                            // Looked up once and reused by the action handlers below.
                            authenticator = nimbleIdentity.getAuthenticatorById(authId);
                            if(authenticator != null && !statusError)
                            {
                                // For any action with an authId, a logged-in authenticator gets
                                // its missing code or token requested before the per-action
                                // handling; the outstanding markers stop duplicate requests.
                                if(isNimbleIdentityReady())
                                {
                                    INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState authState = authenticator.getState();
                                    updateNimbleIdentityAuthenticatorState(authId, authState);
                                    if(authState == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS)
                                    {
                                        // tryToFinishRunnable is queued so the request callback
                                        // checks for completion once the value arrives.
                                        requestWhatIsNeeded(TAG, "startBroadcastReciever", tryToFinishRunnable);
                                    }
                                }
                            }
                        }

                        if(action == null)
                        {
                            TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  null action??");
                        }
                        else if(action.equalsIgnoreCase("nimble.notification.identity.update"))
                        {
                            // Only the identity state is refreshed; auto refresh is switched on
                            // when it becomes READY.
                            updateNimbleIdentityState(nimbleIdentity.getState());
                        }
                        else if(action.equalsIgnoreCase("nimble.notification.identity.main.authenticator.change"))
                        {
                            // Updates the main authenticator from the identity source in the
                            // extras.
                            handleMainAuthenticatorChange(extras);
                        }
                        else if(action.equalsIgnoreCase("nimble.notification.identity.authentication.update"))
                        {
                            // if we don't have one, then request one
                            if(!statusError)
                            {
                                if(authenticator != null)
                                {
                                    // Unlike the generic step above, this does not require the
                                    // identity to be READY.
                                    INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState authState = authenticator.getState();
                                    updateNimbleIdentityAuthenticatorState(authId, authState);
                                    if(authState == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS)
                                    {
                                        // A second call in the same notification starts no
                                        // duplicate request while the first is outstanding.
                                        requestWhatIsNeeded(TAG, "startBroadcastReciever", tryToFinishRunnable);
                                    }
                                }
                                else
                                {
                                    TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  NIMBLE_NOTIFICATION_IDENTITY_AUTHENTICATION_UPDATE with no valid authenticator? (authId = ", authId, ")");
                                }
                            }

                            // we got an error from the notification
                            else
                            {
                                String errorString = null;

                                if(authId != null)
                                {
                                    if(authId.equalsIgnoreCase("anonymous"))
                                    {
                                        errorString = "Error from anonymous during origin login.";
                                    }
                                    else if(authId.equalsIgnoreCase("origin"))
                                    {
                                        errorString = "Error from origin during origin login.";
                                    }
                                    else
                                    {
                                    }
                                }
                                else // authId null
                                {
                                    errorString = "Error from null authenticator during origin login.";
                                }

                            }   // statusError
                        }
                        else if(action.equalsIgnoreCase("nimble.notification.identity.authenticator.persona.info.update"))
                        {
                            // Finishing needs a display name and a user id; if the persona step
                            // gives no display name, the other two updates are not run.
                            if(!statusError && authenticator != null)
                            {

                                // a display name alone is not enough, we also need a nucleus id from user info or pid info
                                if(updateFromPersonas(authenticator) &&
                                        (updateFromUserInfo(authenticator) || updateFromPidInfo(authenticator)))
                                {
                                    // Example: display name cached and user info gives a nucleus
                                    // id, so completion is checked without waiting for more
                                    // notifications.
                                    TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  ", authId, " persona arrived, tryToFinish...");

                                    // it is possible that we get all info back in the notifications, so test it here
                                    areWeDone();
                                }
                            }
                        }
                        else if(action.equalsIgnoreCase("nimble.notification.identity.authenticator.user.info.update"))
                        {
                            if(!statusError && authenticator != null)
                            {
                                // Same rule as the persona case with user info checked first; pid
                                // info runs only when persona gives no display name.
                                if(updateFromUserInfo(authenticator) &&
                                        (updateFromPersonas(authenticator) || updateFromPidInfo(authenticator)))
                                {
                                    TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  ", authId, " user info arrived, tryToFinish...");

                                    // it is possible that we get all info back in the notifications, so test it here
                                    areWeDone();
                                }
                            }

                        }
                        else if(action.equalsIgnoreCase("nimble.notification.identity.authenticator.pid.info.update"))
                        {
                            if(!statusError && authenticator != null)
                            {
                                // Same rule with pid info first; user info runs only when persona
                                // gives no display name.
                                if(updateFromPidInfo(authenticator) &&
                                        (updateFromPersonas(authenticator) || updateFromUserInfo(authenticator)))
                                {
                                    TraceAuth.Log(TAG, "startBroadcastReciever", "BroadcastReceiver():  ", authId, " pid info arrived, tryToFinish...");

                                    // it is possible that we get all info back in the notifications, so test it here
                                    areWeDone();
                                }
                            }
                        }

                    }   // non-disconnected action

                }   // onReceive()
            };  // receiver
            TraceAuth.Log(TAG, "startBroadcastReciever", "...BroadcastReceiver()created.");

        }   // receiver==null

        // Restarted so broadcastReceiverLastTime counts from this start when no broadcast has come
        // yet.
        broadcastReceiverTimer.start();

        // Does nothing when already registered, so restarting keeps one registration.
        registerReceiver();

        // Checked once right away for the case where everything is already in place before any
        // notification arrives.
        if(updateAuthenticatorsStatuses())
        {
            areWeDone();
        }

    } // startBroadcastReciever()


    public static void stopBroadcastReceiver()
    {
        // Cleared first so a callback that comes after stopping cannot run the caller's action.
        doFinishRunnable = null;

        if(receiver != null)
        {
            // unregisterReceiver itself skips the work when not registered.
            unregisterReceiver();
        }

    } // stopBroadcastReceiver()


    public static double broadcastReceiverLastTime()
    {
        // Seconds since the last broadcast or the last receiver start, whichever came later.
        return broadcastReceiverTimer.getElapsedTime(Stopwatch.Units.SECONDS);
    }


    private static boolean areWeDone()
    {
        // Returns true when an authenticator is finished, and in that case unregisters the
        // receiver unless it already was finished before this call; callers ignore the value.
        boolean result = true;
        // check the finished flag first, saves locking and unlocking the tryToFinishMutex
        if(isAlreadyFinished() != null)
        {
            TraceAuth.Log(TAG, "areWeDone", "we are done.");
        }
        else
        {
            TraceAuth.Log(TAG, "areWeDone", "calling tryToFinish()...");
            // May run the caller's finish action and may start another request.
            tryToFinish();
            TraceAuth.Log(TAG, "areWeDone", "...returned from tryToFinish()");
            TraceAuth.Log(TAG, "areWeDone", "calling isAlreadyFinished()...");
            if(isAlreadyFinished() == null)
            {
                TraceAuth.Log(TAG, "areWeDone", "...returned from isAlreadyFinished() with null");
                result = false;
            }

            // else do the isAlreadyFinished() return
            else
            {
                TraceAuth.Log(TAG, "areWeDone", "...returned from isAlreadyFinished() with non-null");
                // The finish action has already run inside tryToFinish; unregistering stops
                // further notifications for this run.
                unregisterReceiver();
            }
        }

        return result;
    }


    /**
     * tryToFinish()
     * <p>
     * checks on the completion state of everything and finishes when it is done
     * The reason it is necessary is that there are several concurrent calls to getAuthCodes and accessTokens, multiple time
     * and it is hard to manage which ones to wait for, so wait for all of the flags in interlock
     */

    // alternative entry from inside the callbacks

    private static Runnable tryToFinishRunnable = new Runnable()
    {
        // Passed as the queued action of code and token requests, so a request callback can finish
        // the run.
        @Override
        public void run()
        {
            tryToFinish();
        }
    };


    /**
     * The semaphore lets one thread at a time test for completion and run the finish action, so
     * two threads can't both run it.
     */
    private static void tryToFinish()
    {
        // protect against asynchronous calls and calls until we are done
        try
        {
            // A failed acquire is only logged, and the method still goes on.
            tryToFinishMutex.acquire();
        }
        catch(Exception e)
        {
            TraceAuth.logException(TAG, "tryToFinish", e);
        }
        TraceAuth.Log(TAG, "tryToFinish");
        boolean callRunnable = false;
        String authFinished = null;

        // isFinished may set a finished flag here, so the check and the action run under the same
        // permit.
        if((authFinished = isFinished()) != null)
        {
            // only call a non-null callback (to prevent re-call) and make null after call
            if(doFinishRunnable != null)
            {
                callRunnable = true;
            }
        }

        // Copied and then nulled before running, so a nested or later call finds nothing to run.
        Runnable finishRunnable = doFinishRunnable;
        if(callRunnable && finishRunnable != null)
        {
            doFinishRunnable = null;
            finishRunnable.run();
        }

        TraceAuth.Log(TAG, "tryToFinish", "exitting tryToFinish()...");
        // Released before requesting more, because a request callback may run tryToFinish again on
        // this thread and the semaphore is not reentrant.
        tryToFinishMutex.release();

        // if not finished, request whatever is still missing
        if(authFinished == null)
        {
            // Not finished yet, so the missing code or token is requested with this same runnable
            // queued, which repeats the check when it arrives.
            requestWhatIsNeeded(TAG, "tryToFinish", tryToFinishRunnable);
        }

    } // tryToFinish()


    ///////////////////////////////////////////////////////////////
    //
    // Broadcast Receiver State Infrastructure
    //
    //////////////////////////////


    public static void traceAuthAuthenticators(String tag, String methodTag, String label)
    {
        // Logs the label and then the full cache of each authenticator, origin first.
        TraceAuth.Log(tag, methodTag, label);
        authCacheMap.getAuthCache("origin").traceAuthLog(tag, methodTag);
        authCacheMap.getAuthCache("anonymous").traceAuthLog(tag, methodTag);
    }


    public static void traceAuthReceiverExtras(String tag, String methodTag, String action, Bundle extras)
    {
    } // traceAuthReceiverExtras()


    private static void registerReceiver()
    {
        // Registers only when not yet registered and a receiver exists, so repeated starts add no
        // duplicate registrations.
        if((!receiverRegistered) && (receiver != null))
        {
            try
            {
                // One receiver serves all seven actions; onReceive tells them apart by action
                // name.
                Utility.registerReceiver(NETWORK_DISCONNECTED, receiver);
                Utility.registerReceiver("nimble.notification.identity.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.main.authenticator.change", receiver);
                Utility.registerReceiver("nimble.notification.identity.authentication.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.authenticator.persona.info.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.authenticator.user.info.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.authenticator.pid.info.update", receiver);
                // Set only after all seven registrations succeed; if one throws, the flag stays
                // false and a later call tries again.
                receiverRegistered = true;

                TraceAuth.Log(TAG, "registerReceiver", "registered");

            }
            catch(Exception e)
            {
                TraceAuth.logException(TAG, "registerReceiver", e);
                e.printStackTrace();
            }
        }   // registerReceiver

    } // registerReceiver()


    private static void unregisterReceiver()
    {
        TraceAuth.Log(TAG, "unregisterReceiver");
        // Does nothing when not registered, so it is safe after areWeDone already unregistered.
        if(receiverRegistered)
        {
            TraceAuth.Log(TAG, "unregisterReceiver", "receiverRegistered");
            if(receiver != null)
            {
                TraceAuth.Log(TAG, "unregisterReceiver", "receiver non-null");
                try
                {
                    // One call removes the receiver from every action it was registered for.
                    Utility.unregisterReceiver(receiver);
                    TraceAuth.Log(TAG, "unregisterReceiver", "unregistered");
                }
                catch(Exception e)
                {
                    TraceAuth.logException(TAG, "unregisterReceiver", e);
                    e.printStackTrace();
                }
            }
            // Cleared even when unregistering threw, so the next start registers afresh.
            receiverRegistered = false;
        }   // unregisterReceiver

    } // unregisterReceiver()

}
