/*
 * Walks the drawer while signed out. Each test starts from a fresh Home and taps rows through
 * click(), which other tests in the package share. The first test reads each row's action bar
 * title together with the fragment that SignInTest.current() reports. The locked screens are also
 * checked after AppHost.recreate(), which returns a new activity that replaces the field.
 */
package com.ea.gp.thesims4companion.jobs;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer: each row opens its screen under its title; signed out, My Library and My Profile show
 * the locked screen with its message and sign-up link (its login button: SignInTest).
 */
@RunWith(AppHost.FreshProcess.class)
public class DrawerTest
{
    private HomeActivity home;

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception
    {
        home = AppHost.launchUntil(HomeActivity.class, 20000);
    }

    @Test
    public void rowsOpenTheirScreensUnderTheirTitles()
    {
        List<String> shown = new ArrayList<>();
        // Rows 0 to 5 are screens; each entry pairs the title with the shown fragment's class
        // name, so one comparison checks all six rows.
        for (int row = 0; row < 6; row++)
        {
            click(home, row);
            shown.add(home.getActionBar().getTitle() + ": " + SignInTest.current(home).getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("Community: CommunityTabFragment", "News & Activity: NewsAndActivityTabFragment",
                "My Library: NonLoggedFragment", "My Profile: NonLoggedFragment", "About the Game: AboutTheSims4Fragment",
                "Help & About: SettingsFragment"), shown);

        // Row 6 leaves the content alone and leads to the login screen.
        click(home, 6);
        SignInTest.follow(home, LoginActivity.class);
    }

    @Test
    public void lockedScreensTellWhyAndOfferSignUp()
    {
        click(home, 3);
        assertTrue(AppHost.texts(home.findViewById(R.id.content_frame)).contains("Log in to see your profile."));
        click(home, 2);
        assertTrue(AppHost.texts(home.findViewById(R.id.content_frame)).contains("Log in to see the items in your library."));
        // Rotated, the locked screen comes back with its message and picture.
        home = AppHost.recreate(home);
        // The field now holds the rebuilt activity, so the lookups below read the restored screen.
        assertTrue(AppHost.texts(home.findViewById(R.id.content_frame)).contains("Log in to see the items in your library."));
        assertNotNull(((ImageView) home.findViewById(R.id.blockedactionImage)).getDrawable());

        home.findViewById(R.id.loginNotLoggedRegister).performClick();
        // The sign-up link leaves the app: the started intent views the sign-up address.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(home.getString(R.string.sign_up_url), page.getDataString());
    }

    /** Taps a drawer row and lets its screen show. */
    static void click(HomeActivity home, int row)
    {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Position and id are both the row index, and the view passed is a new one from the
        // adapter.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        AppHost.idle(200);
    }
}
