package com.ea.nimble.pushtng;

import com.ea.eadp.pushnotification.listeners.IPushListener;

import java.util.Date;

/**
 * <pre>
 * Provides push notification functionalities for application developers.
 * </pre>
 */
public interface IPushNotification {

	/**
	 * <pre>
	 * Starts the push notification component with default settings.
	 *
	 * If the component has not been initialized yet, the listener is called back with
	 * onConnectionError.
	 * </pre>
	 *
	 * @param userAlias
	 *            The player Id.
	 * @param dateOfBirth
	 *            The date of birth. Will be converted to be year + month format.
	 * @param cb
	 *            The response callback.
	 *
     */
	public void startWithDefaults(String userAlias, Date dateOfBirth, IPushListener cb);

    /**
     * Sends pending tracking requests to the tracking component.
     *
     * This method is public so that it can be invoked from external classes that deal
     * with push notifications.
     */
    public void sendPendingTrackingRequests();
}
