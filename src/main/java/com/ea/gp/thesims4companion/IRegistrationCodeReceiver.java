/*
 * Callback that reports whether registration finished and the registration ID it produced.
 */
package com.ea.gp.thesims4companion;

public interface IRegistrationCodeReceiver {
    void onRegistrationCompleted(boolean status, String registrationId);
}
