/*
 * Hides an activity's status bar and navigation bar unless the device is flagged as complex. That
 * flag is decided once, when the class loads, from the device name and the API level. checkDevice
 * builds the name with getDeviceName and capitalize, matches it against COMPLEX_DEVICES, and also
 * flags any device below KitKat. immerse does nothing on a flagged device. isFullScreen reads an
 * activity's window flags.
 */
package com.ea.gp.thesims4companion.helpers;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class ImmersiveModeHelper {
    public final static int REFRESH_INMERSIVE = 2000;

    private static boolean isFullScreen = false;
    /**
     * Set only by checkDevice in the static block, so it is fixed before any caller can reach
     * immerse.
     */
    private static boolean isComplexDevice = false;

    static { checkDevice(); }

    public static void immerse (Activity context) {
        if (!isComplexDevice) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, sticky immersive mode lets a swipe show the bars briefly and
                // then hides them again.
                context.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            } else
                context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
    }

    /**
     * The static result is only ever set to true. Once one window had FLAG_FULLSCREEN, later calls
     * return true even for a window without it.
     */
    public static boolean isFullScreen(Activity context) {
        int flags = context.getWindow().getAttributes().flags;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
            isFullScreen = true;

        Log.i("FLAGS", "isFullScreen: " +  isFullScreen);
        return isFullScreen;
    }

    private enum COMPLEX_DEVICES {
        LG_G2("LGE LG-D805"),
        LG_G2_EUROPE("LGE LG-D802"),
        LG_OPTIMOUS_G("LGE LG-E975"),
        HTC_ONE("HTC One");

        private String value;

        COMPLEX_DEVICES(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    private static void checkDevice() {
        String deviceName = getDeviceName();
        Log.i("ImmersiveModeHelper", deviceName);

        // The first two models must match the whole name, while the last two only need to appear
        // somewhere in it.
        if (deviceName.equals(COMPLEX_DEVICES.LG_G2.getValue())) {
            isComplexDevice = true;
        } else if (deviceName.equals(COMPLEX_DEVICES.LG_G2_EUROPE.getValue())) {
            isComplexDevice = true;
        } else if (deviceName.contains(COMPLEX_DEVICES.LG_OPTIMOUS_G.getValue())) {
            isComplexDevice = true;
        } else if (deviceName.contains(COMPLEX_DEVICES.HTC_ONE.getValue())) {
            isComplexDevice = true;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                isComplexDevice = true;

            } else
                isComplexDevice = false;
        }
    }

    /**
     * Example: manufacturer "LGE" with model "LG-D805". The model does not start with "LGE", so
     * the result is "LGE LG-D805", which matches LG_G2. Manufacturer "HTC" with model "HTC One"
     * returns the model alone.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character, so "htc" becomes "Htc". Null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static boolean isComplexDevice() {
        return isComplexDevice;
    }
}
