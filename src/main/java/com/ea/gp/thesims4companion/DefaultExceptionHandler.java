/*
 * Uncaught exception handler built around an Application that logs each throwable by kind and, for
 * an Error only, ends the process with exit status 1.
 */
package com.ea.gp.thesims4companion;

import android.app.Application;
import android.util.Log;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;

import java.io.IOException;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Application application;
    protected static final String TAG = "UncaughtExceptionHandler";
    /**
     * Reset on each call, so only the current throwable decides whether the process exits.
     */
    private boolean shouldCrash;

    public DefaultExceptionHandler(Application app) {
        this.application = app;
    }

    /**
     * Logs the throwable and returns, except after an Error, which ends the process. Nothing here
     * passes it on to any other uncaught exception handler.
     */
    public void uncaughtException(final Thread thread, final Throwable ex) {
        Log.e("Alert", ex.toString());

        shouldCrash = false;
        if (ex instanceof Error) {
            shouldCrash = true;
        }

        try {
            // Rethrowing lets the catch clauses sort the throwable into NullPointerException,
            // IOException or anything else; each branch logs a label and prints the trace, while
            // the TraceAuth calls do nothing.
            throw ex;
        } catch (NullPointerException npe) {
            TraceAuth.logException(TAG,"uncaughtException",npe);
            Log.e(TAG, "NPException");
            ex.printStackTrace();
        } catch (IOException ioe) {
            TraceAuth.logException(TAG,"uncaughtException",ioe);
            Log.e(TAG, "IOException");
            ex.printStackTrace();
        } catch (Throwable e) {
            TraceAuth.logThrowable(TAG,"uncaughtException",e);
            Log.e(TAG, "Unknown Exception");
            ex.printStackTrace();
        }
        if (shouldCrash) {
            // System.exit runs on a new thread, and this method returns without waiting for it.
            Thread thr = new Thread() {
                public void run() {
                    System.exit(1);
                }
            };
            thr.start();
        }
    }
}
