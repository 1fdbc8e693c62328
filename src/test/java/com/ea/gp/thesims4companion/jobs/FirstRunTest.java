/*
 * Runs Home as a brand-new user and steps through the first-run dialogs; the tests show the
 * welcome pager and the terms dialog are both up at launch. dialog() finds either one by scanning
 * the support fragments for an added instance of the class whose dialog is showing, so null means
 * that dialog is closed. Launching again inside a test shows what was stored: agreeing keeps both
 * dialogs away, while leaving with back brings both back.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.adapters.WelcomeAdapter;
import com.ea.gp.thesims4companion.fragments.AcceptanceScreenInfo;
import com.ea.gp.thesims4companion.fragments.WelcomeDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import com.viewpagerindicator.CirclePageIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First run: the welcome pages and the terms dialog over Home, as a new user meets them.
 */
@RunWith(AppHost.FreshProcess.class)
public class FirstRunTest
{
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /** The shown dialog fragment of a class on Home, or null. */
    private static <T extends DialogFragment> T dialog(HomeActivity home, Class<T> cls)
    {
        // The first match wins; a fragment that is still added but whose dialog is missing or not
        // showing is skipped.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
        {
            if (cls.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing())
            {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void welcomePagesCloseWithStartBrowsing()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        WelcomeDialogFragment welcome = dialog(home, WelcomeDialogFragment.class);
        assertNotNull("welcome dialog", welcome);
        View root = welcome.getDialog().getWindow().getDecorView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_welcome);
        WelcomeAdapter pages = (WelcomeAdapter) pager.getAdapter();
        // There are five pages, so index 4, set through the indicator, is the last one.
        assertEquals(5, pages.getCount());
        ((CirclePageIndicator) root.findViewById(R.id.indicatorWelcome)).setCurrentItem(4);
        AppHost.idle(200);
        assertEquals(4, pager.getCurrentItem());
        // Only the last page shows the start button; the page before it keeps the button gone.
        assertEquals(View.GONE, pages.getItem(3).getView().findViewById(R.id.startBrowsing).getVisibility());
        View start = pages.getItem(4).getView().findViewById(R.id.startBrowsing);
        assertTrue(AppHost.texts(pages.getItem(4).getView()).contains(home.getString(R.string.intro_start_header)));
        start.performClick();
        AppHost.idle(200);
        // Start browsing closes the welcome pager but leaves the terms dialog open over Home.
        assertNull(dialog(home, WelcomeDialogFragment.class));
        assertNotNull("terms over Home", dialog(home, AcceptanceScreenInfo.class));
    }

    @Test
    public void agreedTermsAreStoredAndNeitherDialogReturns()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        WelcomeDialogFragment welcome = dialog(home, WelcomeDialogFragment.class);
        // Cancel closes the welcome pager, and the terms dialog beneath it still waits for an
        // answer.
        welcome.getDialog().getWindow().getDecorView().findViewById(R.id.cancel).performClick();
        AppHost.idle(200);
        assertNull(dialog(home, WelcomeDialogFragment.class));

        AcceptanceScreenInfo terms = dialog(home, AcceptanceScreenInfo.class);
        View root = terms.getDialog().getWindow().getDecorView();
        String body = ((TextView) root.findViewById(R.id.acceptance_text)).getText().toString();
        // The body is passed as the failure message, so a failed check shows the text that was
        // found.
        assertTrue(body, body.contains(home.getString(R.string.eula_title)));
        root.findViewById(R.id.acceptance_agree).performClick();
        AppHost.idle(200);
        assertNull(dialog(home, AcceptanceScreenInfo.class));
        // Agreeing closes the dialog and is written to storage, which the launch below relies on.
        assertTrue(TSMGApp.storage.hasAcceptedTermsAndConds());

        // A second launch in the same test sees the stored agreement, so neither dialog opens.
        HomeActivity again = AppHost.launchUntil(HomeActivity.class, 20000);
        assertNull(dialog(again, WelcomeDialogFragment.class));
        assertNull(dialog(again, AcceptanceScreenInfo.class));
    }

    @Test
    public void cancelledTermsShowTheAlertAndStay()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // The terms dialog is used without closing the welcome pager first, since both are
        // showing.
        AcceptanceScreenInfo terms = dialog(home, AcceptanceScreenInfo.class);
        terms.getDialog().getWindow().getDecorView().findViewById(R.id.acceptance_cancel).performClick();
        AppHost.idle(200);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.active_acceptance_declined),
                shadowOf(alert).getMessage().toString());
        // Confirming the alert closes only the alert; the terms stay up and nothing is stored.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        assertFalse(alert.isShowing());
        assertNotNull(dialog(home, AcceptanceScreenInfo.class));
        assertFalse(TSMGApp.storage.hasAcceptedTermsAndConds());
    }

    @Test
    public void backOnTermsClosesTheAppAndTheyComeBackWithTheWelcome()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // Back on the terms dialog finishes Home itself, not just the dialog.
        dialog(home, AcceptanceScreenInfo.class).getDialog().onBackPressed();
        AppHost.idle(200);
        assertTrue(home.isFinishing());

        // Nothing was agreed, so the next launch is again a first run that shows both dialogs.
        HomeActivity again = AppHost.launchUntil(HomeActivity.class, 20000);
        assertNotNull(dialog(again, WelcomeDialogFragment.class));
        assertNotNull(dialog(again, AcceptanceScreenInfo.class));
    }
}
