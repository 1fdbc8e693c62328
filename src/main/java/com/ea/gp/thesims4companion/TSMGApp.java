/*
 * Holds the process-wide state and startup wiring of the app. onCreate builds the shared storage,
 * the user controller, the HTTP cache directory and the tracking flag, registers local broadcast
 * receivers for component setup, and tracks the resumed activity through lifecycle callbacks.
 * Static getters pick server, image, JSON and avatar URLs from parallel arrays, using one index
 * fixed by the build environment. When push setup finishes, registration starts with a listener
 * that records the device alias and may show a dialog on the activity that was current when
 * registration began. Background tasks post social requests on the thread pool, and three list
 * controllers turn responses into item lists.
 */
package com.ea.gp.thesims4companion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.helpers.Foreground;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.managers.DialogManager;
import com.ea.gp.thesims4companion.managers.ScreenManager;
import com.ea.gp.thesims4companion.managers.Storage;
import com.ea.gp.thesims4companion.managers.UserController;
import com.ea.gp.thesims4companion.misc.BackgroundWebServiceController;
import com.ea.gp.thesims4companion.misc.CachedHTTPConnection;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.models.AdvancedFiltersData;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EASocialControlMessage;
import com.ea.gp.thesims4companion.models.EASocialFeedItemMessage;
import com.ea.gp.thesims4companion.tabfragments.MyLibraryTabFragment;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Base;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.identity.INimbleIdentity;
import com.ea.nimble.pushtng.PushNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Main application class
 */
public class TSMGApp extends Application
{
    /**
     * getUrlSetIndex maps Retail and Ship to the same index, so these four values select only
     * three URL sets.
     */
    public enum ENVIRONMENT {Test, Prod, Retail, Ship}

    /**
     * Fixed when the app is built, so every environment-dependent getter returns the same entry
     * for the whole life of the process.
     */
    private static final ENVIRONMENT environment = BuildConfig.environment;

    private static final String CUSTOM_SYNERGY_ID = "YOUR_SYNERGY_ID";

    /*
     * Environment related URLS
     * */
    public final static String jsonUrls[] =
    {
        "cdn.example/content-test2.ts4/Test2/Exchange/",

        "cdn.example/content-test1.ts4.mob/Test1/Exchange/",

        "cdn.example/content.ts4.mob/exchange_retail_1/"
    };


    /**
     * A compile-time constant, so any branch on it is settled for a given build.
     */
    public static final boolean debugMode = false;

    /**
     * Shares the urlSet index with jsonUrls, webServiceUrls and avatarsURL, so all four arrays
     * must keep the same entry order.
     */
    public final static String[] cdnUrls =
    {
        "dev-images.example/v1/images",
        "test-images.example/v1/images",
        "images.example/v1/images"
    };
	
	/**
	 * Stays null until onCreate reads it from the serverClientId string resource.
	 */
	public static String SERVER_CLIENT_ID;

    /**
     * For a Ship build urlSet is 2, so getWebServiceUrl returns the third entry, and
     * getFollowedUsers posts to that entry with "social" appended.
     */
    public final static String[] webServiceUrls =
    {
        "https://rest-test2.example/",
        "https://rest-test1.example/",
        "https://rest.example/"
    };

    /**
     * Each template takes a user id string and then an integer size, in that order, when passed to
     * String.format.
     */
    public static final String[] avatarsURL =
    {
        "https://integration.avatar.example/avatar/user/%s/avatars?size=%d",
        "https://avatar.example/avatar/user/%s/avatars?size=%d",
        "https://avatar.example/avatar/user/%s/avatars?size=%d"
    };

    /**
     * The CDN data url template getDataUrl returns.
     */
    public static final String dataUrl = "http://{url}/{type}/{cdn}/{guid}{file}";

    /*
     * Facebook specific settings
     * */

    private static final String[] appNameSpace =
    {
        "your_fb_namespace_test:%s",
        "your_fb_namespace:%s"
    };


    private static final String TAG = "TSMGApp";
    
    /**
     * Has only two entries, and each has one %s slot. Index 1 serves Retail and Ship, and index 0
     * serves everything else. So a Prod build uses the first entry here, even though it uses index
     * 1 in the three-entry arrays.
     */
    private static final String[] facebookSharingUrl =
    {
        "https://www.gallery.example/gallery/%s?utm_campaign=sims4-social-eas-fb-ts4mfog&utm_source=facebook&utm_medium=social&sourceid=sims4-social-eas-fb-ts4mfog",
        "https://www.gallery.example/gallery/%s?utm_campaign=sims4-social-eas-fb-ts4mfog&utm_source=facebook&utm_medium=social&sourceid=sims4-social-eas-fb-ts4mfog"
    };

    /*
     * Available memory checking
     * */
    public final static int MIN_SPACE = 20;

    /*
     * Activity feed storage
     * */
    public static ArrayList<EASocialFeedItemMessage> activityFeed;

    /**
     * Index into the url arrays according to the environment
     * 0 - Test
     * 1 - Prod
     * 2 - Retail / Ship
     */
    private static int urlSet = getUrlSetIndex(environment);


    /**
     * Returns a template that still holds its %s; callers must format it with the gallery id.
     */
    public static String getFacebookSharingUrl()
    {
        int index = environment == ENVIRONMENT.Retail || environment == ENVIRONMENT.Ship ? 1 : 0;
        return facebookSharingUrl[index];
    }

    /**
     * Uses the same two-way Retail/Ship test as getFacebookSharingUrl, not urlSet.
     */
    public static String getAppNameSpaceFB()
    {
        int index = environment == ENVIRONMENT.Retail || environment == ENVIRONMENT.Ship ? 1 : 0;
        return appNameSpace[index];
    }

    /**
     * Worked examples: Ship gives 2, Prod gives 1, and Test falls to the default and gives 0. The
     * static field urlSet calls this during class initialisation; environment is declared above
     * it, so it is already set by then.
     */
    private static int getUrlSetIndex(ENVIRONMENT env)
    {
        switch (env)
        {
            case Retail:
            case Ship:
                return 2;
            case Prod:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Getter for web service url
     *
     * @return current server url according to env
     */
    public static String getWebServiceUrl()
    {
        // urlSet never changes after class initialisation, so repeated calls return the same URL.
        return webServiceUrls[urlSet];
    }


    /**
     * Url template for data (cdn)
     *
     * @return
     */
    public static String getDataUrl()
    {
        // The same template is returned in every environment; only getCdnUrl varies with urlSet.
        return dataUrl;
    }

    /**
     * Cdn url
     *
     * @return
     */
    public static String getCdnUrl()
    {
        return cdnUrls[urlSet];
    }

    /**
     * Json url
     *
     * @return
     */
    public static String getJsonUrl()
    {
        return jsonUrls[urlSet];
    }

    /**
     * Avatars url
     *
     * @return
     */
    public static String getAvatarsUrl()
    {
        return avatarsURL[urlSet];
    }

    /**
     * Currently logged user model
     */
    public static UserController userController;

    /**
     * Created and opened in onCreate. checkTracking, getFollowedUsers and updateAppIsTracking all
     * read or write it, so they rely on onCreate having run.
     */
    public static Storage storage;

    /**
     * Constructor sets default exception handler
     */
    public TSMGApp()
    {
        // Installed in the constructor, which runs before onCreate, so the handler also covers
        // crashes during startup.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
    }

    /**
     * Define a data structure to manage
     * current application screen
     */
    public static final ScreenManager screenManager = new ScreenManager();

    /**
     * init INSTANCE variable with this object's instance
     */
    public static TSMGApp INSTANCE = null;

    /**
     * Checking if app is in tracking mode
     */
    public static boolean APP_IS_TRACKING = false;

    /**
     * Starts as true and is replaced once, in onCreate, by the result of hasEnoughSpaceAvailable.
     */
    private static boolean hasSpace = true;

    /**
     * Built from lowercased JSON text, so both its keys and its values are lowercase.
     */
    private static JSONObject assetDictionary;
    /**
     * Shared by every caller for the life of the process, like screenManager.
     */
    public final static DialogManager dialogManager = new DialogManager();

    /**
     * Set only after a successful parse, so a failed parse lets a later call to
     * initAssetDictionary try again.
     */
    private static boolean isAssetDictionaryReady = false;

    /**
     * Used to decode the asset bytes in initAssetDictionary.
     */
    public final static Charset appCharset = Charset.forName("UTF-8");

    @Override
    public void onCreate()
    {
        // The framework requires this super call before the app does its own setup.
        super.onCreate();

        // Starts each process with an empty feed list.
        activityFeed = new ArrayList<>();

        mNewsActivitySelectedTab = false;

        // Seeds the news URL from the localized string resource, so getNewsUrl has a value before
        // any screen calls setNewsUrl.
        setNewsUrl(HAL.getLocalizedURL(getResources().getString(R.string.news_fragment_webView_url)));
        mInsideNewsItem = false;

        // backgroundListener sends the handle-close request each time the app goes to the
        // background.
        Foreground.get(this).addListener(backgroundListener);

        // INSTANCE is published before the storage and controllers are created, so code reached
        // from here can already see it.
        INSTANCE = this;
        storage = new Storage();
        // Storage must be open before checkTracking, which reads and writes the tracking setting.
        storage.open();

        IntentFilter filter = new IntentFilter("nimble.notification.componentIndependentSetupFinished");
        // The component setup broadcast leads to onComponentSetupComplete, which installs the
        // authentication conductor.
        LocalBroadcastManager.getInstance(this).registerReceiver(componentSetupCompleteReceiver, filter);

        //Setup the push TNG component complete receiver
        IntentFilter pushTngFilter = new IntentFilter(PushNotification.NOTIFICATION_PUSHTNG_COMPONENT_SETUP_COMPLETE);
        // The push setup broadcast starts push registration. onTerminate unregisters both
        // receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushTNGSetupCompleteReceiver, pushTngFilter);

        // Created after storage, so the user controller is available by the time any activity
        // starts.
        userController = new UserController();

        // Without external storage the cache goes to the internal cache folder.
        File cacheDir = getExternalCacheDir();
        CachedHTTPConnection.setCacheDir((cacheDir != null ? cacheDir : getCacheDir()).getPath());
        // Measured once, after the cache directory has been chosen; checkSpace reports this
        // startup value for the rest of the process.
        hasSpace = hasEnoughSpaceAvailable();

        checkTracking();
        SERVER_CLIENT_ID = getBaseContext().getString(R.string.serverClientId);
        // Keeps currentActivity in step with whichever activity is resumed, for
        // getCurrentActivity.
        registerActivityLifecycleCallbacks(new ActivityLifeCycleWrapper());
        mAdvancedFiltersData = new AdvancedFiltersData();

    }

    /**
     * Returns true when the external cache volume has more than MIN_SPACE megabytes free. For
     * example, 4096-byte blocks with 10240 free blocks give 41,943,040 bytes, which is 40 MB, and
     * 40 > 20 gives true. With 3840 free blocks the result is 15 MB, which gives false.
     */
    protected boolean hasEnoughSpaceAvailable()
    {
        boolean result = true;
        try
        {
            StatFs stat = new StatFs(getExternalCacheDir().getPath());
            // Both factors are cast to long before multiplying, so a large volume cannot overflow
            // int. For example, 4096 × 1,048,576 blocks is 4 GiB, which is past the int range.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            Log.d(TAG,"bytesAvailable" + bytesAvailable/(1024.f * 1024.f));
            // The comparison is a strict greater-than, so exactly 20 MB free counts as not enough.
            result = (((bytesAvailable/(1024.f * 1024.f))>MIN_SPACE));
        }
        catch (Exception e)
        {
            //Assume there is enough space if it can't be checked
        }
        // If getExternalCacheDir returns null or StatFs throws, the catch leaves result at its
        // starting value of true.
        return result;
    }

    public static boolean checkSpace()
    {
        // Returns the flag measured by hasEnoughSpaceAvailable when the app started.
        return hasSpace;
    }

    /**
     * On the first run the stored setting is seeded from the nimble_tracking boolean resource;
     * after that, the stored choice is kept.
     */
    private void checkTracking()
    {
        boolean hasSetting = storage.trackingHasBeenSet();
        if (!hasSetting)
        {
            storage.setIsTrackingEnabled(getResources().getBoolean(R.bool.nimble_tracking));
        }
        updateAppIsTracking();
    }

    /**
     * Copies the stored setting into APP_IS_TRACKING. It must be called again whenever the stored
     * tracking setting changes, or the static flag will go stale.
     */
    public void updateAppIsTracking()
    {
        APP_IS_TRACKING = storage.getIsTrackingEnabled();
    }

    /**
     * Only the background transition does work; the foreground callback is empty.
     */
    Foreground.Listener backgroundListener = new Foreground.Listener()
    {
        @Override
        public void onBecameForeground()
        {

        }

        @Override
        public void onBecameBackground()
        {
            Log.d("Background","Became Background!");
            // Runs on the thread pool executor, so this request does not queue behind tasks on the
            // serial AsyncTask executor.
            new AsyncTask<Void, Void, Exception>()
            {
                private EARestControlMessage message;

                // A literal JSON body naming the opcode; it is sent as written.
                private String requestCleanCache = "{\"EA.Sims4.Network.SocialControlMessage.opcode\":\"EA.Sims4.Network.SOP_MOBILE_HANDLECLOSE\"}";

                @Override
                protected Exception doInBackground(Void... params)
                {
                    try
                    {
                        // Authentication headers are added before the post, so the request needs a
                        // signed-in session.
                        HTTPConnection http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
                        JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social",
                                                          String.format(requestCleanCache, userController.getLoggedUser().getUserId()));
                        message = new EARestControlMessage(json);
                    }
                    catch (Exception e)
                    {
                        // Any exception from building, sending or parsing the request is handed
                        // back, and onPostExecute passes it to fail.
                        return e;
                    }
                    return null;
                }

                // Runs on the main thread after doInBackground returns.
                protected void onPostExecute(Exception e)
                {
                    if (e != null)
                    {
                        fail(e);
                        return;
                    }
                    Log.d("CLEAN_CACHE", "ControlMessage Response: " + message.toString());

                    success(message);
                }

                protected void success(EARestControlMessage message)
                {
                    Log.d("CLEAN_CACHE", "Cache Cleaned");
                }

                // An empty body, so failures of the handle-close request are dropped without
                // logging.
                protected void fail(Exception e)
                {

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //////////PUSH NOTIFICATION//////////

    private String synergyId = null;

    /**
     * Rebuilt each time a registration dialog is shown, on the current activity.
     */
    private AlertDialog.Builder pushNotificationRegisteredDialogBuilder = null;

    private String pnDeviceIdentifier = null;

    /**
     * Stays null until a registration response provides a userAlias.
     */
    private String pnUserAlias = null;

    /**
     * Starts as true, and only a parsed "disabled" value from onRegistrationSuccess changes it.
     */
    private boolean pnDisabled = true;

    /**
     * Display switches for push notification information
     */
    private boolean showPushNotificationRegisteredDialog = false;
    /**
     * Controls whether getAboutSynergyId returns any text at all.
     */
    private boolean showPushNotificationSynergyId = true;

    /**
     * Return the PN user alias wrapped in returns if we want to show it
     *
     * @return
     */
    public final String getAboutSynergyId()
    {
        // Builds the alias text with an asterisk when push is disabled. With alias "abc" and
        // disabled true the result is a newline followed by "abc*". Before any successful
        // registration the alias is null and disabled is true, so string concatenation yields a
        // newline followed by "null*".
        return showPushNotificationSynergyId ? "\n" + pnUserAlias + (pnDisabled ? "*" : "") : "";
    }

    /**
     * This is the activity we will use to help us determine what the current activity
     * is that we would like to use for the dialog when the push TNG registration complete
     * is received.
     */
    private Activity registerActivity = null;

    /**
     * <p/>
     * Push TNG Component Setup Listener:
     * <p/>
     * <p/>
     * Once the push TNG component setup is complete, it attempts to register
     * for push notifications.
     */
    private BroadcastReceiver pushTNGSetupCompleteReceiver = new BroadcastReceiver()
    {
        // Saves the activity that is current now. onRegistrationSuccess compares against it and
        // shows its dialog only if that same activity is still current.
        public void onReceive(Context context, Intent intent)
        {
            // On this broadcast, we will determine whether our application
            //  is active. If our ApplicationEnvironment component reports
            //  an activity, then we are active and can attempt to present a
            //  dialog when the PN registration status comes back.
            registerActivity = ApplicationEnvironment.getCurrentActivity();
            if (registerActivity != null)
            {
                TraceAuth.Log(TAG, "pushTNGSetupCompleteReceiver", "Registering for Push Notifications while in foreground...");
            }
            else
            {
                TraceAuth.Log(TAG, "pushTNGSetupCompleteReceiver", "Registering for Push Notifications while in background..." );
            }

            // Register for PushNotification
            //
            synergyId = SynergyEnvironment.getComponent().getSynergyId();


            // Registration passes the synergy id, a fixed calendar date and pushListener; the
            // results come back through pushListener's callbacks.
            PushNotification.getComponent().startWithDefaults(synergyId, new GregorianCalendar(1982, 11, 7).getTime(), pushListener);

        }
    };


    /**
     * Listener for PushNotification
     */
    private IPushListener pushListener = new IPushListener()
    {
        /**
         * Called when PushNotification has registered errors.
         */
        public void onConnectionError(int statusCode, String errorMsg)
        {
            // Trace PN registration failure with some information
            //
            TraceAuth.Log(TAG, "onRegistrationSuccess", "PushNotification registration error:  ", errorMsg);

            // When no activity is current, the failure is only traced, because there is nothing to
            // attach a dialog to.
            final Activity currentActivity = ApplicationEnvironment.getCurrentActivity();
            final String uiMessage = errorMsg;
            if (currentActivity == null)
            {
                // Trace it
                //
                TraceAuth.Log(TAG, "onConnectionError", "Push TNG Registration failed while in background: %s", uiMessage);
            }
            else
            {
                // The dialog must be built on the UI thread, so the work is posted to the current
                // activity.
                currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // display PN registration failed dialog
                        //
                        if (showPushNotificationRegisteredDialog)
                        {
                            // showPushNotificationRegisteredDialog starts false, so by default
                            // this branch is skipped and only the trace runs.
                            pushNotificationRegisteredDialogBuilder = new AlertDialog.Builder(ApplicationEnvironment.getCurrentActivity());
                            if (pushNotificationRegisteredDialogBuilder != null)
                            {
                                pushNotificationRegisteredDialogBuilder.setTitle("Push TNG Registration Failed").setMessage(uiMessage).setPositiveButton("Dismiss", null).show();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Called when PushNotification receives in-app notification data.
         */
        public void onGetInAppSuccess(int statusCode, String inAppNotifcationData)
        {
            TraceAuth.Log(TAG, "onGetInAppSuccess", "statusCode = ", String.valueOf(statusCode), ", inAppNotifcationData = ", inAppNotifcationData);
        }

        /**
         * Called when PushNotification successfully registers the device.
         */
        public void onRegistrationSuccess(int statusCode, String registrationData)
        {
            // Trace PN registration success with information
            //
            TraceAuth.Log(TAG, "onRegistrationSuccess", "PushNotification registration success:  ", registrationData);

            // If the data does not parse, sb stays empty and any dialog would show an empty
            // message.
            StringBuilder sb = new StringBuilder();
            JSONObject responseDictionary = null;
            try
            {
                responseDictionary = new JSONObject(registrationData);
            }
            catch (Exception e)
            {
                // Supress exception
            }

            if (responseDictionary != null)
            {
                try
                {
                    //get some values from the response dictionary
                    pnDeviceIdentifier = responseDictionary.getString("deviceIdentifier");
                    pnUserAlias = responseDictionary.getString("userAlias");
                    // The fields are read in order. If a key is missing, the assignments after it
                    // are skipped and those fields keep their earlier values.
                    pnDisabled = responseDictionary.getBoolean("disabled");
                }
                catch (Exception e)
                {
                    // Supress exception
                }

                // set some values for the UI
                sb.append("PN " + (pnDisabled ? "disabled" : "enabled"));
                // For example, alias "abc" with disabled false gives the message "PN enabled", a
                // newline, then "user alias=abc".
                sb.append("\n");
                sb.append("user alias=" + pnUserAlias);
            }

            // Display PN registration success dialog
            //
            final Activity currentActivity = ApplicationEnvironment.getCurrentActivity();
            // The dialog appears only if the activity seen when setup finished is still current. A
            // success that arrives after the user has moved to another activity is only traced.
            if (currentActivity == registerActivity && currentActivity != null)
            {
                final String uiMessage = sb.toString();
                TraceAuth.Log(TAG, "onRegistrationSuccess", "while in foreground - \n", uiMessage);
                currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (showPushNotificationRegisteredDialog)
                        {
                            pushNotificationRegisteredDialogBuilder = new AlertDialog.Builder(ApplicationEnvironment.getCurrentActivity());
                            if (pushNotificationRegisteredDialogBuilder != null)
                            {
                                pushNotificationRegisteredDialogBuilder.setTitle("Push TNG Registration Successful").setMessage(uiMessage).setPositiveButton("Dismiss", null).show();
                            }
                        }
                    }
                });
            }
            else
            {
                TraceAuth.Log(TAG, "onRegistrationSuccess", "while in background");
            }

        }

        /**
         * Called when PushNotification tracking succeeds.
         */
        public void onTrackingSuccess(int statusCode, String trackingData)
        {
            // Only traces the tracking result; no state changes.
            TraceAuth.Log(TAG, "onGetInAppSuccess", "statusCode = ", String.valueOf(statusCode), ", trackingData = ", trackingData);
        }

    };

    /**
     * Holds the conductor given to the identity component, so it stays referenced for as long as
     * the app lives.
     */
    private MigrationConductor conductor;

    CustomSynergyEnvironment customSynergyEnvironment = null;

    /**
     * Registers the authentication conductor once Nimble components are set up
     */
    protected BroadcastReceiver componentSetupCompleteReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The receiver is registered only for this action, but the check keeps a stray
            // broadcast from installing the conductor.
            if (intent != null && intent.getAction().equalsIgnoreCase("nimble.notification.componentIndependentSetupFinished"))
            {
                onComponentSetupComplete();
            }
        }
    };

    protected void onComponentSetupComplete()
    {
        // If the identity component is not available, no conductor is installed and nothing is
        // logged.
        INimbleIdentity identityComponent = (INimbleIdentity) Base.getComponent("com.ea.nimble.identity");
        if (identityComponent != null)
        {
            conductor = new MigrationConductor();
            Log.i("Application", "Registering conductor " + conductor.getClass().getSimpleName() + " with identity system.");
            identityComponent.setAuthenticationConductor(conductor);
        }
    }

    /**
     * Loads the aspiration icon mapping once, lowercased with the default locale. Later calls
     * return at once after a successful load, and a null context is ignored.
     */
    public static void initAssetDictionary(Context context)
    {
        if (isAssetDictionaryReady || context == null)
        {
            return;
        }

        try
        {
            // The asset is read as raw bytes and decoded as UTF-8 before it is parsed.
            String json = new String(readFromAsset(context,"icon_mapping.json.mp3"),appCharset).toLowerCase(Locale.getDefault());
            assetDictionary = new JSONObject(json);
            isAssetDictionaryReady = true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole asset as bytes, or null when opening or reading it throws IOException or
     * NullPointerException.
     */
    public static byte[] readFromAsset(Context context,String name){

        byte[] bytes = null;

        try
        {
            AssetFileDescriptor descriptor = context.getAssets().openFd(name);
            // The descriptor length is cast to int, so the asset must be under 2 GiB.
            int size = (int) descriptor.getLength();
            FileInputStream fs = descriptor.createInputStream();
            bytes = new byte[size];
            fs.read(bytes);
            fs.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            bytes = null;
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    /*
    * Returns int from 2 bytes source at specified offset
    * */
    public static int getShortAt(byte[] data, int offset, boolean bigEndian)
    {
        // Masking with 0xff turns the signed bytes into values from 0 to 255 before they are
        // combined.
        int b1 = data[offset] & 0xff;
        int b2 = data[offset + 1] & 0xff;
        // For the bytes 0x12, 0x34: big-endian gives 0x1234, which is 4660, and little-endian
        // gives 0x3412, which is 13330. The result always lies between 0 and 65535.
        int val = bigEndian ? (b1 << 8) + b2 : (b2 << 8) + b1;
        return val & 0xffff;
    }

    /**
     * Bitmap dynamically generation method for local aspirations
     * @return Bitmap generated from data
     * */
    public static Bitmap makeBitmap(byte[] data){


        // decodeByteArray returns null for data it cannot decode, and this method passes that null
        // on to the caller.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null)
        {
            return null;
        }

        // Trims 75 pixels from each side and keeps the full height. A 300×200 image becomes
        // 150×200, starting at x = 75. The source image must be wider than 150 pixels for the crop
        // width to be positive.
        int cropHalf = 75;

        return Bitmap.createBitmap(
                        bitmap,
                        cropHalf,
                        0,
                        bitmap.getWidth() - cropHalf * 2,
                        bitmap.getHeight());
    }


    /**
     * Get aspiration res from assetDictionary JSON file
     * @param hash - Aspiration hash
     * @return Resource id or 0 if aspiration not found
     * */
    public static int getAspirationId(String hash)
    {
        // Looks up the hash in the lowercased dictionary, then finds the drawable field with that
        // name by reflection. Because the dictionary is lowercased, only a lowercase hash can
        // match.
        String result = null;

        int id = 0;

        try {

            // If initAssetDictionary has not succeeded, assetDictionary is null; the
            // NullPointerException is caught and the method returns 0.
            if(assetDictionary.has(hash))
                result = assetDictionary.getString(hash);

            if(result != null)
            {
                Class res = Class.forName(R.drawable.class.getName());
                Field field = res.getField(result);
                // The drawable fields are static, so getInt is given null in place of an instance.
                id = field.getInt(null);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        // Stays 0 when the hash is missing, the field does not exist or reflection fails.
        return id;
    }


	/**
	 * Called when the OS is running out of memory. Suggests that the App trim memory in response.
	 * @param level : the context of the request of a trim of memory, used to fire off the correct pre-defined reaction
	 */
    @Override
    public void onTrimMemory(int level)
    {
        // Clear our cached identifiers once the UI is hidden.
        if (level >= TRIM_MEMORY_UI_HIDDEN)
        {
        	// In Android, the levels from TRIM_MEMORY_UI_HIDDEN upward (UI hidden, background,
        	// moderate, complete) reach this branch. The three running-level values are lower and
        	// are ignored.
        	TraceAuth.Log(TAG, "onTrimMemory", "calling onTrimMemoryBackgrounded()...");
        	
        	NimbleAuthenticationHelper.onTrimMemoryBackgrounded();
        }
    }

    /**
     * Handle application exit
     */
    @Override
    public void onTerminate()
    {
        // Removes the two local receivers registered in onCreate. On production devices the
        // platform does not call onTerminate, so these registrations usually last for the whole
        // process.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(componentSetupCompleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushTNGSetupCompleteReceiver);
        super.onTerminate();
    }

    /*
     * Sub-tab state keeper, it's used for retaining current state of search tab,
     * when we're returning from some Fragment
     */

    private static int searchCriteria = -1; //default state

    /**
     * Set search tab sub-tab indication index
     *
     * @param criteria - criteria index to search by
     */
    public static void setSearchCriteria(int criteria)
    {
        // Any value other than -1 counts as a saved sub-tab for hasSearchCriteria.
        searchCriteria = criteria;
    }

    public static int getSearchCriteria()
    {
        return searchCriteria;
    }

    public static void cleanSearchCriteria()
    {
        // Resets to the -1 sentinel, so hasSearchCriteria returns false afterwards.
        searchCriteria = -1;
    }

    public static boolean hasSearchCriteria()
    {
        return searchCriteria != -1;
    }

    /**
     * Asks the social endpoint for the feed list and rebuilds the stored set of followed users
     * from the reply. The network work runs on the thread pool, and the storage writes run in
     * onPostExecute on the main thread.
     */
    public static void getFollowedUsers()
    {
        Log.d("GET_FOLLOWERS", "Got into GetFollowedUsers");

        new AsyncTask<Void, Void, Exception>()
        {
            private EARestControlMessage message;

            private String requestIsFollowing = "{\"EA.Sims4.Network.SocialControlMessage.opcode\": \"EA.Sims4.Network.SOP_FEED_LIST\"}";


            @Override
            protected Exception doInBackground(Void... params)
            {
                try
                {
                    HTTPConnection http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
                    JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social",
                                                      String.format(requestIsFollowing, userController.getLoggedUser().getUserId()));
                    message = new EARestControlMessage(json);
                }
                catch (Exception e)
                {
                    return e;
                }
                return null;
            }

            protected void onPostExecute(Exception e)
            {
                if (e != null)
                {
                    fail(e);
                    return;
                }
                Log.d("CONNECTION_TEST", "ControlMessage Response: " + message.toString());

                success(message);
            }

            protected void success(EARestControlMessage message)
            {
                // The stored list is flushed before the null checks. A reply without social or
                // subscriber data therefore leaves no followed users stored.
                storage.flushFollowedUsers();
                if (message.social != null && message.social.subscriptors != null)
                {
                    for (EASocialControlMessage.SocialRequestFeedSubMessage feedSub : message.social.subscriptors.feeds)
                    {
                        // Each feed entry adds its playerId, so a reply with three feeds leaves
                        // three followed users.
                        storage.followUser(feedSub.playerId);
                    }
                }
            }

            protected void fail(Exception e)
            {
                // String.valueOf turns a null exception message into the text "null" rather than
                // throwing.
                Log.e("FOLLOWERS_LIST", String.valueOf(e.getMessage()));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * News tab specific fields
     * */

    private static String mNewsUrl;

    public static String getNewsUrl()
    {
        return mNewsUrl;
    }

    public static void setNewsUrl(String url)
    {
        // Overwrites the URL that onCreate seeded from the localized resource.
        mNewsUrl = url;
    }

    private static boolean mInsideNewsItem;

    public static boolean isInsideNewsItem()
    {
        return mInsideNewsItem;
    }

    public static void setInsideNewsItem(boolean state)
    {
        // Reset to false in onCreate at every process start.
        mInsideNewsItem = state;
    }

    /*
     * Advanced filters which fills up after user make filters configurations in the news
     * */
    private static AdvancedFiltersData mAdvancedFiltersData;

    public static AdvancedFiltersData getAdvancedFiltersData()
    {
        return mAdvancedFiltersData;
    }

    public static void setAdvancedFiltersData(AdvancedFiltersData advancedFiltersData)
    {
        // Replaces the instance that onCreate created, so callers that keep the old reference will
        // not see the change.
        mAdvancedFiltersData = advancedFiltersData;
    }

    public static void setNewsActivitySelectedTab(int selectedTab)
    {
        // Maps an index to a flag: 0 gives false, and any other value, such as 1 or -1, gives
        // true.
        mNewsActivitySelectedTab = selectedTab != 0;
    }

    public static void setNewsActivitySelectedTab(boolean selectedTab)
    {
        mNewsActivitySelectedTab = selectedTab;
    }

    public static boolean getNewsActivitySelectedTab()
    {
        return mNewsActivitySelectedTab;
    }

    /*
    * Selected tab state of the news activity
    * */
    private static boolean mNewsActivitySelectedTab;

    /*
     * SparseArray - array of trim levels with matchup strings for trim level name
     */
    private final static SparseArray<String> levelNameArray = new SparseArray<String>();

    /*
     *  Add the trim level integers and their matched TRIM_ level string {key, value}
     */

    static
    {
        // The keys are added in increasing order, which is the order SparseArray.append handles
        // without re-sorting. Each level maps to its constant's name.
        levelNameArray.append(TRIM_MEMORY_RUNNING_MODERATE, "TRIM_MEMORY_RUNNING_MODERATE");
        levelNameArray.append(TRIM_MEMORY_RUNNING_LOW, "TRIM_MEMORY_RUNNING_LOW");
        levelNameArray.append(TRIM_MEMORY_RUNNING_CRITICAL, "TRIM_MEMORY_RUNNING_CRITICAL");
        levelNameArray.append(TRIM_MEMORY_UI_HIDDEN, "TRIM_MEMORY_UI_HIDDEN");
        levelNameArray.append(TRIM_MEMORY_BACKGROUND, "TRIM_MEMORY_BACKGROUND");
        levelNameArray.append(TRIM_MEMORY_MODERATE, "TRIM_MEMORY_MODERATE");
        levelNameArray.append(TRIM_MEMORY_COMPLETE, "TRIM_MEMORY_COMPLETE");
    }

    /**
     * Saved items come from the default query that MyLibraryTabFragment supplies.
     */
    public static BackgroundWebServiceController mySavedItemsController = new BackgroundWebServiceController()
    {
        @Override
        protected Object getDefaultQuery()
        {
            return MyLibraryTabFragment.getDefaultMySavedQuery();
        }

        @Override
        public void setItems(Object items)
        {
            // items is reset to an empty list first, so a null or partial response leaves an empty
            // list rather than the previous items.
            this.items = new ArrayList<>();
            EARestControlMessage message = (EARestControlMessage)items;
            if (message != null && message.exchange != null && message.exchange.itemWebList != null)
            {
                this.items = message.exchange.itemWebList.items;
            }
        }
    };

    public static BackgroundWebServiceController myLikedItemsController = new BackgroundWebServiceController()
    {
        @Override
        protected Object getDefaultQuery()
        {
            // Requests the favourites list, limited to the household item type.
            return new EAExchangeControlMessage().setOpcode("EA.Sims4.Network.EOP_GET_FAVORITES").setItemType("EA.Sims4.Network.EXCHANGE_HOUSEHOLD");
        }

        @Override
        public void setItems(Object items)
        {
            this.items = new ArrayList<>();
            EARestControlMessage message = (EARestControlMessage)items;
            // Liked and reported items both read getListMsg.results, while saved items read
            // itemWebList.items.
            if (message != null && message.exchange != null && message.exchange.getListMsg != null)
            {
                this.items = message.exchange.getListMsg.results;
            }
        }
    };

    public static BackgroundWebServiceController myReportedItemsController = new BackgroundWebServiceController()
    {
        @Override
        protected Object getDefaultQuery()
        {
            // Requests the user's blocked list, with no item type set.
            return new EAExchangeControlMessage().setOpcode("EA.Sims4.Network.EOP_GET_USER_BLOCKED_LIST");
        }

        @Override
        public void setItems(Object items)
        {
            this.items = new ArrayList<>();
            EARestControlMessage message = (EARestControlMessage)items;
            if (message != null && message.exchange != null && message.exchange.getListMsg != null)
            {
                this.items = message.exchange.getListMsg.results;
                // Logs the size of the same list that was just assigned to items.
                Log.d("ReportedItemsController", "ListSize: " + message.exchange.getListMsg.results.size());
            }
        }
    };

    private static Activity currentActivity = null;

    /**
     * Returns null when no activity is resumed, or when the resumed activity is not a
     * FragmentActivity.
     */
    public static FragmentActivity getCurrentActivity()
    {
        if (currentActivity instanceof FragmentActivity)
        {
            return (FragmentActivity)currentActivity;
        }

        return null;
    }

    private static void setCurrentActivity(Activity activity)
    {
        if (currentActivity == activity)
        {
            return;
        }

        // A repeat call with the same activity returns above, so only real changes are traced.
        TraceAuth.Log(TAG, "setCurrentActivity", "new current Activity = ", activity.getClass().getSimpleName());
        currentActivity = activity;
    }

    /**
     * Clears the field only when it still points at this activity. A late pause or stop from an
     * older activity therefore cannot wipe out a newer one that has already resumed.
     */
    private static void clearActivity(Activity activity)
    {
        if (currentActivity == activity)
        {
            currentActivity = null;
            TraceAuth.Log(TAG, "clearActivity", "current Activity cleared");
        }
    }

    /**
     * An inner class, so its callbacks can reach the enclosing app's static activity helpers.
     * onCreate registers it.
     */
    private class ActivityLifeCycleWrapper implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            // A resume makes this activity the current one.
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // Pause, stop and destroy all clear the field, so it is set only while an activity is
            // between resume and pause.
            clearActivity(activity);
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            clearActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            clearActivity(activity);
        }
    }
}
