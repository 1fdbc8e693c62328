/*
 * Exercises the gallery screens against a server fed from a per-test copy of the test data, so a
 * test can add or delete item files and restart the server between loads. Tiles are found by
 * walking the visible view tree for ItemSmallView, and their names are read from it.
 * waitForNames() polls until those names match a list exactly, order included. Other helpers drive
 * a three-event pull, tab taps, the filter popup, and a sign-in that also pauses and resumes the
 * screen below. Signed out, the newest tab lists only CURATED; signed in, it lists FIRST_PAGE,
 * which the filters narrow.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HashtagActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;
import com.ea.gp.thesims4companion.models.ExpandableListGroup;
import com.ea.gp.thesims4companion.views.ItemSmallView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import standin.server.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community gallery: the newest tab (tiles, pull to refresh, paging, empty and no-connection
 * states), the most popular tab with its trending hashtags, and the filter popup.
 */
@RunWith(AppHost.FreshProcess.class)
public class GalleryTest
{

    /** The first page of the newest tab when signed in (ten of twelve items, newest first). */
    static final List<String> FIRST_PAGE = Arrays.asList("Harbour Pub", "Quiet Painter", "Stone Spa Room",
            "Twin Starters", "Bright Pantry", "Hilltop Manor", "The Moss Family", "Sunny Nook", "Quiet Study",
            "Green Laundry");
    /**
     * The two curated items, newest first: everything a signed-out user sees on the newest tab,
     * and what the premium source filter leaves.
     */
    static final List<String> CURATED = Arrays.asList("Hilltop Manor", "The Moss Family");

    /** A copy of the test data, so a test can change the server's items between loads. */
    private File data;

    @Before
    public void setUp() throws Exception
    {
        // Each test gets a new temporary directory, so item changes never reach AppHost.TEST_DATA
        // or the next test.
        data = Files.createTempDirectory("gallery").toFile();
        try (Stream<Path> files = Files.walk(AppHost.TEST_DATA.toPath()))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path to = data.toPath().resolve(AppHost.TEST_DATA.toPath().relativize(p).toString());
                // Files.walk lists a directory before its contents, so each folder exists before
                // files are copied into it. For the root the mapped path is the copy itself, which
                // already exists and is skipped. Files.copy makes an empty folder for a directory
                // and copies the bytes of a file.
                if (!Files.isDirectory(to))
                {
                    Files.copy(p, to);
                }
            }
        }
        // The server reads from the copy; tests that change files start it again, and tearDown
        // stops it.
        AppHost.startServer(data);
    }

    @After
    public void tearDown()
    {
        Main.stop();
    }

    /** The shown tiles under a view, in order. */
    static List<ItemSmallView> tiles(View view)
    {
        List<ItemSmallView> out = new ArrayList<>();
        // A hidden view drops its whole subtree. The walk goes depth first in child order and does
        // not look inside a tile.
        if (view.getVisibility() == View.VISIBLE)
        {
            if (view instanceof ItemSmallView)
            {
                out.add((ItemSmallView) view);
            }
            else if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    out.addAll(tiles(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The names on the shown tiles, in order. */
    static List<String> names(Activity activity)
    {
        List<String> out = new ArrayList<>();
        for (ItemSmallView tile : tiles(activity.getWindow().getDecorView()))
        {
            out.add(((TextView) tile.findViewById(R.id.itemName)).getText().toString());
        }
        return out;
    }

    static void waitForNames(Activity activity, List<String> expected)
    {
        // The match is exact, count and order included, so an extra or missing tile keeps it
        // waiting until the 20-second limit.
        AppHost.waitFor("tiles " + expected, () -> names(activity).equals(expected), 20000);
    }

    static HomeActivity launch()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // The launch counts as done only once the signed-out newest tab shows its curated items.
        waitForNames(home, CURATED);
        return home;
    }

    /** Pulls the shown list down past the refresh threshold and lets go. */
    static void pullDown(Activity activity)
    {
        View list = activity.findViewById(R.id.ptr_scroll_view);
        // All three events share the down time t: the finger lands at y 10, is dragged to y 400 (a
        // 390-pixel pull) and lifts where it stopped.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Opens a tab of the shown tab host. */
    static void tab(Activity activity, int index)
    {
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        AppHost.idle(100);
    }

    /** Types a user's pair into the login screen the app opened, and comes back once it has signed in. */
    static void signIn(Activity from, String user, String password)
    {
        LoginActivity login = AppHost.follow(from, LoginActivity.class, 10000);
        ((EditText) login.findViewById(R.id.loginUserET)).setText(user);
        ((EditText) login.findViewById(R.id.loginPwdET)).setText(password);
        login.findViewById(R.id.loginConnectBT).performClick();
        // The login screen finishing is the sign that sign-in went through.
        AppHost.waitFor("sign-in", login::isFinishing, 20000);
        // Back on the screen below, which pauses and resumes as the login screen comes and goes.
        ReflectionHelpers.callInstanceMethod(Activity.class, from, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, from, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "test"));
        // The short idle lets the work started by the resume run before the caller waits for the
        // signed-in list.
        AppHost.idle(100);
    }

    /** Taps the filter button; returns the popup's list of groups. */
    static ExpandableListView openFilters(Activity activity)
    {
        activity.findViewById(R.id.popup_filters_button).performClick();
        AppHost.idle(100);
        // The popup is the application's latest one, and its groups are an expandable list inside
        // its content view.
        return (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_filters_common);
    }

    /** Opens a group of the popup and taps one of its choices. */
    static void choose(ExpandableListView groups, int group, int child)
    {
        // The group is tapped first to open it, since a child has a flat list position only while
        // its group is expanded; both taps pass null as the view.
        groups.performItemClick(null,
                groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        groups.performItemClick(null,
                groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }

    static String filterButton(Activity activity)
    {
        // The label carries the count of active filters, as in "Refine (1)", and reads just
        // "Refine" when none is set.
        return ((TextView) activity.findViewById(R.id.popup_filters_button_text)).getText().toString();
    }

    @Test
    public void newestTabShowsTilesAndPullingDownShowsNewItems() throws Exception
    {
        HomeActivity home = launch();
        ItemSmallView tile = tiles(home.getWindow().getDecorView()).get(0);
        // The tile's texts in order: the name, the author with a leading space, then two numbers.
        assertEquals(Arrays.asList("Hilltop Manor", " ErinPlans", "25", "16"), AppHost.texts(tile));
        // The picture has loaded as a bitmap.
        assertTrue(((ImageView) tile.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);

        // A new curated item is shared on the server between two loads.
        String doc = new String(Files.readAllBytes(new File(data, "items/lot_villa.json").toPath()),
                StandardCharsets.UTF_8).replace("Hilltop Manor", "Cliff House")
                .replace("8QPyAPLrEfGABAIAAAAAAg==", "AAAAAPksEfGABQIAAAAAAw==").replace("1796723060", "1797999999");
        // The villa item's copy gets a new name and two other values replaced, so the server lists
        // it as a separate item that comes first after the pull; its picture folder is copied
        // alongside.
        Files.write(new File(data, "items/lot_cliff.json").toPath(), doc.getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(new File(data, "items/lot_cliff").toPath());
        Files.copy(new File(data, "items/lot_villa/00.jpg").toPath(),
                new File(data, "items/lot_cliff/00.jpg").toPath());
        // The server is started again so it reads the added files before the pull.
        AppHost.startServer(data);
        pullDown(home);
        waitForNames(home, Arrays.asList("Cliff House", "Hilltop Manor", "The Moss Family"));
        // The toast counts the items the pull added, here one.
        assertEquals("1 new items", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reachingTheBottomLoadsTheNextPage()
    {
        HomeActivity home = launch();
        // Signed out, the filter button asks the user to log in; its positive button opens the
        // login screen, which signIn() then fills in.
        home.findViewById(R.id.popup_filters_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(home, "dana", "dana-pw");
        waitForNames(home, FIRST_PAGE);
        ((PullToRefreshScrollView) home.findViewById(R.id.ptr_scroll_view)).getRefreshableView().scrollTo(0, 100000);
        // Scrolling far past the bottom loads the next page, appended after the first ten to make
        // all twelve.
        List<String> all = new ArrayList<>(FIRST_PAGE);
        all.addAll(Arrays.asList("Small Gym", "Cosy Attic"));
        waitForNames(home, all);
    }

    @Test
    public void withNothingToShowTheListSaysSo() throws Exception
    {
        // Signed out, the newest tab shows curated items only; a pull after they are gone leaves none.
        HomeActivity home = launch();
        // Deleting both curated item files and restarting the server leaves a signed-out user
        // nothing to list.
        new File(data, "items/lot_villa.json").delete();
        new File(data, "items/hh_gloom.json").delete();
        AppHost.startServer(data);
        pullDown(home);
        View empty = home.findViewById(R.id.emptyList);
        AppHost.waitFor("empty list", () -> empty.getVisibility() == View.VISIBLE, 20000);
        // The empty view holds only the no-items label, and no tile is visible.
        assertEquals(Arrays.asList(home.getString(R.string.label_no_items)), AppHost.texts(empty));
        assertEquals(new ArrayList<String>(), names(home));
    }

    @Test
    public void offlineTheGalleryShowsNoConnectionUntilReloaded()
    {
        // Started offline, Home opens on the no-connection page; back online, its reload shows the items.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back; setting it to null makes the app see
        // no connection.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // Offline at launch, Home shows the whole no-connection page in place of the gallery.
        AppHost.waitFor("no connection page", () -> AppHost.texts(home.getWindow().getDecorView())
                .contains(home.getString(R.string.no_connection)), 20000);
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, that page's reload button loads the curated items.
        home.findViewById(R.id.reload_page).performClick();
        waitForNames(home, CURATED);

        // Offline again, a pull shows the gallery's own no-connection state.
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline after a load, a pull shows the gallery's own no-connection view, with a
        // background over the tiles.
        pullDown(home);
        View offline = home.findViewById(R.id.emptyNoConnection);
        AppHost.waitFor("no connection", () -> offline.getVisibility() == View.VISIBLE, 20000);
        assertTrue(AppHost.texts(offline).contains(home.getString(R.string.no_connection)));
        assertNotNull("a background over the tiles", offline.getBackground());

        shadowOf(network).setActiveNetworkInfo(online);
        // The reload button inside that view reloads the list and hides the view once the network
        // is back.
        offline.findViewById(R.id.reload_page).performClick();
        waitForNames(home, CURATED);
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void mostPopularShowsTrendingHashtagsThatOpenTheirItems()
    {
        HomeActivity home = launch();
        // Tab 1 is most popular, and its order differs from the newest tab's.
        tab(home, 1);
        // By downloads in the last week: the Moss Family was downloaded two days ago.
        List<String> popular = Arrays.asList("The Moss Family", "Hilltop Manor");
        waitForNames(home, popular);
        // Each tab shows its list again when it comes back.
        tab(home, 0);
        waitForNames(home, CURATED);
        tab(home, 1);
        waitForNames(home, popular);
        List<String> tags = new ArrayList<>();
        // The three hashtag views are read by id, in their order on screen.
        for (int id : new int[] {R.id.hashtag1, R.id.hashtag2, R.id.hashtag3})
        {
            tags.add(((TextView) home.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("#family", "#modern", "#artist"), tags);

        ((View) home.findViewById(R.id.hashtag2).getParent()).performClick();
        // The tap goes to the hashtag's parent row; it opens a screen titled with the tag that
        // lists the items carrying it on both of its tabs.
        HashtagActivity hashtag = AppHost.follow(home, HashtagActivity.class, 10000);
        assertEquals("#modern", hashtag.getActionBar().getTitle());
        waitForNames(hashtag, Arrays.asList("Hilltop Manor"));
        tab(hashtag, 1);
        waitForNames(hashtag, Arrays.asList("Hilltop Manor"));
    }

    @Test
    public void filtersNarrowTheListAndClearResetsThem()
    {
        HomeActivity home = launch();
        // Signed out, the filter button asks to log in.
        home.findViewById(R.id.popup_filters_button).performClick();
        // Signed out, the filter button raises the locked dialog, and its positive button leads on
        // to sign-in.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.locked_message_filter), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(home, "dana", "dana-pw");
        waitForNames(home, FIRST_PAGE);

        // Source: premium (curated) items only.
        ExpandableListView groups = openFilters(home);
        // Group 0 is Source; its child 1 keeps curated items only, and the button then counts one
        // active filter.
        choose(groups, 0, 1);
        ((View) groups.getParent()).findViewById(R.id.popup_filters_done_button).performClick();
        waitForNames(home, CURATED);
        assertEquals("Refine (1)", filterButton(home));

        // Clear puts every group back to All.
        groups = openFilters(home);
        ((View) groups.getParent()).findViewById(R.id.popup_filters_clear_button).performClick();
        ((View) groups.getParent()).findViewById(R.id.popup_filters_done_button).performClick();
        // Clear followed by done brings back the full signed-in first page and the plain label.
        waitForNames(home, FIRST_PAGE);
        assertEquals("Refine", filterButton(home));

        // Lots of 30 x 20, priced 20,000 to 40,000, bars.
        groups = openFilters(home);
        // Choosing category child 2 adds three groups after Category, read back here by title
        // before the rest of the choices.
        choose(groups, 1, 2);
        AppHost.idle(100);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++)
        {
            titles.add(((ExpandableListGroup) groups.getExpandableListAdapter().getGroup(i)).getTitle());
        }
        assertEquals(Arrays.asList("Source", "Category", "Size", "Price", "Lot type"), titles);
        // Each of these choices sets one more group, so four filters are active together with the
        // category, and a single item is left.
        choose(groups, 2, 2);
        choose(groups, 3, 3);
        choose(groups, 4, 2);
        ((View) groups.getParent()).findViewById(R.id.popup_filters_done_button).performClick();
        waitForNames(home, Arrays.asList("Harbour Pub"));
        assertEquals("Refine (4)", filterButton(home));
    }
}
