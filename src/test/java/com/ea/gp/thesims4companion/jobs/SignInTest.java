/*
 * Checks signing in and out through LoginActivity and LogoutActivity opened from Home, plus the
 * app signing itself back in after a memory trim. setUp launches Home for each test. follow, back,
 * pause and resume stand in for the system's lifecycle by calling Activity's perform methods
 * through reflection: a screen is paused before the next is followed, and Home is resumed when a
 * screen finishes. Results are read from the user controller, the text of drawer row 6, toasts,
 * started intents and, through reflection, the saved-items controller's list. rows, current,
 * follow, back and pause are package-visible for the other tests.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;
import com.ea.gp.thesims4companion.activities.LogoutActivity;
import com.ea.gp.thesims4companion.models.EAExchangeItemWithStatus;
import com.ea.gp.thesims4companion.tabfragments.MyLibraryTabFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and out: the login screen from a locked screen, its wrong-pair and empty-field answers,
 * its web links and skip, the logout confirmation, and the auto sign-in after the app trimmed its
 * memory in the background.
 */
@RunWith(AppHost.FreshProcess.class)
public class SignInTest
{
    /**
     * The same toast text answers both a wrong password and an empty field.
     */
    private static final String INCORRECT = "Your ID or password is incorrect.";

    /**
     * setUp sets this fresh for every test.
     */
    private HomeActivity home;

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception
    {
        home = AppHost.launchUntil(HomeActivity.class, 20000);
    }

    @Test
    public void rightPairSignsInFromALockedScreen()
    {
        // Drawer entry 2 shows a screen with its own log-in button while signed out.
        DrawerTest.click(home, 2);
        home.findViewById(R.id.loginbtn).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        type(login, "dana", "dana-pw");
        AppHost.waitFor("sign-in", login::isFinishing, 20000);
        back(login, home);

        assertEquals("DanaDesigns", TSMGApp.userController.getSafeLoggedUserDisplayName());
        // Drawer row 6 reads "Log Out" when signed in and "Log In" when not.
        assertEquals("Log Out", rows(home).get(6));
        // After signing in from that screen, Home's content frame holds the library fragment.
        assertTrue(current(home) instanceof MyLibraryTabFragment);
        List<String> saved = new ArrayList<>();
        // The wait polls until the saved-items controller holds items, and each poll refills saved
        // with their remote ids.
        AppHost.waitFor("saved list", () -> remoteIds(TSMGApp.mySavedItemsController, saved), 10000);
        // Exactly one saved item is expected, identified by its remote id; the assertion message
        // names it.
        assertEquals("saved: Bright Pantry", "[rLhiAPU2EfGABgIAAAAAAg==]", saved.toString());
    }

    @Test
    public void wrongPairOrEmptyFieldIsRefused()
    {
        LoginActivity login = openLogin();
        type(login, "dana", "erin-pw");
        // A wrong password is answered by a toast, and the connect button stays enabled for
        // another try.
        AppHost.waitFor("refusal", () -> INCORRECT.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(login.findViewById(R.id.loginConnectBT).isEnabled());

        // The reset means the next check sees only the toast from the empty-password attempt.
        ShadowToast.reset();
        type(login, "dana", "");
        AppHost.idle(200);
        // The empty field gets the same message, while the screen stays open and no one is signed
        // in.
        assertEquals(INCORRECT, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(TSMGApp.userController.isSomeoneLoggedIn());
    }

    @Test
    public void forgotPasswordAndCreateAccountOpenTheirPagesAndSkipReturns()
    {
        LoginActivity login = openLogin();
        login.findViewById(R.id.loginForgotTV).performClick();
        // Each link starts an ACTION_VIEW intent whose data is the URL taken from resources.
        assertEquals(login.getString(R.string.forgot_password_url), viewed(login));
        login.findViewById(R.id.loginRegister).performClick();
        assertEquals(login.getString(R.string.sign_up_url), viewed(login));

        // cancel skips signing in and finishes the login screen.
        login.findViewById(R.id.cancel).performClick();
        assertTrue(login.isFinishing());
        back(login, home);
        assertFalse(TSMGApp.userController.isSomeoneLoggedIn());
        assertEquals("Log In", rows(home).get(6));
    }

    @Test
    public void signOutAsksFirstAndTheSameAccountCanSignInAgain()
    {
        signIn("dana", "dana-pw");
        DrawerTest.click(home, 6);
        LogoutActivity logout = follow(home, LogoutActivity.class);
        assertTrue(AppHost.texts(logout.getWindow().getDecorView()).contains("ARE YOU SURE YOU WANT TO LOG OUT?"));
        // Answering no keeps the session.
        logout.findViewById(R.id.logout_no).performClick();
        back(logout, home);
        assertTrue(TSMGApp.userController.isSomeoneLoggedIn());

        DrawerTest.click(home, 6);
        logout = follow(home, LogoutActivity.class);
        // Answering yes signs out, and drawer row 6 turns back to "Log In".
        logout.findViewById(R.id.logout_yes).performClick();
        back(logout, home);
        assertFalse(TSMGApp.userController.isSomeoneLoggedIn());
        assertEquals("Log In", rows(home).get(6));

        // The same account can sign in again after signing out.
        signIn("dana", "dana-pw");
        assertEquals("DanaDesigns", TSMGApp.userController.getSafeLoggedUserDisplayName());
    }

    @Test
    public void resumeAfterTrimmingMemorySignsBackInByItself()
    {
        signIn("dana", "dana-pw");
        pause(home);
        resume(home);
        // A pause and resume with no trim in between must start no screen.
        assertNull("no auto sign-in without a trim", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Each trim in the same run brings the auto sign-in back.
        for (int trim = 0; trim < 2; trim++)
        {
            pause(home);
            // TRIM_MEMORY_UI_HIDDEN is the level the system sends once the app's UI is no longer
            // visible.
            TSMGApp.INSTANCE.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            resume(home);
            // On resume after the trim, the app opens LoginActivity on its own, and it finishes
            // without any typing.
            LoginActivity auto = follow(home, LoginActivity.class);
            AppHost.waitFor("auto sign-in", auto::isFinishing, 10000);
            back(auto, home);
            assertTrue(TSMGApp.userController.isSomeoneLoggedIn());
            assertEquals("DanaDesigns", TSMGApp.userController.getSafeLoggedUserDisplayName());
            assertEquals("Log Out", rows(home).get(6));
        }
    }

    /** Signs in from the drawer's last row and returns to Home. */
    private void signIn(String user, String password)
    {
        LoginActivity login = openLogin();
        type(login, user, password);
        AppHost.waitFor("sign-in", login::isFinishing, 20000);
        back(login, home);
    }

    private LoginActivity openLogin()
    {
        DrawerTest.click(home, 6);
        return follow(home, LoginActivity.class);
    }

    /** Types a user and password and presses Connect. */
    private static void type(LoginActivity login, String user, String password)
    {
        ((EditText) login.findViewById(R.id.loginUserET)).setText(user);
        ((EditText) login.findViewById(R.id.loginPwdET)).setText(password);
        login.findViewById(R.id.loginConnectBT).performClick();
    }

    /** The URL of the web page the screen asked to show. */
    private static String viewed(Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The ids of the items a list controller holds, as the app fetched them (false until it holds some). */
    private static boolean remoteIds(Object controller, List<String> out)
    {
        // The controller's private items field is read by reflection. Null or empty yields false,
        // so a polling wait keeps going.
        List<?> items = ReflectionHelpers.getField(controller, "items");
        out.clear();
        if (items != null)
        {
            for (Object item : items)
            {
                // Each item must be an EAExchangeItemWithStatus; any other type throws
                // ClassCastException.
                out.add(((EAExchangeItemWithStatus) item).remoteId);
            }
        }
        return !out.isEmpty();
    }

    /** The drawer's row texts. */
    static List<String> rows(HomeActivity home)
    {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            // Each adapter item is turned into text with String.valueOf, so a row reads as
            // whatever its toString returns.
            out.add(String.valueOf(drawer.getAdapter().getItem(i)));
        }
        return out;
    }

    static Fragment current(HomeActivity home)
    {
        // Returns the fragment in Home's content frame, or null when there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Follows the app to the next screen, pausing the one it leaves, as the system does. */
    static <T extends Activity> T follow(Activity from, Class<T> screen)
    {
        // Pausing first mirrors the system, which pauses the screen being left before the next one
        // resumes.
        pause(from);
        return AppHost.follow(from, screen, 10000);
    }

    /** Returns from a finished screen to the one below it, as the system does. */
    static void back(Activity finished, Activity below)
    {
        pause(finished);
        // performResume is reached by reflection with false and the reason "back". The idle that
        // follows lets Home's resume work run.
        ReflectionHelpers.callInstanceMethod(Activity.class, below, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        AppHost.idle(200);
    }

    static void pause(Activity activity)
    {
        // This only pauses the screen; no stop follows.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
    }

    private static void resume(Activity activity)
    {
        // Works like back's resume but with the reason "resume", and without pausing any other
        // screen first.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "resume"));
        AppHost.idle(200);
    }
}
