/*
 * Callback pair for a task: onSuccess receives an EARestControlMessage, onFail the error.
 */
package com.ea.gp.thesims4companion.helpers;

import com.ea.gp.thesims4companion.models.EARestControlMessage;

public interface ITaskListener {
    void onSuccess(EARestControlMessage message);

    void onFail(Throwable error);
}
