/*
 * Drives the news page and the activity feed of the home screen under Robolectric, and checks what
 * a user sees and where each tap leads. The helpers wait for the feed's rows to load, pick a row
 * by its opening words, fire a link span inside a row's text, and open the feed tab from the
 * drawer. send posts JSON to the REST server as a user on another device would: it logs in first
 * for an access token, then calls the named service with it. Each test chains these steps: launch
 * Home, open drawer entry 1, switch tabs, then assert on texts, visibilities, started intents and
 * screen changes.
 */
package com.ea.gp.thesims4companion.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.CommunityItemActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;
import com.ea.gp.thesims4companion.activities.NewsItemActivity;
import com.ea.gp.thesims4companion.activities.OtherUserProfileActivity;
import com.ea.gp.thesims4companion.views.ActivityView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News and the activity feed: the news page and its outside links, the feed's rows and their links,
 * the signed-out panel, and the bell's count of new feed entries.
 */
@RunWith(AppHost.FreshProcess.class)
public class NewsFeedTest
{
    /**
     * JUnit only applies a rule held in a public field, so the session wraps every test here.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /** The feed rows' texts, once the feed has loaded. */
    static List<String> feed(HomeActivity home)
    {
        // The feed counts as loaded only when the grid exists and its first child is an
        // ActivityView. Any other first child keeps the wait going.
        AppHost.waitFor("feed rows", () -> home.findViewById(R.id.grid) != null
                && ((ViewGroup) home.findViewById(R.id.grid)).getChildAt(0) instanceof ActivityView, 20000);
        // Texts are read from the activities container rather than the grid. The list therefore
        // holds the text shown after each row, such as its date, which the first test reads at
        // index + 1.
        return AppHost.texts(home.findViewById(R.id.activities));
    }

    /** The feed row whose text starts with the given words. */
    static ActivityView row(HomeActivity home, String start)
    {
        ViewGroup grid = home.findViewById(R.id.grid);
        // Children are searched in index order, so when two rows share the same opening words the
        // lower index wins. Children that are not ActivityView are skipped.
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            View v = grid.getChildAt(i);
            if (v instanceof ActivityView && ((TextView) v.findViewById(R.id.text)).getText().toString().startsWith(start))
            {
                return (ActivityView) v;
            }
        }
        // Throwing an AssertionError makes a missing row show up as a test failure rather than as
        // a NullPointerException later on.
        throw new AssertionError("no feed row " + start);
    }

    /** Taps the link on the given words of a row's text. */
    static void tapLink(ActivityView row, String words)
    {
        TextView text = row.findViewById(R.id.text);
        // This cast requires that the row's text was set as a Spanned; plain text would throw
        // ClassCastException.
        Spanned s = (Spanned) text.getText();
        // A span only matches when the exact text it covers equals the given words, so a span over
        // a longer phrase that contains them is not a match. The first exact match gets onClick
        // with the TextView, just as a real tap passes it.
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
        {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(words))
            {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link on " + words);
    }

    /** Opens the Activity tab of News & Activity from the drawer. */
    static List<String> openFeed(HomeActivity home)
    {
        // Drawer entry 1 opens News & Activity. Tab 1 there is the feed, the same tab the bell
        // test expects to be current.
        DrawerTest.click(home, 1);
        GalleryTest.tab(home, 1);
        return feed(home);
    }

    /** A call a user's app on another device makes to the REST server ("gallery" or "social"); its answer. */
    static JsonObject send(String user, String service, String body) throws Exception
    {
        // Every account's password is its user name plus "-pw", as in all sign-ins in these tests.
        // access_token is taken from the JSON answer.
        JsonObject login = post("https://accounts.example/connect/login", null,
                "{\"user\":\"" + user + "\",\"password\":\"" + user + "-pw\"}");
        // The service name is appended straight onto the web service base URL, so it must be the
        // server's exact path segment, e.g. "social".
        return post(TSMGApp.getWebServiceUrl() + service, login.get("access_token").getAsString(), body);
    }

    /**
     * Always sends a POST with a JSON body. The token, when non-null, goes in an access_token
     * header. The status code is never checked: for an error status HttpURLConnection's
     * getInputStream throws, and that fails the test.
     */
    private static JsonObject post(String url, String token, String body) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled and a body written, HttpURLConnection sends a POST instead of a GET.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null)
        {
            c.setRequestProperty("access_token", token);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream())
        {
            // The answer must be a JSON object; getAsJsonObject throws on an array or a primitive.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void feedShowsEventsFromTheirTemplatesWithLinksToProfilesAndItems()
    {
        HomeActivity home = ItemTest.launchAs("dana");
        List<String> rows = openFeed(home);
        // Five days is 5 × 86,400,000 = 432,000,000 ms before now. Because the expected string is
        // computed at run time in the same MM/dd/yy US format, the check holds on any day.
        String fiveDaysAgo = new SimpleDateFormat("MM/dd/yy", Locale.US).format(new Date(System.currentTimeMillis() - 5 * 86400000L));
        assertEquals(fiveDaysAgo, rows.get(rows.indexOf("ErinPlans commented on The Moss Family") + 1));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("FrankPlays commented on The Moss Family",
                "The Moss Family was favorited by 1 player.", "The Moss Family was downloaded by 1 player.",
                "You have 2 new followers.", "ErinPlans showcased the lot Harbour Pub")));
        // The showcase row's thumbnail must have an image loaded into itemThumb.
        assertNotNull(row(home, "ErinPlans showcased the lot Harbour Pub").itemThumb.getDrawable());

        // The commenter's profile, then the item the comment is on, still by its own author.
        tapLink(row(home, "FrankPlays commented"), "FrankPlays");
        // follow pauses Home and waits for the profile screen that the span started.
        OtherUserProfileActivity profile = SignInTest.follow(home, OtherUserProfileActivity.class);
        AppHost.waitFor("profile", () -> AppHost.texts(profile.getWindow().getDecorView()).contains("FrankPlays"), 5000);
        // Up, the profile's way back that keeps Home's screen
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // back pauses the profile and resumes Home, so the same row can be looked up again for its
        // second link.
        SignInTest.back(profile, home);
        tapLink(row(home, "FrankPlays commented"), "The Moss Family");
        CommunityItemActivity item = SignInTest.follow(home, CommunityItemActivity.class);
        // Title and author are read from the item screen's custom action bar view. The author
        // differs from the commenter, which shows the item screen loaded the item itself and not
        // the comment.
        View bar = item.getActionBar().getCustomView();
        assertEquals("The Moss Family", ((TextView) bar.findViewById(R.id.creationTitle)).getText().toString());
        assertEquals("DanaDesigns", ((TextView) bar.findViewById(R.id.authorName)).getText().toString());
    }

    @Test
    public void signedOutTheFeedOffersLogInAndSignUp()
    {
        // Nobody signs in here, so the feed tab should show the signed-out panel in place of the
        // pull-to-refresh list.
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        DrawerTest.click(home, 1);
        GalleryTest.tab(home, 1);
        // No rows will ever load, so a short idle replaces the wait in feed().
        AppHost.idle(300);
        View panel = home.findViewById(R.id.activity_fragment_non_logged);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ptr_scroll_view).getVisibility());
        panel.findViewById(R.id.loginbtn).performClick();
        // The log-in button starts LoginActivity; follow waits for it.
        AppHost.follow(home, LoginActivity.class, 5000);
        panel.findViewById(R.id.loginNotLoggedRegister).performClick();
        // The sign-up button starts an intent whose data is the sign-up URL from resources. It is
        // read from the next started activity.
        Intent signUp = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.sign_up_url), signUp.getDataString());
    }

    @Test
    public void bellCountsNewFeedEntriesAndOpensTheFeed() throws Exception
    {
        HomeActivity home = ItemTest.launchAs("dana");
        // lastFeedId is static on HomeActivity and becomes non-empty after the first notifications
        // check. The count asserted later is 1, not the size of the feed, so entries up to that id
        // are not counted.
        AppHost.waitFor("first notifications check", () -> !HomeActivity.lastFeedId.isEmpty(), 10000);
        TextView count = home.findViewById(R.id.push_notfication_number);
        assertEquals(View.GONE, count.getVisibility());

        // Erin comments on Dana's Twin Starters.
        send("erin", "social", "{\"EA.Sims4.Network.SocialControlMessage.opcode\":\"EA.Sims4.Network.SOP_POST_SOCIAL_WALL\","
                + "\"EA.Sims4.Network.SocialControlMessage.postwallcommentmsg\":{\"EA.Sims4.Network.SocialPostWallCommentMessage.gallery_id\":"
                + "\"iJ2CAPbqEfGAAgIAAAAAAg==\",\"EA.Sims4.Network.SocialPostWallCommentMessage.message\":"
                + "{\"EA.Sims4.Network.SocialWallCommentMessage.message\":\"Sweet pair!\"}}}");
        // Advancing the main looper by one NOTIFICATIONS_REFRESHAL_TIME lets the periodic check
        // run again and find the new comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeActivity.NOTIFICATIONS_REFRESHAL_TIME));
        AppHost.waitFor("bell count", () -> count.getVisibility() == View.VISIBLE, 10000);
        // One comment sent since the first check gives a count of "1".
        assertEquals("1", count.getText().toString());
        // The count sits on the bell, leaving the title and Refine their room.
        AppHost.idle(100);
        // Widths are non-zero only after a layout pass, which the idle just before lets run.
        assertTrue(home.findViewById(R.id.title).getWidth() > 0);
        assertTrue(home.findViewById(R.id.popup_filters_button).getWidth() > 0);

        // Tapping the bell hides the count and switches to tab 1. The feed's newest row there is
        // the comment just sent.
        home.findViewById(R.id.layout_bell).performClick();
        AppHost.idle(300);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("ErinPlans commented on Twin Starters", feed(home).get(0));
    }

    @Test
    public void newsLoadsTheLocalizedPageAndOpensOutsideLinksAsNewsItems()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        DrawerTest.click(home, 1);
        WebView web = home.findViewById(R.id.news_fragment_webview);
        // The first URL loaded carries the locale, en_US here, and mobile=true.
        assertEquals("https://www.gallery.example/en_US/news?mobile=true", shadowOf(web).getLastLoadedUrl());
        // The WebViewClient is driven directly with two page starts: another page of the news
        // site, then a link to an outside host. The outside link must start NewsItemActivity.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.gallery.example/en_US/news?mobile=true&page=2", null);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://video.example/watch?v=1", null);
        NewsItemActivity item = AppHost.follow(home, NewsItemActivity.class, 5000);
        // Rotated, the item shows one page.
        item = AppHost.recreate(item);
        // Counting fragments that are non-null and added after the recreate catches a second page
        // fragment being added on top of the restored one.
        assertEquals(1, item.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded()).count());
        WebView page = item.findViewById(R.id.news_fragment_webview);
        // The recreated screen still loads the outside link it was opened with.
        assertEquals("https://video.example/watch?v=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void offlineNewsShowsTheReloadPanelUntilTheNetworkIsBack()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how ConnectivityManager reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DrawerTest.click(home, 1);
        WebView web = home.findViewById(R.id.news_fragment_webview);
        View panel = home.findViewById(R.id.not_connected);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Reload checks the network again at tap time. With the network restored, the panel hides
        // and the WebView shows.
        panel.findViewById(R.id.reload_page).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
