/*
 * Sets up the push service once its configuration is available, and keeps a local queue of push
 * tracking events. restore first flushes queued events, then either finishes setup at once or
 * waits for the environment startup broadcast. Setup combines the server URL, product id and sell
 * id with resources named in the manifest meta-data to build an AndroidPushService.
 * startWithDefaults works only after that service is stored, and wraps the caller's listener so
 * that a device registration is also queued as a tracking event. persistTrackingData stores events
 * as JSON in the "PushTNGTracking" preferences file, and sendPendingTrackingRequests logs all of
 * them and then empties the file.
 */
package com.ea.nimble.pushtng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.ea.eadp.deviceid.DeviceIdService;
import com.ea.eadp.http.services.AndroidHttpService;
import com.ea.eadp.http.services.HttpService;
import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;
import com.ea.eadp.pushnotification.services.AndroidPushService;
import com.ea.eadp.pushnotification.services.IPushService;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Component;
import com.ea.nimble.ISynergyEnvironment;
import com.ea.nimble.Log;
import com.ea.nimble.LogSource;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.Utility;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PushNotificationImpl extends Component implements IPushNotification, LogSource {
	/**
	 * Null until onComponentSetupCompleted succeeds; startWithDefaults checks it to choose between
	 * starting registration and reporting a connection error.
	 */
	private IPushService pushService;
	
	@Override
	public void restore() {
        // Try to send any pending tracking requests
        sendPendingTrackingRequests();

		// Check if the Nimble Synergy environment component is ready. If not, wait for it
		// to be ready before continuing with push notification initialization.
        ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
		// All three environment values must be present to finish setup now; if any is null, setup
		// waits for the startup-requests broadcast.
		if (synergyEnvironment.getProductId() != null &&
				synergyEnvironment.getSellId() != null &&
                synergyEnvironment.getServerUrlWithKey("ens.url") != null) {
			onComponentSetupCompleted();
		} else {
			Utility.registerReceiver("nimble.environment.notification.startup_requests_finished",
					new BroadcastReceiver() {
						
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only a "result" of "1" continues setup; any other value leaves pushService
					// null.
					if (intent.getExtras().getString("result").equals("1")) {
						onComponentSetupCompleted();
					}
				}
			});
		}
	}

    /**
     * The values are read again here because, on the broadcast path, they were not yet known when
     * restore ran.
     */
    private void onComponentSetupCompleted() {
        ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
        String pushNotificationServerUrl = synergyEnvironment.getServerUrlWithKey("ens.url");
        String gameId = synergyEnvironment.getProductId();
        String appId = synergyEnvironment.getSellId();
        
        // Even after a successful startup broadcast a value can still be missing; setup then stops
        // with a warning and pushService stays null.
        if (pushNotificationServerUrl == null ||
                gameId == null ||
                appId == null) {
            Log.Helper.LOGW(this, "Synergy environment startup requests finished, but data is not available");
        } else {
            Context context = ApplicationEnvironment.getComponent().getApplicationContext();
            HttpService httpService = new AndroidHttpService();
			DeviceIdService deviceIdService = new NimbleDeviceIdService();
            
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                
                // Each meta-data entry holds a resource id that is resolved to its string. A
                // missing resource throws Resources.NotFoundException, which is caught below and
                // leaves the component uninitialized.
                if (bundle != null) {
                    String gcmSenderId = context.getResources().getString(bundle.getInt("com.ea.nimble.pushtng.gcm.sender.id"));
                    String apiKey = context.getResources().getString(bundle.getInt("com.ea.nimble.pushtng.auth.api.key"));
                    String apiSecret = context.getResources().getString(bundle.getInt("com.ea.nimble.pushtng.auth.api.secret"));
                    
                    pushService = new AndroidPushService(
                            GoogleCloudMessaging.getInstance(context),
                            httpService,
							deviceIdService,
                            context,
                            null,
                            gcmSenderId,
                            pushNotificationServerUrl,
                            gameId,
                            appId,
                            apiKey,
                            apiSecret,
                            0);
                    // The broadcast is sent only after pushService is assigned, so receivers of it
                    // can call startWithDefaults.
                    Utility.sendBroadcast(PushNotification.NOTIFICATION_PUSHTNG_COMPONENT_SETUP_COMPLETE, null);
                } else {
                    Log.Helper.LOGW(this, "Configuration data not loaded. Push component not initialized.");
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                Log.Helper.LOGW(this, "Configuration data not loaded. Push component not initialized.");
            }
        }
    }

    @Override
    public void startWithDefaults(String userAlias, Date dateOfBirth, IPushListener cb) {
        if (pushService == null) {
            if (cb != null) {
                cb.onConnectionError(0, "Nimble Component has not yet been initialized.");
            }
        } else {
            PushNotificationConfig pushNotificationConfig = new PushNotificationConfig();
            pushNotificationConfig.setUserAlias(userAlias);
            // The pattern keeps only the four-digit year and the two-digit month, separated by a
            // hyphen, so the day of birth is never placed in the config.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
            pushNotificationConfig.setDateOfBirth(simpleDateFormat.format(dateOfBirth));

            final IPushListener listener = cb;
            final Context context = ApplicationEnvironment.getComponent().getApplicationContext();
            final PushNotificationConfig config = pushNotificationConfig;
            // Wraps the caller's listener. Each callback is forwarded only when a listener was
            // given, and a registration success also queues a tracking event.
            IPushListener trackingListener = new IPushListener() {
                @Override
                public void onTrackingSuccess(int statusCode, String message) {
                    if (listener != null) {
                        listener.onTrackingSuccess(statusCode, message);
                    }
                }

                @Override
                public void onRegistrationSuccess(int statusCode, String message) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("NIMBLESTANDARD::KEY_PN_DATE_OF_BIRTH", config.getDateOfBirth());
                    map.put("NIMBLESTANDARD::KEY_PN_DISABLED_FLAG", (config.isDisabled() ? "true" : "false"));
                    map.put(PushNotification.KEY_TRACKING_TYPE, "NIMBLESTANDARD::PN_DEVICE_REGISTERED");
                    // The registration message is used as the preference key, so a later
                    // registration with the same message overwrites the earlier queued event.
                    persistTrackingData(context, map, message);

                    // If the main application is running, send the tracking request now.
                    // Otherwise it stays persisted until the next send.
                    if (ApplicationEnvironment.isMainApplicationRunning()) {
                        // Sending while the app is running removes this event and every other
                        // queued event from storage.
                        sendPendingTrackingRequests();
                    }

                    if (listener != null) {
                        listener.onRegistrationSuccess(statusCode, message);
                    }
                }

                @Override
                public void onGetInAppSuccess(int statusCode, String message) {
                    if (listener != null) {
                        listener.onGetInAppSuccess(statusCode, message);
                    }
                }

                @Override
                public void onConnectionError(int statusCode, String message) {
                    if (listener != null) {
                        listener.onConnectionError(statusCode, message);
                    }
                }
            };

            // The wrapper is set before startWithConfig, so it is in place when the service
            // reports the outcome of this start.
            pushService.setPushListener(trackingListener);
            pushService.startWithConfig(pushNotificationConfig, null);
        }
    }

   	@Override
	public String getComponentId() {
		return PushNotification.COMPONENT_ID;
	}
	   	
	/**
	 * Sends each queued event to the tracking component and then clears the whole file, so a later
	 * call does not send the same event again.
	 */
	@Override
	public void sendPendingTrackingRequests() {
		Context context = ApplicationEnvironment.getComponent().getApplicationContext();
		ITracking tracking = Tracking.getComponent();
		Gson gson = new Gson();
		
		SharedPreferences prefs = context.getSharedPreferences("PushTNGTracking", Context.MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();
    	
    	// Entries with no string value, or whose JSON yields a null or empty map, are skipped but
    	// are still removed by the clear below.
    	for (String key : all.keySet()) {
    		String json = prefs.getString(key, null);
    		
    		if (json != null) {
    			@SuppressWarnings("unchecked")
				Map<String, String> map = gson.fromJson(json, HashMap.class);
    			
    			if (map != null && !map.isEmpty()) {
                    // The tracking type is taken out of the map and becomes the event name. The
                    // remaining entries, with the device id added, become the event's parameters.
                    String trackType = map.remove(PushNotification.KEY_TRACKING_TYPE);
                    map.put("NIMBLESTANDARD::KEY_PN_DEVICE_ID", SynergyEnvironment.getComponent().getEADeviceId());
                    tracking.logEvent(trackType, map);
    			}
    		}
    	}

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
	}
	
	/**
	 * The caller chooses the key. For example, a pushId followed by "_NIMBLESTANDARD::PN_RECEIVED"
	 * keeps one received event per message, because the same notification id gives the same key.
	 */
	public static void persistTrackingData(Context context, Map<String, String> map, String key) {
		// Persist tracking data under a key-value pair. If the key is the same as a previous
        // key, the data will be replaced.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PushTNGTracking", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		
		// commit writes synchronously, so the event is stored before the method returns.
		editor.putString(key, gson.toJson(map));
        editor.commit();
	}

	@Override
	public String getLogSourceTitle() {
		return "PushTNG";
	}
	
}
