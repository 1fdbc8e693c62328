/*
 * Checks the app's push and lifecycle traffic under Robolectric: push registration at start-up,
 * push messages posted as notifications, a close request when Home goes to the background, and
 * followed users fetched after sign-in. push broadcasts a GCM receive intent and then runs the
 * push intent service by hand, because the shadow application records started services rather than
 * running them. notifications reads the texts from the shadow NotificationManager. background and
 * signIn call Activity lifecycle methods through reflection, standing in for the system.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;
import com.ea.gp.thesims4companion.services.TSMGPushTNGIntentService;
import com.ea.nimble.SynergyEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push and the app's own start-up and background calls: registration with the push service, a push
 * message posting a notification, the close request on going to the background and the followed
 * users fetched on Home's resume.
 */
@RunWith(AppHost.FreshProcess.class)
public class PushTest
{
    /**
     * The Robolectric application serves as the Context for broadcasts, started services, the
     * notification manager and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /**
     * Runs before every test, so each one starts with the first-run state read and the terms
     * accepted.
     */
    @Before
    public void setUp()
    {
        TSMGApp.storage.isFirstTime();
        TSMGApp.storage.acceptTermsAndConditions();
    }

    @Test
    public void startUpRegistersForPushAndHearsSuccess()
    {
        AppHost.launchUntil(HomeActivity.class, 20000);
        String alias = SynergyEnvironment.getComponent().getSynergyId();
        // Registration counts as done when the about text is a newline followed by the
        // SynergyEnvironment id, the alias the registration used.
        AppHost.waitFor("registration", () -> ("\n" + alias).equals(TSMGApp.INSTANCE.getAboutSynergyId()), 10000);
    }

    @Test
    public void pushMessagesPostNotifications()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // Extras come in key/value pairs: "message" holds the text, "pushId" p1 is the tracking id
        // and "pnType" the type.
        push("message", "New creations in the gallery", "pushId", "p1", "pnType", "news");
        assertEquals(Arrays.asList("New creations in the gallery"), notifications());
        // The tracking preferences keep PN_RECEIVED under the key
        // <pushId>_NIMBLESTANDARD::PN_RECEIVED, and the stored value must mention the push id.
        assertTrue("PN_RECEIVED kept for tracking", app.getSharedPreferences("PushTNGTracking", Context.MODE_PRIVATE)
                .getString("p1_NIMBLESTANDARD::PN_RECEIVED", "").contains("p1"));

        background(home);
        // While in the background, a text under eamobile-message_text still posts a notification
        // next to the first one. Comparing as sets ignores the order in which the manager returns
        // them.
        push("eamobile-message_text", "Your room was liked");
        assertEquals(new HashSet<>(Arrays.asList("New creations in the gallery", "Your room was liked")),
                new HashSet<>(notifications()));
    }

    @Test
    public void backgroundSendsTheCloseRequestAndResumeRefreshesFollowedUsers()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // Signing in leads to the followed users being fetched. For this account the list is a
        // single id.
        signIn(home, "dana", "dana-pw");
        AppHost.waitFor("followed users", () -> TSMGApp.storage.getFollowedUsers() != null
                && TSMGApp.storage.getFollowedUsers().equals(Arrays.asList("1000000002")), 10000);

        // Going to the background sends a request whose body names SOP_MOBILE_HANDLECLOSE.
        background(home);
        // HTTPConnection traces a request's body once the server has answered it.
        AppHost.waitFor("close request answered", () -> ShadowLog.getLogsForTag("HTTPReq").stream()
                .anyMatch(l -> l.msg.contains("SOP_MOBILE_HANDLECLOSE")), 10000);
    }

    /** Delivers a GCM message with the given extras to the app's push receiver, as a device does. */
    private void push(String... extras)
    {
        // This is the action GCM uses for incoming messages. The intent is limited to this
        // package, so the app's own receiver gets it.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras are read in pairs, with the key at i and the value at i + 1. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2)
        {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message);
        AppHost.idle(100);
        // Services started earlier are skipped until the push service's intent comes up. If that
        // intent never appears, getNextStartedService runs out and the null component lookup
        // throws.
        Intent start = shadowOf(app).getNextStartedService();
        while (!TSMGPushTNGIntentService.class.getName().equals(start.getComponent().getClassName()))
        {
            start = shadowOf(app).getNextStartedService();
        }
        // The count is taken before the service runs, so the wait passes once at least one more
        // notification exists, e.g. 1 becomes 2.
        int before = notifications().size();
        // The service is built with the receiver's own intent and started with flags 0 and start
        // id 1.
        Robolectric.buildService(TSMGPushTNGIntentService.class, start).create().startCommand(0, 1);
        AppHost.waitFor("notification", () -> notifications().size() > before, 5000);
    }

    /** The texts of the posted notifications. */
    private List<String> notifications()
    {
        List<String> out = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
        {
            // String.valueOf turns a missing EXTRA_TEXT into the text "null" instead of throwing.
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return out;
    }

    /** Leaves the app with the Home key: its screen is paused and stopped. */
    private static void background(Activity shown)
    {
        // performPause comes first, then performStop(false, "home"), the order the system uses
        // when Home is pressed. The main looper then runs 600 ms ahead, so work posted within that
        // time executes.
        ReflectionHelpers.callInstanceMethod(Activity.class, shown, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, shown, "performStop",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "home"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Signs in from the drawer's log-in row and returns to Home, which resumes. */
    private static void signIn(HomeActivity home, String user, String password)
    {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Row 6 is the log-in row. Its view comes from the adapter, so the click carries a real
        // row view, position and id.
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6);
        // Home is paused by hand before the login screen is followed, as the system pauses the
        // screen it leaves.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        LoginActivity login = AppHost.follow(home, LoginActivity.class, 10000);
        ((EditText) login.findViewById(R.id.loginUserET)).setText(user);
        ((EditText) login.findViewById(R.id.loginPwdET)).setText(password);
        login.findViewById(R.id.loginConnectBT).performClick();
        AppHost.waitFor("sign-in", login::isFinishing, 20000);
        // After sign-in the login screen is paused and Home is resumed with the reason "back". The
        // resume is what fetches the followed users the test waits on.
        ReflectionHelpers.callInstanceMethod(Activity.class, login, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        AppHost.idle(200);
    }
}
