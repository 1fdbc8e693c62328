/*
 * Starts the app's screens from a calling activity, building each Intent through IntentFactory.
 * Most are launched with startActivity, but the two login screens use startActivityForResult.
 * Several targets are web pages whose address comes from a string resource or an explicit
 * argument. The class also hides the soft keyboard for whichever view currently has focus, and it
 * keeps no state beyond its fixed request codes.
 */
package com.ea.gp.thesims4companion.managers;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;

public class ScreenManager {

    @SuppressWarnings("unused")
    private static final String TAG = "ScreenManager";

    /**
     * Request codes passed to startActivityForResult, so the origin's onActivityResult can tell
     * which login screen returned.
     */
    public final int LOGIN_INTENT = 1;
    public final int AUTO_LOGIN_INTENT = 2;

    public static final String REMOVE_ITEM_FROM_COMMUNITY = "REMOVED_ITEM_FROM_COMMUNITY";
    public static final String CALLING_ACTIVITY = "CALLING_ACTIVITY";
    public static final String YES = "YES";

    public void showLoginScreen(FragmentActivity origin) {
        origin.startActivityForResult(IntentFactory.createLoginIntent(origin), LOGIN_INTENT);
    }

    public void showAutoLoginScreen(FragmentActivity origin) {
        // A null origin is logged through TraceAuth and otherwise ignored, so no auto-login screen
        // opens in that case.
        if (origin != null) {
            origin.startActivityForResult(IntentFactory.createAutoLoginIntent(origin), AUTO_LOGIN_INTENT);
        }
        else {
            TraceAuth.Log(TAG, "showAutoLoginScreen", "origin activity is null (probably called from fragment and getCurrentActivity() was null");
        }
    }

    public void showForgotPasswordScreen(Activity origin) {
        String url = origin.getString(R.string.forgot_password_url);
        origin.startActivity(IntentFactory.createForgotPasswordIntent(url));
    }

    public void showSignUpScreen(Activity origin) {
        String url = origin.getString(R.string.sign_up_url);
        origin.startActivity(IntentFactory.createSignUpIntent(url));
    }

    public void showHomeScreen(Activity origin) {
        origin.startActivity(IntentFactory.createHomeIntent());
    }

    public void showMyProfileWeb(FragmentActivity origin) {
        origin.startActivity(IntentFactory.createShowMyProfileWeb(origin));
    }

    public void showHomeScreenWithExtras(FragmentActivity origin, String key, String value) {
        origin.startActivity(IntentFactory.createShowHomeWithExtras(key, value));
    }

    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any link in this chain can be null: no input service, nothing focused, or a focused view
        // not yet attached to a window. Each of these turns the call into a no-op instead of a
        // crash.
        if (inputMethodManager != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public void showWatchTrailerScreen(FragmentActivity origin) {
        String url = "http://TBT";
        origin.startActivity(IntentFactory.createIntentForVideoScreen(url));
    }

    public void buySims3Page(FragmentActivity origin) {
        String url = origin.getString(R.string.buy_game_url);
        origin.startActivity(IntentFactory.createIntentForVideoScreen(url));
    }

    public void showExternalWebPage(FragmentActivity origin, String url) {
        origin.startActivity(IntentFactory.createExternalWebPageScreen(url));
    }

    public void showAboutScreen(FragmentActivity origin) {
        origin.startActivity(IntentFactory.createShowAboutScreenIntent());
    }
}
