package com.ea.gp.thesims4companion.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;

/**
 * Builds the intents ScreenManager starts: the app's own screens by class, pages outside the app as
 * ACTION_VIEW intents for their URLs.
 */
public class IntentFactory {

    /**
     * The login screen. The origin's class name goes along as the screen the user came from.
     */
    public static Intent createLoginIntent(Context origin) {
        Intent intent = new Intent(origin, LoginActivity.class);
        intent.putExtra(ScreenManager.CALLING_ACTIVITY, origin.getClass().getSimpleName());
        return intent;
    }

    /**
     * Auto-login also goes through the login screen: its onResume finishes it at once when the kept
     * origin sign-in is still valid, and otherwise it asks for the credentials again.
     */
    public static Intent createAutoLoginIntent(Context origin) {
        return createLoginIntent(origin);
    }

    public static Intent createForgotPasswordIntent(String url) {
        return createExternalWebPageScreen(url);
    }

    public static Intent createSignUpIntent(String url) {
        return createExternalWebPageScreen(url);
    }

    /**
     * The home screen with no extras, which opens on Community.
     */
    public static Intent createHomeIntent() {
        return new Intent(TSMGApp.INSTANCE, HomeActivity.class);
    }

    /**
     * The user's profile page on the account web site.
     */
    public static Intent createShowMyProfileWeb(Context origin) {
        return createExternalWebPageScreen(origin.getString(R.string.my_profile_url));
    }

    /**
     * The home screen with one string extra, e.g. REMOVED_ITEM_FROM_COMMUNITY = YES for the removed toast.
     */
    public static Intent createShowHomeWithExtras(String key, String value) {
        return createHomeIntent().putExtra(key, value);
    }

    public static Intent createIntentForVideoScreen(String url) {
        return createExternalWebPageScreen(url);
    }

    public static Intent createExternalWebPageScreen(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The about page of the app, opened like the help and legal pages of Settings.
     */
    public static Intent createShowAboutScreenIntent() {
        return createExternalWebPageScreen(TSMGApp.INSTANCE.getString(R.string.about_url));
    }
}
