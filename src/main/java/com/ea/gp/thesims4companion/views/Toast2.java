/*
 * Keeps at most one toast from this class on screen by holding the last shown Toast in a static
 * field. makeText wraps a platform Toast. show cancels the current one before showing its own, and
 * the static cancel dismisses and clears it.
 */
package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.widget.Toast;

public class Toast2 {
    /**
     * Shared by all instances; it is null before any show and after cancel.
     */
    protected static Toast currentToast = null;
    protected Toast thisToast = null;
    protected Context context;


    private Toast2() {
    }

    private Toast2(Context context, Toast toast) {
        this.thisToast = toast;
        this.context = context;
    }

    public static Toast2 makeText(Context context, CharSequence text, int duration) {
        return new Toast2(context, Toast.makeText(context, text, duration));
    }

    public static Toast2 makeText(Context context, int resId, int duration) {
        return new Toast2(context, Toast.makeText(context, resId, duration));
    }

    public void show() {
        if(currentToast != null) {
            cancel();
        }

        currentToast = this.thisToast;
        currentToast.show();
    }

    public static void cancel() {
        if(currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }
}
