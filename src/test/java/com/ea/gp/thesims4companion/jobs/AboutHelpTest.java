/*
 * Drives Home as a returning user who has already agreed to the terms, so no first-run dialog
 * covers it, and checks the two info screens reached from the drawer. Each test launches Home and
 * opens a drawer row with row(). opened() takes the next page the activity started outside the app
 * and returns its address. tracked() counts the lines logged under the Tracking tag during one
 * round trip to the About page. The default locale is captured for each test and restored
 * afterwards, because one test switches it to German.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About the game (drawer row 4) and Help & About (drawer row 5) for a returning user who agreed to
 * the terms.
 */
@RunWith(AppHost.FreshProcess.class)
public class AboutHelpTest
{
    /**
     * JUnit builds a new test instance for each test, so this holds the locale from before that
     * test changed it.
     */
    private final Locale locale = Locale.getDefault();

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp()
    {
        // Both storage calls run before any launch, so Home opens straight on its content.
        TSMGApp.storage.isFirstTime();
        TSMGApp.storage.acceptTermsAndConditions();
    }

    @After
    public void tearDown()
    {
        Locale.setDefault(locale);
    }

    /** Taps a drawer row and lets its screen show. */
    private static void row(HomeActivity home, int row)
    {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Position and id are both the row index; the view passed is a new one built by the
        // drawer's adapter for that row, not one already on screen.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        AppHost.idle(200);
    }

    /** The page the app opened outside itself. */
    private static String opened(HomeActivity home)
    {
        // Robolectric hands out each started intent once, oldest first, so successive calls check
        // successive taps. If nothing was started, page is null and the next line throws, which
        // fails the test.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    @Test
    public void aboutTheGamePagesEndOnTheBoxOfTheLocaleAndBuyOpensTheShop()
    {
        Locale.setDefault(Locale.GERMANY);
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        row(home, 4);
        ViewPager pager = (ViewPager) home.findViewById(R.id.layout_purchase_pager);
        // There are six pages, so index 5, set through the indicator, is the last one, which
        // carries the buy call to action.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(AppHost.texts(pager).contains(home.getString(R.string.about_create_control_rule_title)));
        ((CirclePageIndicator) home.findViewById(R.id.layout_purchase_page_indicator)).setCurrentItem(5);
        AppHost.idle(200);
        assertEquals(5, pager.getCurrentItem());
        assertTrue(AppHost.texts(pager).contains(home.getString(R.string.Spotlight_Gallery_SP01_C2A)));
        boolean box = false;
        // The pager can hold neighbouring pages as children, so every child is checked; |= keeps
        // the flag true once any image came from the German box art.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.purchase_page_image);
            box |= shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.packfront_de;
        }
        assertTrue("German box art", box);

        home.findViewById(R.id.buyTheGame).performClick();
        assertEquals(home.getString(R.string.buy_game_url), opened(home));
    }

    @Test
    public void helpAndAboutOpenTheirPages()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        row(home, 5);
        home.findViewById(R.id.linearLayoutAbout).performClick();
        assertEquals(home.getString(R.string.about_url), opened(home));
        // The two arrays pair up by index: a tap on rows[i] must open the address in urls[i], read
        // from the next started intent.
        int[] rows = {R.id.settings_help, R.id.settings_eula, R.id.settings_privacy_policy, R.id.settings_terms_of_use};
        int[] urls = {R.string.url_help, R.string.android_url_eula, R.string.url_privacy, R.string.url_tos};
        for (int i = 0; i < rows.length; i++)
        {
            home.findViewById(rows[i]).performClick();
            assertEquals(home.getString(urls[i]), opened(home));
        }
    }

    @Test
    public void usageSharingSwitchIsStoredAndTrackingFollowsIt()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        row(home, 5);
        Switch state = (Switch) home.findViewById(R.id.settings_usage_sharing_switch_state);
        assertTrue("on by default", state.isChecked());

        home.findViewById(R.id.settings_usage_sharing_layout).performClick();
        AppHost.idle(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While the switch is on, the dialog shows the on text, and its negative button turns
        // sharing off. The second round below shows the off text and turns sharing back on with
        // the positive button.
        assertEquals(home.getString(R.string.on_switch_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(200);
        assertFalse(state.isChecked());
        assertFalse(TSMGApp.storage.getIsTrackingEnabled());
        // With sharing off, a visit to About logs nothing under Tracking; once sharing is back on,
        // the same visit logs exactly one line.
        assertEquals(0, tracked(home));

        // The screen is opened again before the second tap, and the switch is looked up afresh
        // below, since tracked() navigated away and back.
        row(home, 5);
        home.findViewById(R.id.settings_usage_sharing_layout).performClick();
        AppHost.idle(200);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.off_switch_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        assertTrue(((Switch) home.findViewById(R.id.settings_usage_sharing_switch_state)).isChecked());
        assertTrue(TSMGApp.storage.getIsTrackingEnabled());
        assertEquals(1, tracked(home));
    }

    /** The tracking events logged for one visit of About the game. */
    private static int tracked(HomeActivity home)
    {
        // Only the growth of the Tracking log across the visit counts, so earlier lines don't; the
        // closing row(home, 5) returns to Help & About so the caller carries on from there.
        int before = ShadowLog.getLogsForTag("Tracking").size();
        row(home, 4);
        int events = ShadowLog.getLogsForTag("Tracking").size() - before;
        row(home, 5);
        return events;
    }
}
