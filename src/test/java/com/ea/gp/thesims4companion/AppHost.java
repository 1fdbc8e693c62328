package com.ea.gp.thesims4companion;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ea.gp.thesims4companion.activities.SplashActivity;
import com.ea.gp.thesims4companion.services.NimbleLoginService;

import org.junit.rules.ExternalResource;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Main;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part, as a device would: starts the stand-in server on a data folder, launches the
 * launcher activity with the login service bound, runs the main looper and follows the activities the
 * app starts.
 */
public final class AppHost
{
    /** The test data folder: several users and items of the tests' own. */
    public static final File TEST_DATA = new File("src/test/resources/data");

    private AppHost()
    {
    }

    /**
     * Runs each test in its own sandbox, as each run of the app on a device is a new process. In a
     * shared sandbox a test would meet what an earlier one left: the state that the app, its list
     * controllers and Nimble keep in static fields, and the earlier test's background loads, which
     * go on after it ends and hand their answers to whoever asks the same controller next.
     */
    public static class FreshProcess extends RobolectricTestRunner
    {
        public FreshProcess(Class<?> testClass) throws InitializationError
        {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                    .build();
        }
    }

    /** Per test: the stand-in server on the test data. */
    public static class Session extends ExternalResource
    {
        @Override
        protected void before() throws Exception
        {
            startServer(TEST_DATA);
        }

        @Override
        protected void after()
        {
            Main.stop();
        }
    }

    /** Starts the stand-in server on the given data folder. */
    public static void startServer(File data) throws Exception
    {
        Main.start(data);
    }

    /** Launches the launcher activity and follows the app until an activity of the given class shows. */
    public static <T extends Activity> T launchUntil(Class<T> screen, long millis)
    {
        NimbleLoginService service = Robolectric.setupService(NimbleLoginService.class);
        IBinder binder = service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NimbleLoginService.class), binder);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return follow(current, screen, millis);
    }

    /** Runs the looper until `from` or the app starts an activity of the given class, then shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            idle(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null)
            {
                continue;
            }
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
            {
                return (T) start(screen, next);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " did not show within " + millis + " ms");
    }

    /** Creates, starts and resumes an activity for an intent the app sent, and shows it. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle(50);
        return controller.get();
    }

    /** Recreates an activity as a rotation does, and returns the new one. */
    public static <T extends Activity> T recreate(T activity)
    {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.recreate();
        idle(200);
        return controller.get();
    }

    /** Lets background work and the main looper run for a while. */
    public static void idle(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do
        {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        while (System.currentTimeMillis() < end);
    }

    /** Runs the looper until the condition holds, or fails after the given time. */
    public static void waitFor(String what, BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(20);
        }
    }

    /** The texts of every shown TextView under a view, in order. */
    public static List<String> texts(View root)
    {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
