package com.ea.gp.thesims4companion.helpers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers.
 */
public class UIUtils {

    /**
     * True on large and extra large screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
