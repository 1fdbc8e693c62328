/*
 * Logging helpers that build tagged messages and write each one to Android's info log. Tags get
 * the "AUTH:" prefix, and message pieces are joined with null pieces shown as "<null>". Exceptions
 * and throwables log their description first, then one line per stack frame.
 */
package com.ea.gp.thesims4companion.DebugUtils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class Logging {

    public static final boolean LOG_ON = true;
    public static final boolean LOG_TO_FILE = true;

    private static final String TAG = "Logging";

    private static final String TAG_PREFIX = "AUTH:";
    private static final String METHOD_POSTFIX = "():  ";
    private static final String TIMING_PREFIX = "Timing: ";

    private static final String LOG_FILENAME = "Auth.log";
    private static File logFile = null;
    private static FileOutputStream logStream = null;
    private static boolean logFileError = false;

    public static void Log(String tag, String method) {
        doLogI(TAG_PREFIX + tag, method + "()");
    }

    public static void doLog(String tag, String method, String... messages) {
        String m = "";
        for (String s : messages) {
            m += (s == null) ? "<null>" : s;
        }
        doLogI(TAG_PREFIX + tag, method + METHOD_POSTFIX + m);
    }

    /**
     * Numbers frames counting down from the array length, so the first (innermost) frame gets the
     * highest number. For example, three frames print as " 3", " 2", " 1". A null array logs
     * nothing.
     */
    public static void doLogStackTrace(String tag, String method, StackTraceElement[] stackTrace) {

        if (stackTrace == null)
            return;

        final int sz = stackTrace.length;
        int cnt = sz;
        for (StackTraceElement ste : stackTrace) {
            doLog(tag, method, "StackTrace ", String.format("% 2d", cnt), ":  ", ste.toString());
            --cnt;
        }
    }

    public static void doLogException(String tag, String method, Exception e) {
        doLog(tag, method, "Exception:", e.toString());
        doLogStackTrace(tag, method, e.getStackTrace());
    }

    public static void doLogThrowable(String tag, String method, Throwable t) {
        doLog(tag, method, "Throwable:", t.toString());
        doLogStackTrace(tag, method, t.getStackTrace());
    }

    public static void doLogTiming(String tag, String method, String time, String... messages) {
        String m = "";
        for (String s : messages) {
            m += (s == null) ? "<null>" : s;
        }
        // The time goes into the tag, ahead of the prefixed tag. For example, time "15ms" with tag
        // "Net" gives "Timing: 15ms AUTH:Net".
        doLogI(TIMING_PREFIX + time + " " + TAG_PREFIX + tag, method + METHOD_POSTFIX + m);
    }

    /**
     * Every public method ends here, so all output goes to the info level.
     */
    private static void doLogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    private static void doLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

}
