/*
 * Robolectric tests of app start, each run in a fresh process under a session rule. Both launch
 * the app and wait up to a time bound for HomeActivity, then read the texts under its decor view.
 * One test waits for gallery content and checks the sign-in result. The other takes the network
 * away first and checks that Home opens offline.
 */
package com.ea.gp.thesims4companion.jobs;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start: the splash signs in as anonymous through the bound login service and opens Home on the
 * community gallery; with no network it opens Home at once.
 */
@RunWith(AppHost.FreshProcess.class)
public class StartTest
{
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void launchOpensHomeOnTheCommunityGallery()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // Tiles appear only after sign-in, so the test polls the texts for up to 20000 ms until a
        // known tile name shows.
        AppHost.waitFor("gallery tiles", () -> AppHost.texts(home.getWindow().getDecorView()).contains("Hilltop Manor"), 20000);
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("Community"));
        assertEquals("anonymous", NimbleAuthenticationHelper.isAlreadyFinished());
    }

    @Test
    public void withoutNetworkHomeOpensAtOnce()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network must be removed before the launch, or the splash would take the online path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The 1000 ms bound checks that Home opens at once, without waiting on a sign-in.
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 1000);
        // An empty list of bound connections shows that the splash never bound the login service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.no_connection)));
    }
}
