package com.ea.gp.thesims4companion.jobs;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Main;

import static org.junit.Assert.assertTrue;

/**
 * Start: the splash signs in as anonymous through the bound login service and opens Home on the
 * community gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Before
    public void setUp() throws Exception
    {
        AppHost.startServer(AppHost.TEST_DATA);
    }

    @After
    public void tearDown()
    {
        Main.stop();
    }

    @Test
    public void launchOpensHomeOnTheCommunityGallery()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        AppHost.waitFor("gallery tiles", () -> AppHost.texts(home.getWindow().getDecorView()).contains("Hilltop Manor"), 20000);
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("Community"));
    }
}
