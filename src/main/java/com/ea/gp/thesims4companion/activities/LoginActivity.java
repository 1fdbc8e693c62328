/*
 * Signs the user in through the "origin" authenticator of the Nimble identity component, using
 * either typed credentials or an OAuth code passed back from registration. The connect button
 * calls login, which checks the input and the network and then calls loginOrigin; loginOrigin
 * shows a spinner and starts the authenticator login. Results arrive later as Nimble broadcasts,
 * handled by the receiver built in onCreate. That receiver passes states, personas, user info and
 * pid info to NimbleAuthenticationHelper, and calls tryToFinish when enough may have arrived.
 * tryToFinish runs on the UI thread under finishMutex: it either stores the user, loads saved,
 * liked and reported items and closes the screen, or asks the helper for whatever is still
 * missing. The receiver is registered in onResume and unregistered in onPause and onDestroy, while
 * isWorking marks a login in progress for the back and skip handlers.
 */
package com.ea.gp.thesims4companion.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.IRegistrationCodeReceiver;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.AdvancedFiltersData;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;
import com.ea.nimble.Utility;
import com.ea.nimble.identity.INimbleIdentity;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.NimbleIdentity;
import com.ea.nimble.identity.NimbleIdentityLoginParams;
import com.ea.nimble.tracking.Tracking;

import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * As an IRegistrationCodeReceiver it gets the outcome of registration in onRegistrationCompleted,
 * which reuses loginOrigin with the returned OAuth code instead of the typed credentials.
 */
public class LoginActivity extends NimbleActivity implements IRegistrationCodeReceiver {
    private static final String TAG = "LoginActivity";

    private EditText loginUser;
    private EditText loginPwd;
    private TextView loginForgotTV;
    private Button loginConnectBT;
    private TypefaceableTextView loginDisclaimer;

    private TextView loginRegister;
    private ImageView loginImage;
    private ImageView loginSkip;

    /**
     * Built once in onCreate; registerReceiver does nothing while this is still null.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Guards against registering the receiver twice on repeated resumes and against unregistering
     * it when it is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Single-permit semaphore held by each tryToFinish pass around the check-and-finish section,
     * so two queued passes do not both store the user, log out or finish.
     */
    private Semaphore finishMutex = new Semaphore(1);
    /**
     * Set true when a login starts and reset only when the login callback reports an error; while
     * true, back is ignored and skip logs out instead of just leaving.
     */
    private boolean isWorking = false;

    /**
     * Handed to NimbleAuthenticationHelper requests so the helper can come back into tryToFinish
     * once an auth code or missing data arrives.
     */
    protected Runnable tryToFinishRunnable = new Runnable() {
        @Override
        public void run() {
            tryToFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every lifecycle step of this screen is reported to ActivityLifecycleManager under the
        // LOGIN id.
        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.LOGIN);

        ImmersiveModeHelper.immerse(this);
        setContentView(R.layout.activity_login);
        // We get the ImageView from the layout XML
        loginImage = (ImageView)findViewById(R.id.login_logo);
        // Picks the logo by device language; see getLoginImage for the fallback.
        loginImage.setImageDrawable(getLoginImage());

        // Tracking runs only when the app-wide flag is on; any failure is logged by message and
        // swallowed so the screen still opens.
        if( TSMGApp.APP_IS_TRACKING ){
            try {
                Tracking.getComponent().setEnable(true);
                trackPreviousScreen();
                trackCurrentScreen();
            } catch (Exception e){
                if (e.getMessage() != null){
                    android.util.Log.e(TAG, e.getMessage());
                }
            }
        }

        loginUser = (EditText) findViewById(R.id.loginUserET);
        loginPwd = (EditText) findViewById(R.id.loginPwdET);
        // When 'enter' is clicked on the loginPwd box just do the correct action (login)
        loginPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Acts only on key events whose code is ENTER; an editor action delivered with a
                // null event is ignored. Returning false leaves the default handling to the
                // system.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The button is disabled while the spinner shows, so pressing ENTER during a
                    // login attempt does not start a second one. loginConnectBT is assigned a few
                    // lines below, which is in time because this listener only runs after
                    // onCreate.
                    if(loginConnectBT.isEnabled()) {
                        loginConnectBT.performClick();
                    }
                }

                return false;
            }
        });
        // Register as clicklistener on the 'forgot password' textfield
        loginForgotTV = (TextView) findViewById(R.id.loginForgotTV);
        loginForgotTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        // Register as clicklistener on the connect button
        loginConnectBT = (Button) findViewById(R.id.loginConnectBT);
        loginConnectBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before login runs, so it is recorded even when the input
                // check fails.
                if( TSMGApp.APP_IS_TRACKING ){
                    trackLoginClick();
                }
                login();
            }
        });
        // Register as clicklistener on the 'create account' textfield
        loginRegister = (TextView) findViewById(R.id.loginRegister);
        loginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( TSMGApp.APP_IS_TRACKING ){
                    trackRegisterClick();
                }
                signUp();
            }
        });
        // Register as clicklistener on the 'skip' imageview
        loginSkip = (ImageView) findViewById(R.id.cancel);
        loginSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipLogin();
            }
        });

        TraceAuth.Log(TAG, "onCreate", "creating BroadcastReceiver()...");
        // Resets the helper's receiver-related state before the new receiver is created.
        NimbleAuthenticationHelper.resetForBroadcastReceiver();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String action = intent.getAction();
                NimbleAuthenticationHelper.traceAuthReceiverExtras(TAG, "onCreate", action, extras);
                // Without extras, status, the error object and auth_id all stay null.
                String status = extras != null ? extras.getString("status") : null;
                INimbleIdentity nii_component = NimbleIdentity.getComponent();
                com.ea.nimble.Error cb_error = null;

                try {
                    // Reading the error object is guarded; a failure is logged and handled as if
                    // no error object was sent.
                    Object obj = extras != null ? extras.getSerializable("error_object") : null;
                    if (obj != null && obj instanceof com.ea.nimble.Error) {
                        cb_error = (com.ea.nimble.Error) obj;
                        TraceAuth.Log(TAG, "onCreate",
                                "BroadcastReceiver():  notification ERROR '", cb_error.getMessage(), "'");
                    }
                } catch (Exception e) {
                    TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  exception during error get, stacktrace...");
                    TraceAuth.logException(TAG, "onCreate", e);
                    e.printStackTrace();
                }

                // an error object without a status still counts as an error
                boolean got_error = (cb_error == null && status == null) ? false
                        : (status == null || status.equalsIgnoreCase("error"));

                // attempt was made so some auth stuff is ready
                // this first time is to do things that you might
                // get without a notification later
                if (NimbleAuthenticationHelper.firstNotification == true) {
                    if (NimbleAuthenticationHelper.updateAuthenticatorsStatuses() == true) {
                        tryToFinish();
                    }

                    NimbleAuthenticationHelper.firstNotification = false;
                }

                String auth_id = extras != null ? extras.getString("authenticatorId") : null;

                // updateAuthId runs whenever extras exist, even if the "authenticatorId" key is
                // missing and auth_id is null.
                if (extras != null)
                    NimbleAuthenticationHelper.updateAuthId(auth_id);

                INimbleIdentityAuthenticator authenticator = null;

                // see if we can get an authenticator
                if (auth_id != null) {
                    // authenticator stays null when auth_id is null or unknown, and each branch
                    // below that uses it checks for null first.
                    authenticator = nii_component.getAuthenticatorById(auth_id);

                    // An auth code is requested here only with no error, a known authenticator, no
                    // auth code stored for this id in the helper, and the helper's
                    // authCodeRequested still null.
                    if (got_error == false && authenticator != null &&
                            NimbleAuthenticationHelper.getAuthCode(auth_id) == null && NimbleAuthenticationHelper.authCodeRequested == null) {
                        if (NimbleAuthenticationHelper.isNimbleIdentityReady()) {
                            INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState state = authenticator.getState();

                            NimbleAuthenticationHelper.updateNimbleIdentityAuthenticatorState(auth_id, state);

                            // Only a SUCCESS state leads on; "origin" requests an auth code
                            // without requesting now, "anonymous" is only logged, and any other id
                            // does nothing.
                            if (state == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS) {
                                // request an auth code for the origin login
                                if (auth_id.equalsIgnoreCase("origin")) {
                                    TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  calling requestOriginAuthCode()...");
                                    NimbleAuthenticationHelper.requestAnAuthCode(
                                            authenticator,
                                            tryToFinishRunnable,
                                            NimbleAuthenticationHelper.RequestNow.NO);
                                    TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  ...completed requestOriginAuthCode()");
                                } else if (auth_id.equalsIgnoreCase("anonymous")) {
                                    TraceAuth.Log(TAG, "onCreate",
                                            "BroadcastReceiver(): will not request an authCode from anonymous for origin login ui");
                                }
                            }
                        }
                    }
                }

                // Dispatches on the six actions registered in registerReceiver; any other action
                // gets only the processing above.
                if (action == null) {
                    TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  null action??");
                } else if (action.equalsIgnoreCase("nimble.notification.identity.update")) {
                    NimbleAuthenticationHelper.updateNimbleIdentityState(nii_component.getState());
                } else if (action.equalsIgnoreCase("nimble.notification.identity.main.authenticator.change")) {
                    NimbleAuthenticationHelper.handleMainAuthenticatorChange(extras);
                } else if (action.equalsIgnoreCase("nimble.notification.identity.authentication.update")) {
                    // Unlike the check earlier in this method, this path records the state and
                    // requests an auth code for any authenticator id on SUCCESS, with no check for
                    // an existing code or pending request.
                    if (got_error == false && authenticator != null) {
                        INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState state = authenticator.getState();

                        NimbleAuthenticationHelper.updateNimbleIdentityAuthenticatorState(auth_id, state);

                        if (state == INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS) {
                            TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  calling requestAnAuthCode()...");
                            NimbleAuthenticationHelper.requestAnAuthCode(
                                    authenticator,
                                    tryToFinishRunnable,
                                    NimbleAuthenticationHelper.RequestNow.NO);
                        }
                    } else {
                        if (got_error == true) {
                            String error_string = null;

                            if (auth_id != null) {
                                if (auth_id.equalsIgnoreCase("anonymous")) {
                                    error_string = "Error from anonymous during origin login.";
                                } else if (auth_id.equalsIgnoreCase("origin")) {
                                    error_string = "Error from origin during origin login.";
                                }
                            }
                            else
                                error_string = "Error from null authenticator during origin login.";
                        } else {
                            // Reached when there is no error but the id is null or names no known
                            // authenticator.
                            TraceAuth.Log(TAG, "onCreate",
                                    "BroadcastReceiver():  NIMBLE_NOTIFICATION_IDENTITY_AUTHENTICATION_UPDATE with no valid authenticator? (authId = ", auth_id, ")");
                        }
                    }
                } else if (action.equalsIgnoreCase("nimble.notification.identity.authenticator.persona.info.update")) {
                    // Each of the three info handlers first updates its own kind of data and, if
                    // that succeeds, checks that at least one of the other two kinds is also
                    // available before trying to finish. With || the third update is skipped when
                    // the second returns true, e.g. personas arrive after user info:
                    // updateFromPersonas true, updateFromUserInfo true, updateFromPidInfo not
                    // called, tryToFinish runs.
                    if( got_error == false && authenticator != null ) {
                        if( NimbleAuthenticationHelper.updateFromPersonas(authenticator) == true ) {
                            if( NimbleAuthenticationHelper.updateFromUserInfo(authenticator) == true
                                    || NimbleAuthenticationHelper.updateFromPidInfo(authenticator) == true) {
                                TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  ", auth_id, " persona arrived, tryToFinish...");
                                // this will check to see if everything is ready
                                tryToFinish();
                            }
                        }
                    }
                } else if (action.equalsIgnoreCase("nimble.notification.identity.authenticator.user.info.update")) {
                    // Same pattern as the persona case, with user info updated first.
                    if( got_error == false && authenticator != null ) {
                        if( NimbleAuthenticationHelper.updateFromUserInfo(authenticator) == true ) {
                            if( NimbleAuthenticationHelper.updateFromPersonas(authenticator) == true
                                    || NimbleAuthenticationHelper.updateFromPidInfo(authenticator) == true) {
                                TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  ", auth_id, " user info arrived, tryToFinish...");
                                // this will check to see if everything is ready
                                tryToFinish();
                            }
                        }
                    }
                }
                else if (action.equalsIgnoreCase("nimble.notification.identity.authenticator.pid.info.update")) {
                    // Same pattern again, with pid info updated first.
                    if( got_error == false && authenticator != null ) {
                        if( NimbleAuthenticationHelper.updateFromPidInfo(authenticator) == true ) {
                            if( NimbleAuthenticationHelper.updateFromPersonas(authenticator) == true
                                    || NimbleAuthenticationHelper.updateFromUserInfo(authenticator) == true ) {
                                TraceAuth.Log(TAG, "onCreate", "BroadcastReceiver():  ", auth_id, " pid info arrived, tryToFinish...");
                                // this will check to see if everything is ready
                                tryToFinish();
                            }
                        }
                    }
                }
            }
        };
        TraceAuth.Log(TAG, "onCreate", "...BroadcastReceiver()created.");

        // Shown or hidden in onResume depending on whether this is the first login.
        loginDisclaimer = (TypefaceableTextView) findViewById(R.id.login_disclaimer);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.LOGIN);
    }

    /**
     * Registers the single receiver for all six Nimble actions; if one registration throws, the
     * flag stays false and the next resume tries again.
     */
    private void registerReceiver() {

        if (receiverRegistered == false && receiver != null) {
            try {
                Utility.registerReceiver("nimble.notification.identity.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.main.authenticator.change", receiver);
                Utility.registerReceiver("nimble.notification.identity.authentication.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.authenticator.persona.info.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.authenticator.user.info.update", receiver);
                Utility.registerReceiver("nimble.notification.identity.authenticator.pid.info.update", receiver);

                // Set only after all six registrations succeed.
                receiverRegistered = true;
                // attempt was made so some auth stuff is ready
                if (NimbleAuthenticationHelper.updateAuthenticatorsStatuses() == true) {
                    tryToFinish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One unregister call removes the receiver from every action it was registered for.
     */
    private void unregisterReceiver() {

        // see if we need to unregister the receiver
        if( receiverRegistered == true ) {
            if (receiver != null) {
                try {
                    Utility.unregisterReceiver(receiver);
                    TraceAuth.Log(TAG, "unregisterReceiver", "BroadcastReceiver():  unregistered");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cleared even when unregistering throws, so later calls do not try again.
            receiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed while a login is in progress; the skip button is the way to cancel it.
        if(isWorking)
        {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Finish the activity once the origin login has completed, or request what is still needed
     */
    private void tryToFinish() {
        // Callers include the broadcast receiver and helper callbacks, so the work is moved onto
        // the UI thread; runOnUiThread runs it at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    finishMutex.acquire();
                } catch (Exception e) {
                }

                // The helper returns the id of a finished authenticator or null. Only "origin"
                // leads to finishing; any other non-null id does nothing here and also skips
                // requestWhatIsNeeded below.
                String auth_id_finished = NimbleAuthenticationHelper.isFinished();

                if (auth_id_finished != null && auth_id_finished.equalsIgnoreCase("origin")) {
                    TraceAuth.Log(TAG, "tryToFinish", auth_id_finished, " finished...");

                    // Set the logged in user to save it in the user controller
                    TSMGApp.userController.setLoggedUser(NimbleAuthenticationHelper.getUser(auth_id_finished));

                    // The flag is cleared before the immediate request and set again only when
                    // every saved, liked and reported list arrived.
                    nimbleHelper.everyThingArrived = false;
                    boolean everything_arrived = NimbleAuthenticationHelper.requestSavedLikedReportedItems(NimbleAuthenticationHelper.RequestNow.YES);

                    // On success the progress UI is restored, first-login state is updated in
                    // storage, advanced filters start from a fresh AdvancedFiltersData and the
                    // screen closes.
                    if (everything_arrived == true) {
                        nimbleHelper.everyThingArrived = true;
                        hideProgress();

                        TSMGApp.storage.setFirstLogin();
                        TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());
                        LoginActivity.this.finish();
                    } else {
                        // On failure the user sees the no-connection toast, is logged out and the
                        // screen closes, so a half-loaded session is not kept.
                        TraceAuth.Log(TAG, "tryToFinish", "too many attempts getting saved and liked items");

                        runOnUiThread(new PostToastAndFinish(getString(R.string.no_connection)));

                        TraceAuth.Log(TAG, "tryToFinish", "logout...");
                        nimbleHelper.logout();

                        LoginActivity.this.finish();
                    }
                }

                // Released before asking for missing data: if the helper runs tryToFinishRunnable
                // right away, the nested pass runs at once on this UI thread and would block on
                // acquire if the permit were still held.
                finishMutex.release();

                // Only when no authenticator has finished does the helper get asked to request
                // what is still missing, with tryToFinishRunnable as its way back here.
                if (auth_id_finished == null) {
                    NimbleAuthenticationHelper.requestWhatIsNeeded(TAG, "tryToFinish", tryToFinishRunnable);
                }
            }
        });
    }

    /**
     * Bundles the toast, restoring the progress UI and finishing into one runnable so all three
     * run together on the UI thread.
     */
    private class PostToastAndFinish implements Runnable {
        String msg;

        public PostToastAndFinish(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            Toast2.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
            hideProgress();
            LoginActivity.this.finish();
        }
    }

    /**
     * Wraps showProgressLogic in runOnUiThread because loginOrigin can also be reached from
     * onRegistrationCompleted.
     */
    private void showProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressLogic();
            }
        });
    }

    /**
     * Hides the keyboard, puts a spinning drawable on the connect button and locks every input
     * until hideProgress undoes it.
     */
    private void showProgressLogic() {

        TSMGApp.screenManager.hideSoftKeyboard(this);

        AnimationDrawable progress = (AnimationDrawable) getResources().getDrawable(R.drawable.sims_spinning_progress);
        // setCompoundDrawables draws with the drawable's own bounds, so without this 60 by 60 box
        // the spinner would have no size.
        progress.setBounds(0, 0, 60, 60);
        loginConnectBT.setCompoundDrawables(null, null, progress, null);
        // The left padding matches the spinner's 60-pixel width on the right, balancing the
        // button's content.
        loginConnectBT.setPadding(60, 0, 0, 0);

        loginConnectBT.setEnabled(false);

        loginForgotTV.setClickable(false);
        loginRegister.setClickable(false);

        loginUser.setEnabled(false);
        loginPwd.setEnabled(false);

        // The animation is started only after the drawable is attached to the button.
        progress.start();
    }

    /**
     * Reverses each change of showProgressLogic on the UI thread; it does not touch isWorking.
     */
    private void hideProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginConnectBT.setCompoundDrawables(null, null, null, null);
                loginConnectBT.setPadding(0,0,0,0);
                loginConnectBT.setEnabled(true);
                loginForgotTV.setClickable(true);
                loginRegister.setClickable(true);
                loginUser.setEnabled(true);
                loginPwd.setEnabled(true);
            }
        });
    }

    /**
     * Callback on the Login button
     */
    private void login() {
        TraceAuth.Log(TAG, "login");

        // Check if both fields are non-empty
        if (loginUser.getText().length() > 0 && loginPwd.getText().length() > 0) {
            // If the network is not available, show a toast
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                TraceAuth.Log(TAG, "login", "no network");
                // No network leaves isWorking false, so back and skip keep behaving as when idle.
                showToast(getString(R.string.no_connection), "");
            } else {
                TraceAuth.Log(TAG, "login", "loginOrigin(null)...");
                isWorking = true;
                loginOrigin(null/*auth_code*/);
            }
        } else {
            // Empty fields get the same incorrect-credentials message as a rejected login.
            showToast(getString(R.string.your_originid_or_password_is_incorrect), "");
        }
    }

    /**
     * With a null or empty auth_code the typed credentials are used. The outcome arrives later
     * through the login callback, the broadcasts and tryToFinishRunnable, never as a return value.
     */
    private void loginOrigin(String auth_code) {
        showProgress();

        // Both fields are trimmed, the password included, so leading and trailing spaces are never
        // sent.
        String user = loginUser.getText().toString().trim();
        String pw = loginPwd.getText().toString().trim();
        NimbleIdentityLoginParams iParams = null;
        INimbleIdentity nii_component = NimbleIdentity.getComponent();

        String auth_id = "origin";

        // If "origin" is already logged in, no new login is made and only an auth code is
        // requested; the given auth_code and the fields are then not used.
        if( NimbleAuthenticationHelper.authenticatorLoggedIn(auth_id) == true ) {
            INimbleIdentityAuthenticator original_authenticator = NimbleAuthenticationHelper.getCurrentAuthenticator(auth_id);

            // already logged in, just request an auth code
            NimbleAuthenticationHelper.requestAnAuthCode(
                    original_authenticator,
                    tryToFinishRunnable,
                    NimbleAuthenticationHelper.RequestNow.NO);
        }
        else {
            // A non-empty code selects the OAuth code login used after registration; anything else
            // falls back to the credentials.
            if( auth_code != null && auth_code.length() > 0 ) {
                TraceAuth.Log(TAG, "loginOrigin", "logging in with auth code");
                iParams = new NimbleIdentityLoginParams.OriginOAuthCodeLoginParams(auth_code);
            }
            else {
                TraceAuth.Log(TAG, "loginOrigin", "logging in ", user);
                iParams = new NimbleIdentityLoginParams.OriginCredentialsLoginParams(user, pw);
            }

            NimbleAuthenticationHelper.clearAnonymous();

            TraceAuth.Log(TAG, "loginOrigin", auth_id, " login()...");

            // The callback handles only failure: an error shows the incorrect-credentials toast,
            // which also hides the spinner, and clears isWorking. Success is just logged, and the
            // rest comes through the broadcasts.
            nii_component.getAuthenticatorById(auth_id).login(iParams, new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
                    TraceAuth.Log(TAG, "loginOrigin", "in login callback...");

                    if (error != null) {
                        showToast(getString(R.string.your_originid_or_password_is_incorrect), "");
                        isWorking = false;
                    } else {
                        TraceAuth.Log(TAG, "loginOrigin", authenticator.getAuthenticatorId(), " logged in");
                    }
                }
            });

            TraceAuth.Log(TAG, "loginOrigin", auth_id, " ...login() called");
        }
    }

    /**
     * Always restores the progress UI first. The detail line is added only when msg is non-empty,
     * e.g. ("No connection", "") gives "No connection" and ("A", "B") gives "A\nB"; msg must not
     * be null because isEmpty is called on it. Each caller here passes "".
     */
    private void showToast(final String title, final String msg) {
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String toastMsg;
                if (!msg.isEmpty()) {
                    toastMsg = title + "\n" + msg;
                } else {
                    toastMsg = title;
                }

                Toast2.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Activity's resumed
     */
    @Override
    public void onResume() {
        super.onResume();

        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.LOGIN, this,
                ActivityLifecycleManager.GetAuthorization.NO);
        // This is the auto-login screen too: once it shows, a later check may ask for it again.
        NimbleAuthenticationHelper.waitingForAutoLoginActivityResume = false;

        // The disclaimer is visible only while storage reports a first login, which a successful
        // tryToFinish updates.
        if (TSMGApp.storage.isFirstLogin()) {
            loginDisclaimer.setVisibility(View.VISIBLE);
        } else {
            loginDisclaimer.setVisibility(View.GONE);
        }

        // Starts the self-reposting full-screen loop, which onPause stops.
        immerseHandler.post(immerseRunnable);

        // Before registering, any login that finished while this screen was away is picked up and
        // may close it at once.
        if (NimbleIdentity.getComponent() != null) {
            if (NimbleAuthenticationHelper.updateAuthenticatorsStatuses()) {
                tryToFinish();
            }
        }

        // Registered after the status check, so broadcasts from here on are handled by the
        // receiver.
        registerReceiver();

        // If the network is not available here, show an alert and end the activity
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // on yes click listener
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                }
            };

            TSMGApp.dialogManager.showNonCancelableAlert(this, "", getString(R.string.no_connection), getString(R.string.yes), dialogClickListener);
        }
    }

    /**
     * Activity paused
     */
    @Override
    public void onPause() {
        super.onPause();

        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.LOGIN);

        // Broadcasts are not handled while paused; the status check in onResume covers what was
        // missed.
        unregisterReceiver();

        // Without this the loop would keep posting itself every 2 seconds after the screen is
        // paused.
        if (immerseHandler != null) {
            immerseHandler.removeCallbacks(immerseRunnable);
        }
    }

    /**
     * This is a runnable that keeps us in full-screen mode.
     */
    private Handler immerseHandler = new Handler();

    /**
     * Reposts itself every 2000 ms, so full-screen mode is applied again if it was dropped in
     * between.
     */
    private Runnable immerseRunnable = new Runnable() {
        @Override
        public void run() {
            immerse();
            immerseHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Keep the activity in full-screen mode.
     */
    private void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.LOGIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.LOGIN);

        // Called again on destroy; when onPause already unregistered, the flag makes this a no-op.
        unregisterReceiver();
    }

    /**
     * Helpers to go to the forgot password screen.
     */
    private void forgotPassword() {
        TSMGApp.screenManager.showForgotPasswordScreen(this);
    }

    /**
     * Helpers to go to the sign up screen.
     */
    private void signUp() {
        TSMGApp.screenManager.showSignUpScreen(this);
    }

    /**
     * Skip logging in.
     * If we were doing some work, undo the login; otherwise just clear the user and leave the activity
     */
    private void skipLogin() {
        // When idle, skipping just clears the user and leaves; during a login it goes through
        // undoLogin so the started session is logged out too.
        if(!isWorking) {
            TSMGApp.userController.setLoggedUser(null);
            LoginActivity.this.finish();
        }
        else {
            undoLogin();
        }
    }

    /**
     * Quit trying to log in: log out, clear the user and leave the activity
     */
    private void undoLogin() {
        // Logs out before clearing the user, so a login that completes later does not leave a
        // session behind with no user set.
        nimbleHelper.logout();
        TSMGApp.userController.setLoggedUser(null);
        LoginActivity.this.finish();
    }

    /**
     * Sends one register-click count (value 1) as a custom tracking event; failures are logged by
     * message and ignored.
     */
    protected void trackRegisterClick() {
        com.ea.gp.thesims4companion.models.TrackableEvent trackableEvent = new com.ea.gp.thesims4companion.models.TrackableEvent();
        trackableEvent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        trackableEvent.setValue(1);

        try {
            Tracking.getComponent().logEvent("SYNERGYTRACKING::CUSTOM",
                    TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_REGISTER_CLICK, trackableEvent));
        } catch (Exception e) {
            if (e.getMessage() != null){
                android.util.Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same as trackRegisterClick but for the login click.
     */
    protected void trackLoginClick() {
        com.ea.gp.thesims4companion.models.TrackableEvent trackableEvent = new com.ea.gp.thesims4companion.models.TrackableEvent();
        trackableEvent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        trackableEvent.setValue(1);

        try {
            Tracking.getComponent().logEvent("SYNERGYTRACKING::CUSTOM",
                    TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_LOGIN_CLICK, trackableEvent));
        } catch (Exception e) {
            if (e.getMessage() != null){
                android.util.Log.e(TAG, e.getMessage());
            }
        }
    }

    private void trackPreviousScreen(){

        com.ea.gp.thesims4companion.models.TrackableEvent trackableEvent = new com.ea.gp.thesims4companion.models.TrackableEvent();
        trackableEvent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);

        // Default when the intent carries no extras.
        String intentValue = "no_where";

        if(getIntent().getExtras() != null){
            try{
                // If extras exist but have no "CALLING_ACTIVITY" key, Bundle.get returns null and
                // the value sent is null, not "no_where"; a non-String value fails the cast and
                // keeps "no_where".
                intentValue = (String) getIntent().getExtras().get("CALLING_ACTIVITY");
            }catch (Exception e){}
        }

        trackableEvent.setValue(intentValue);

        try {
            Tracking.getComponent().logEvent("SYNERGYTRACKING::CUSTOM",
                    TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_PREVIOUS_SCREEN, trackableEvent));
        } catch (Exception e) {
            if (e.getMessage() != null){
                android.util.Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Sends one event with two parts: an access count of 1 and this screen's name, TAG.
     */
    private void trackCurrentScreen(){

        com.ea.gp.thesims4companion.models.TrackableEvent trackableEvent = new com.ea.gp.thesims4companion.models.TrackableEvent();
        trackableEvent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        trackableEvent.setValue(1);

        com.ea.gp.thesims4companion.models.TrackableEvent screenNameEvent = new com.ea.gp.thesims4companion.models.TrackableEvent();
        screenNameEvent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);
        screenNameEvent.setValue(TAG);

        try {
            Tracking.getComponent().logEvent("SYNERGYTRACKING::CUSTOM",
                    TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ACCESS_SCREEN, trackableEvent, screenNameEvent));
        } catch (Exception e) {
            if (e.getMessage() != null){
                android.util.Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Maps the default locale's language to a logo: "es", "de", "fr" and "it" get their own
     * images, while "en" and every other language, e.g. "pt", get the English one.
     */
    private Drawable getLoginImage(){

        // Get language code
        String lang_code;
        Locale locale = Locale.getDefault();
        lang_code = locale.getLanguage();

        Drawable img = getResources().getDrawable(R.drawable.welcome_logo_en);

        if(lang_code.equalsIgnoreCase("en")){
            img = getResources().getDrawable(R.drawable.welcome_logo_en);
        }

        else if(lang_code.equalsIgnoreCase("es")){
            img = getResources().getDrawable(R.drawable.welcome_logo_es);
        }

        else if(lang_code.equalsIgnoreCase("de")){
            img = getResources().getDrawable(R.drawable.welcome_logo_de);
        }

        else if(lang_code.equalsIgnoreCase("fr")){
            img = getResources().getDrawable(R.drawable.welcome_logo_fr);
        }

        else if(lang_code.equalsIgnoreCase("it")){
            img = getResources().getDrawable(R.drawable.welcome_logo_it);
        }

        return img;
    }

    @Override
    public void onRegistrationCompleted(boolean isSuccess, String oAuthCode) {
        boolean success = false;

        // Success needs the flag and a code longer than two characters, e.g. "abc" passes while
        // "ab", "" or null fail.
        if (isSuccess && (oAuthCode != null && oAuthCode.length() > 2)) {
            success = true;
            com.ea.nimble.Log.Helper.LOGDS(TAG, "Origin Registration - Status: success");
        } else {
            com.ea.nimble.Log.Helper.LOGES(TAG, "Origin Registration - Status: failed");
        }

        // On failure only a log entry is written and the screen stays as it was; on success the
        // code is used in loginOrigin, which skips it if "origin" is already logged in.
        if (success) {
            loginOrigin(oAuthCode);
        }
    }
}
