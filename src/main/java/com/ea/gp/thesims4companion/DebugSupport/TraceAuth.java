/*
 * Tracing helper switched off by a false flag; every logging method, for messages, stack traces,
 * exceptions, throwables and timings, has an empty body, so each call records nothing.
 */
package com.ea.gp.thesims4companion.DebugSupport;

public class TraceAuth {

    public static final boolean ON = false;

    public static void Log(String LEVEL, String m)
    {
    }
    public static void Log(String LEVEL, String CLASS, String...strings)
    {
    }

    public static void logStackTrace(String LEVEL, String m, StackTraceElement[] stackTrace) {
    }

    public static void logException(String LEVEL, String m, Exception e) {
    }

    public static void logThrowable(String LEVEL, String m, Throwable t) {
    }
    public static void LogTiming(String LEVEL, String CLASS, String time, String...strings)
    {
    }

}
