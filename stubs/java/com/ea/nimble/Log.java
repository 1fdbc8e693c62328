// Stand-in for the maker's Nimble SDK (not available): Nimble's log, to logcat and a file.
package com.ea.nimble;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes every line to logcat and, once set up, the lines at or above the level named in
 * res/xml/nimble_log.xml to the file named there (in the app's files folder).
 */
public class Log extends Component {

    public static final String COMPONENT_ID = "com.ea.nimble.log";

    private int level = android.util.Log.VERBOSE;
    private File logFile = null;

    private static void initialize() {
        Base.registerComponent(new Log(), COMPONENT_ID);
    }

    public static Log getComponent() {
        return (Log) Base.getComponent(COMPONENT_ID);
    }

    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    /** Reads the level and the file name from res/xml/nimble_log.xml. */
    @Override
    protected void setup() {
        Context context = ApplicationEnvironment.getComponent().getApplicationContext();
        int id = context.getResources().getIdentifier("nimble_log", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("log")) {
                    String levelName = parser.getAttributeValue(null, "level");
                    String fileName = parser.getAttributeValue(null, "file");
                    if (levelName != null) {
                        level = levelOf(levelName);
                    }
                    if (fileName != null) {
                        logFile = new File(context.getFilesDir(), fileName);
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.w("Log", "Cannot read res/xml/nimble_log.xml: " + e);
        } finally {
            parser.close();
        }
    }

    /** Returns the path of the log file, or null when nimble_log.xml names none. */
    public String getLogFilePath() {
        return logFile == null ? null : logFile.getPath();
    }

    private static int levelOf(String name) {
        switch (name) {
            case "debug":
                return android.util.Log.DEBUG;
            case "info":
                return android.util.Log.INFO;
            case "warn":
                return android.util.Log.WARN;
            case "error":
                return android.util.Log.ERROR;
            default:
                return android.util.Log.VERBOSE;
        }
    }

    private synchronized void append(int lineLevel, String title, String message) {
        if (logFile == null || lineLevel < level) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(Utility.getUTCDateStringFormat(new Date()) + " " + "VDIWE".charAt(lineLevel - 2) + " " + title + ": " + message + "\n");
            writer.close();
        } catch (IOException e) {
            android.util.Log.w("Log", "Cannot write " + logFile + ": " + e);
        }
    }

    private static void write(int lineLevel, String title, String message) {
        android.util.Log.println(lineLevel, title, message);
        Log log = getComponent();
        if (log != null) {
            log.append(lineLevel, title, message);
        }
    }

    /** Titles a source by its LogSource title, else by its class name. */
    private static String titleOf(Object source) {
        if (source instanceof LogSource) {
            return ((LogSource) source).getLogSourceTitle();
        }
        return source == null ? "Nimble" : source.getClass().getName().replaceFirst(".*\\.", "");
    }

    /** Log calls: the first four take the object that logs, the others a title. */
    public static class Helper {
        public static void LOGD(Object source, String message) {
            write(android.util.Log.DEBUG, titleOf(source), message);
        }

        public static void LOGE(Object source, String message) {
            write(android.util.Log.ERROR, titleOf(source), message);
        }

        public static void LOGW(Object source, String message) {
            write(android.util.Log.WARN, titleOf(source), message);
        }

        public static void LOGDS(String title, String message) {
            write(android.util.Log.DEBUG, title == null ? "Nimble" : title, message);
        }

        public static void LOGIS(String title, String message) {
            write(android.util.Log.INFO, title, message);
        }

        public static void LOGES(String title, String message) {
            write(android.util.Log.ERROR, title, message);
        }

        public static void LOGWS(String title, String message) {
            write(android.util.Log.WARN, title, message);
        }
    }
}
