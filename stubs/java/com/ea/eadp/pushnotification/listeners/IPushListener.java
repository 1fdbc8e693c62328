// Stand-in for the maker's push library (not available): the push service's answers.
package com.ea.eadp.pushnotification.listeners;

/**
 * Receives the push service's answers: a status code and the answer text.
 */
public interface IPushListener {
    void onTrackingSuccess(int statusCode, String message);

    /** The device is registered; message is JSON with deviceIdentifier, userAlias and disabled. */
    void onRegistrationSuccess(int statusCode, String message);

    void onGetInAppSuccess(int statusCode, String message);

    void onConnectionError(int statusCode, String message);
}
