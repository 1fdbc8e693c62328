// Stand-in for the maker's push library (not available): push registration without the push server.
package com.ea.eadp.pushnotification.services;

import android.content.Context;

import com.ea.eadp.deviceid.DeviceIdService;
import com.ea.eadp.http.services.HttpService;
import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device with GCM and answers the registration itself from the config it was given,
 * as the push server would: there is no push server, so the server URL, game and app ids, keys and
 * flags are not used.
 */
public class AndroidPushService implements IPushService {

    private final GoogleCloudMessaging gcm;
    private final DeviceIdService deviceIdService;
    private final String gcmSenderId;
    private IPushListener listener;

    public AndroidPushService(GoogleCloudMessaging gcm, HttpService httpService, DeviceIdService deviceIdService,
                              Context context, IPushListener listener, String gcmSenderId, String serverUrl,
                              String gameId, String appId, String apiKey, String apiSecret, int flags) {
        this.gcm = gcm;
        this.deviceIdService = deviceIdService;
        this.gcmSenderId = gcmSenderId;
        this.listener = listener;
    }

    @Override
    public void setPushListener(IPushListener listener) {
        this.listener = listener;
    }

    @Override
    public void startWithConfig(PushNotificationConfig config, IPushListener startListener) {
        IPushListener target = startListener != null ? startListener : listener;
        try {
            JSONObject answer = new JSONObject();
            answer.put("deviceIdentifier", deviceIdService.getDeviceId());
            answer.put("registrationId", gcm.register(gcmSenderId));
            answer.put("userAlias", config.getUserAlias());
            answer.put("dateOfBirth", config.getDateOfBirth());
            answer.put("disabled", config.isDisabled());
            target.onRegistrationSuccess(200, answer.toString());
        } catch (JSONException e) {
            target.onConnectionError(0, e.toString());
        }
    }
}
