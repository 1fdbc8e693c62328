/*
 * Prompts the user to sign in by showing a two-button dialog through the app's shared dialog
 * manager. The positive button, labelled with the connect string, passes the activity to the
 * screen manager so it opens the login screen; the cancel button's handler does nothing.
 */
package com.ea.gp.thesims4companion.misc;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;

public class LoginUtil {
    // Show must login dialog
    public static void showMustLoginDialog(final FragmentActivity origin, String text) {
        String positiveText = origin.getResources().getString(R.string.connect);
        DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                TSMGApp.screenManager.showLoginScreen(origin);
            }
        };
        String negativeText = origin.getResources().getString(R.string.UI_Dialog_Cancel);
        // Cancel runs no code of its own.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        };
        // The title argument is null, so the caller's text becomes the dialog's message.
        TSMGApp.dialogManager.showDialog(origin, null, text, positiveText, sureListener, negativeText, cancelListener);
    }
}
