/*
 * Runs the launch splash screen and the login that comes before the home screen. onCreate clears
 * persisted authentication data and shows a first splash layout, then after 2000 ms swaps in a
 * localized splash image with a loading animation. onStart initializes the authentication helper,
 * and onResume binds and starts NimbleLoginService while the network is up. Once bound, the
 * service runs doSplashLogin with doFinishRunnable, and that runnable later sets the logged user,
 * opens the home screen and finishes. A 60000 ms fallback timer, restarted on each resume and
 * cleared on pause, schedules a relaunch and finishes if login never completes. finish() is
 * guarded so it unbinds and stops the service only once.
 */
package com.ea.gp.thesims4companion.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.IRegistrationCodeReceiver;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.services.NimbleLoginService;
import com.ea.gp.thesims4companion.views.LoadingMessage;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Base;
import com.ea.nimble.NimbleConfiguration;

import java.util.Locale;
import java.util.concurrent.Semaphore;

public class SplashActivity extends NimbleActivity implements IRegistrationCodeReceiver{
    private final static  String TAG = "SplashActivity";

    /**
     * Set by launchNimbleService; finish() stops the service only when this is non-null, so
     * nothing is stopped if no launch was attempted.
     */
    private Intent serviceIntent;
    /**
     * Read only in onResume: while false and the network is available, the login path runs;
     * otherwise the splash goes straight to the home screen.
     */
    private boolean noConnectionPopupShown = false;
    private ImageView splashLogo;
    /**
     * Guards finish() against a second run; onResume resets it to false.
     */
    private boolean calledFinish = false;
    /**
     * Becomes true only when bindService succeeds, and finish() clears it before unbinding, so
     * unbindService is called at most once per binding.
     */
    private boolean serviceBound = false;

    //wait time to load the image and start animation
    private static int SPLASH_TIME_OUT = 2000;
    //wait time before the splash screen is finished and restarted
    private static int TIME_OUT = 60000;

    private Semaphore finishMutex = new Semaphore(1);
    private Handler finishHandler = null;
    /**
     * Fallback for a login that does not finish within TIME_OUT: it schedules a new SplashActivity
     * and then finishes this one.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run () {
            // schedule a restart of the splash screen shortly after finishing it
            Intent intent = new Intent(TSMGApp.INSTANCE, SplashActivity.class);
            // FLAG_ONE_SHOT makes the pending intent usable for a single launch.
            PendingIntent pendingIntent = PendingIntent.getActivity(TSMGApp.INSTANCE, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 500 ms after now on the elapsed-realtime clock and can wake the
            // device, so the relaunch happens even if the screen is off.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 500, pendingIntent);

            TraceAuth.Log(TAG, "finishRunnable", "calling finish()...)");
            finish();
            TraceAuth.Log(TAG, "finishRunnable", "...called finish()");
        }
    };

    /**
     * Keeps the bound service behind its own monitor. Each new connection starts the splash login
     * at once.
     */
    protected class ServiceConnection implements android.content.ServiceConnection {
        private Service service = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            TraceAuth.Log(TAG, "onServiceConnected");
            synchronized (this) {
                // Assumes the binder comes from NimbleLoginService; any other binder type would
                // fail this cast.
                service = ((NimbleLoginService.Binder)binder).getService();
            }
            Log.d(TAG,"onServiceConnected");

            // The login starts as soon as the binding completes, so onResume does not have to call
            // useService after a fresh bind.
            useService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TraceAuth.Log(TAG, "onServiceDisconnected");
            synchronized (this) {
                service = null;
            }
        }

        /**
         * Shares its lock with the writes in the two callbacks, so onResume sees either the
         * connected service or null.
         */
        public synchronized Service getService() {
            return service;
        }

        /**
         * Passes doFinishRunnable so the service can end the splash screen when login completes.
         */
        public void useService() {
            TraceAuth.Log(TAG, "useService");
            ((NimbleLoginService)service).doSplashLogin(doFinishRunnable);
        }
    }
    ServiceConnection serviceConnection = new ServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // clear persisted authentication data
        NimbleAuthenticationHelper.clearPersistData();

        super.onCreate(savedInstanceState);
        // The lifecycle manager is told about creation even if the duplicate check below finishes
        // the activity.
        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.SPLASH);

        // launched from the launcher into an existing task: finish this duplicate
        if (!isTaskRoot()) {
            Intent intent = getIntent();

            // Only a launcher MAIN intent counts as a duplicate; other intents that land in a
            // non-root task keep going.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
                Log.d(TAG, "Not at top, finishing...");
                TraceAuth.Log(TAG, "onCreate", "calling finish()...");
                finish();
                TraceAuth.Log(TAG, "onCreate", "...called finish()");
                return;
            }
        }

        // go to full screen
        ImmersiveModeHelper.immerse(this);

        // The first layout is shown until the delayed runnable below replaces it.
        setContentView(R.layout.ea_splash);

        /* After SPLASH_TIME_OUT milliseconds switch to the
         * localized splash image and start the loading animation */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Replacing the content view discards the first layout, so the splash image and
                // loading message are looked up again in the new one.
                setContentView(R.layout.activity_splash);
                splashLogo = (ImageView)SplashActivity.this.findViewById(R.id.splash_image);
                splashLogo.setImageDrawable(getSplashImage());
                LoadingMessage loading = (LoadingMessage) findViewById(R.id.loading_msg);
                loading.startAnimation();
            }
        }, SPLASH_TIME_OUT);

        finishHandler = new Handler();
        // Fallback after 60000 ms. It is posted here and again on each resume, and removed in
        // onPause.
        finishHandler.postDelayed(finishRunnable, TIME_OUT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.SPLASH);
        // Runs on every start, so the authentication helper is initialized again each time the
        // activity becomes visible.
        NimbleAuthenticationHelper.initialize();
    }

    @Override
    public void onBackPressed(){
        // do nothing here
    }

    /**
     * Binds with BIND_AUTO_CREATE and then also starts the service, so it keeps running while
     * bound. If binding fails, no start is tried and serviceBound stays false.
     */
    private void launchNimbleService() {

        serviceIntent = new Intent(TSMGApp.INSTANCE, NimbleLoginService.class);
        if (!bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            TraceAuth.Log(TAG, "launchNimbleService", "FAILED - to bind service - NimbleLoginService");
        }
        else {
            serviceBound = true;
            ComponentName service = startService(serviceIntent);

            if (service == null) {
                TraceAuth.Log(TAG, "launchNimbleService", "FAILED - to start service - NimbleLoginService");
            }
            else {
                TraceAuth.Log(TAG, "launchNimbleService", "successfully started service - ", service.getShortClassName());
            }
        }
    }

    /**
     * Picks a splash drawable from the default locale's language code, compared without case. Any
     * language other than en, es, de, fr or it, such as "pt", keeps the English image.
     */
    private Drawable getSplashImage(){
        String language = Locale.getDefault().getLanguage();
        Drawable imageToLoad = getResources().getDrawable(R.drawable.splash_en);
        if (language.equalsIgnoreCase("en")) {
            imageToLoad = getResources().getDrawable(R.drawable.splash_en);
        } else if (language.equalsIgnoreCase("es")) {
            imageToLoad = getResources().getDrawable(R.drawable.splash_es);
        } else if (language.equalsIgnoreCase("de")) {
            imageToLoad = getResources().getDrawable(R.drawable.splash_de);
        } else if (language.equalsIgnoreCase("fr")) {
            imageToLoad = getResources().getDrawable(R.drawable.splash_fr);
        } else if (language.equalsIgnoreCase("it")) {
            imageToLoad = getResources().getDrawable(R.drawable.splash_it);
        }

        return imageToLoad;
    }

    // handed to the login service, which runs it to finish the splash screen
    private Runnable doFinishRunnable = new Runnable() {
        @Override
        public void run() {
            doFinish();
        }
    };

    /**
     * Runs the check and any screen change on the UI thread, whatever thread calls
     * doFinishRunnable.
     */
    private void doFinish() {
        TraceAuth.Log(TAG, "doFinish");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns the name of the authenticator that finished, or null if none did.
                String auth = NimbleAuthenticationHelper.isFinished();
                if (auth == null) {
                    TraceAuth.Log(TAG, "doFinish", "FAIL - authenticator is null");
                }
                else if (auth.equalsIgnoreCase("origin") || auth.equalsIgnoreCase("anonymous")) {
                    // Only "origin" and "anonymous" (any case) count as a finished login; the
                    // matching user becomes the logged user before the home screen opens.
                    TSMGApp.userController.setLoggedUser(NimbleAuthenticationHelper.getUser(auth));

                    showHomeScreen();
                    TraceAuth.Log(TAG, "doFinish", "calling this.finish()...");
                    finish();
                    TraceAuth.Log(TAG, "doFinish", "...called this.finish()");

                    // Saved, liked and reported items are requested only for an origin login,
                    // after the splash has finished.
                    if (auth.equalsIgnoreCase("origin")) {
                        NimbleAuthenticationHelper.requestSavedLikedReportedItems();
                    }
                }
                else {
                    // An unknown authenticator leaves the splash open, so the 60000 ms fallback
                    // ends it and schedules a relaunch.
                    TraceAuth.Log(TAG, "doFinish", "FAIL - unrecognized authenticator '", auth, "'");
                }
            }
        });
    }

    private void showHomeScreen() {
        TSMGApp.screenManager.showHomeScreen(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Tells the lifecycle manager not to request authorization for this screen.
        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.SPLASH, this, ActivityLifecycleManager.GetAuthorization.NO);

        // Starts the repeating immersive-mode refresh that onPause stops.
        immerseHandler.post(immerseRunnable);

        // Each resume allows finish() to run again and restarts the fallback timer. The old
        // callback is removed first so that only one fallback is pending.
        calledFinish = false;
        finishHandler.removeCallbacks(finishRunnable);
        finishHandler.postDelayed(finishRunnable, TIME_OUT);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) && !noConnectionPopupShown) {
            // With no connected service, a new bind and start are made. Otherwise the existing
            // binding is reused and the login is asked for again.
            if (serviceConnection.getService() == null) {
                launchNimbleService();
            }
            else {
                serviceConnection.useService();
            }
        }
        else {
            // no network, or already showed popup, just show the home screen
            showHomeScreen();
            TraceAuth.Log(TAG, "onResume", "calling finish()...)");
            finish();
            TraceAuth.Log(TAG, "onResume", "...called finish()");
        }
    }

    // ======================================================================
    // IMMERSIVE MODE
    private Handler immerseHandler = new Handler();
    /**
     * Reapplies immersive mode every 2000 ms by reposting itself until onPause removes it.
     */
    private Runnable immerseRunnable = new Runnable() {
        public void run() {
            immerse();
            immerseHandler.postDelayed(this, 2000);
        }
    };

    private void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.SPLASH);

        // Both handlers are checked for null before their callbacks are removed.
        if (immerseHandler != null) {
            immerseHandler.removeCallbacks(immerseRunnable);
        }

        if (finishHandler != null) {
            finishHandler.removeCallbacks(finishRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.SPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.SPLASH);
    }

    @Override
    public void finish() {
        // Finishing a second time is only logged, so the timer, login and offline paths can all
        // call finish() without unbinding twice.
        if (calledFinish) {
            TraceAuth.Log(TAG, "finish", "can't finish again, finish() already called");
        }
        else {
            if (serviceBound) {
                serviceBound = false;
                TraceAuth.Log(TAG, "finish", "unbinding service...");
                unbindService(serviceConnection);
                TraceAuth.Log(TAG, "finish", "...service unbound");
            }
            if (serviceIntent != null) {
                TraceAuth.Log(TAG, "finish", "stopping service...");
                stopService(serviceIntent);
                TraceAuth.Log(TAG, "finish", "...service stopped");
            }

            // The service is unbound and stopped before the activity finishes. calledFinish is set
            // only after super.finish() returns.
            super.finish();

            calledFinish = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A NimbleConfiguration passed as the CONFIG_EXTRA extra restarts Nimble with that
        // configuration. An intent without extras or without that extra only updates the current
        // activity.
        ApplicationEnvironment.setCurrentActivity(this);
        Bundle bundle           = intent.getExtras();
        NimbleConfiguration configuration = bundle==null?null:(NimbleConfiguration)(bundle.get(CONFIG_EXTRA));

        if (configuration!=null)
        {
            Base.restartWithConfiguration(configuration);
        }
    }

    public static final String CONFIG_EXTRA = "nimbleConfigurationExtra";

    @Override
    public void onRegistrationCompleted(boolean success, String oAuthCode) {
        // Success also needs a code longer than 2 characters. For example, success with "ab" is
        // logged as an empty-code failure. Each outcome is only logged.
        if (success && oAuthCode != null && oAuthCode.length() > 2) {
            TraceAuth.Log(TAG, "onRegistrationCompleted", "Origin Registration, success");
        }
        else {
            if (success) {
                TraceAuth.Log(TAG, "onRegistrationCompleted", "Origin Registration, failure - empty oAuthCode = ", oAuthCode);
            }
            else {
                TraceAuth.Log(TAG, "onRegistrationCompleted", "Origin Registration, failure - failed");
            }
        }
    }
}
