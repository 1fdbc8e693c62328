/*
 * Builds and shows Android AlertDialogs for a given activity: confirms with a title and message,
 * three-button prompts, single-choice lists, plain alerts and a non-cancelable alert. Every public
 * method hands its work to runOnUiThread, so a caller may invoke it from any thread, and the
 * dialog is built and shown later on the activity's UI thread. All builders come from getBuilder,
 * which picks the theme by platform level. The two confirm variants that share createDialog differ
 * only in their icon. Button clicks go straight to the listeners the caller passes, and the class
 * keeps no state between calls.
 */
package com.ea.gp.thesims4companion.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;

@SuppressWarnings("unused")
public class DialogManager {

    /**
     * The Builder constructor that takes a theme exists only from API level 11, so older devices
     * fall back to the default theme.
     */
    private AlertDialog.Builder getBuilder(Activity activity) {
        if (Build.VERSION.SDK_INT >= 11)
            return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        else
            return new AlertDialog.Builder(activity);
    }

    public void showDialog(final Activity activity, final String title, final String message, final String okText, final OnClickListener okListener, final String cancelText, final OnClickListener cancelListener, final String updateActionText, final OnClickListener updateActionListener) {
        // Posting to the UI thread means this method returns before the dialog exists, and the
        // listeners run later on that thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(okText, okListener);
                builder.setNegativeButton(cancelText, cancelListener);
                // The neutral button carries the third action, alongside the usual positive and
                // negative choices.
                builder.setNeutralButton(updateActionText, updateActionListener);
                builder.show();
            }
        });
    }

    private void createDialog(final Activity activity, final int iconId, final String title, final String message, final String okText, final OnClickListener okListener, final String cancelText, final OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                // An icon id of 0 means no icon, and a null title or message is left off. That is
                // why showDialog passes 0 for a plain confirm while showAlertDialog passes the
                // platform alert icon.
                if(iconId != 0) builder.setIcon(iconId);
                if(title != null) builder.setTitle(title);
                if(message != null) builder.setMessage(message);
                builder.setPositiveButton(okText, okListener);
                builder.setNegativeButton(cancelText, cancelListener);
                builder.show();
            }
        });
    }

    public void showDialog(final Activity activity, final String title, final String[] options, final OnClickListener optListener, final String okText, final OnClickListener okListener, final String cancelText, final OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                builder.setTitle(title);
                // The first option (index 0) starts out selected. optListener gets the clicked
                // option's index as its which argument, while the positive and negative listeners
                // get their own button constants.
                builder.setSingleChoiceItems(options, 0, optListener);

                builder.setPositiveButton(okText, okListener);
                builder.setNegativeButton(cancelText, cancelListener);
                builder.show();
            }
        });
    }

    /**
     * Variant with a title only: no message body, just the two buttons.
     */
    public void showDialog(final Activity activity, final String title, final String okText, final OnClickListener okListener, final String cancelText, final OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                builder.setTitle(title);
                builder.setPositiveButton(okText, okListener);
                builder.setNegativeButton(cancelText, cancelListener);
                builder.show();
            }
        });
    }

    public void showDialog(final Activity activity, final String title, final String message, final String okText, final OnClickListener okListener, final String cancelText, final OnClickListener cancelListener) {
        createDialog(activity, 0, title, message, okText, okListener, cancelText, cancelListener);
    }

    public void showAlertDialog(final Activity activity, final String title, final String message, final String okText, final OnClickListener okListener, final String cancelText, final OnClickListener cancelListener) {
        createDialog(activity, android.R.drawable.ic_dialog_alert, title, message, okText, okListener, cancelText, cancelListener);
    }

    public void showAlert(final Activity activity, final String title, final String message, final String okText, final OnClickListener okListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(okText, okListener);
                builder.show();
            }
        });
    }

    public void showAlert(final Activity activity, final String message, final String okText, final OnClickListener okListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(okText, okListener);
                builder.show();
            }
        });
    }

    public void showNonCancelableAlert(final Activity activity, final String title, final String message, final String okText, final OnClickListener okListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = getBuilder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(okText, okListener);
                // Back presses and touches outside cannot dismiss this dialog, so the positive
                // button is the only way to close it.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }
}
