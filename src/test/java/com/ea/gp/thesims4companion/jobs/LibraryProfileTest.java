/*
 * Tests for My Library, My Profile and other users' profiles. They are assembled from other test
 * classes' helpers: ItemTest signs in and opens items, DrawerTest.click picks a drawer row,
 * GalleryTest switches tabs, works the filter popup and waits for tile names, and
 * SignInTest.follow takes the next started activity. NewsFeedTest.send posts a JSON control
 * message to a server channel as a user, both to set up data before launch and to check the
 * server's follow list afterwards. Each check against the server is paired with one against
 * TSMGApp.storage, so the app's local state and the server's are both covered.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.CommunityItemActivity;
import com.ea.gp.thesims4companion.activities.HashtagActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.OtherUserProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Library (saved and shared items, their local filters and empty states), My Profile, and
 * another user's profile with follow and unfollow.
 */
@RunWith(AppHost.FreshProcess.class)
public class LibraryProfileTest
{
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /** Waits until the shown tiles are the given items, in order. */
    private static void waitForTiles(Activity activity, String... names)
    {
        // Arrays.asList wraps the varargs so GalleryTest.waitForNames receives a List.
        GalleryTest.waitForNames(activity, Arrays.asList(names));
    }

    @Test
    public void libraryListsSavedAndSharedItems()
    {
        HomeActivity home = ItemTest.launchAs("dana");
        // Drawer row 2 is My Library; tab 0 lists saved items and tab 1 shared ones.
        DrawerTest.click(home, 2);
        waitForTiles(home, "Bright Pantry");
        GalleryTest.tab(home, 1);
        waitForTiles(home, "Twin Starters", "The Moss Family");
        GalleryTest.tab(home, 0);
        // Going back to tab 0 checks that the saved list is still there after the shared tab has
        // loaded.
        waitForTiles(home, "Bright Pantry");
    }

    @Test
    public void savedItemsAreFilteredLocally() throws Exception
    {
        // Dana saved a lot on another device too.
        NewsFeedTest.send("dana", "gallery", "{\"EA.Sims4.Network.ExchangeControlMessage.opcode\":\"EA.Sims4.Network.EOP_ADD_SAVEFORLATER_LIST\","
                + "\"EA.Sims4.Network.ExchangeControlMessage.item_weblist\":{\"EA.Sims4.Network.ExchangeItemListWebMessage.items\":"
                + "[{\"EA.Sims4.Network.ExchangeItemWithStatus.remote_id\":\"4o2KAPksEfGABQIAAAAAAg==\"}]}}");
        HomeActivity home = ItemTest.launchAs("dana");
        DrawerTest.click(home, 2);
        // The filter button is shown on the library.
        assertTrue(home.findViewById(R.id.popup_filters_button).isShown());

        // Lots of 30 x 20, priced 20,000 to 40,000, bars.
        filter(home, 2, 2, 3, 2);
        waitForTiles(home, "Harbour Pub");
        // Medium kitchens priced 5,000 to 10,000; then 10,000 to 30,000, which none is.
        filter(home, 3, 2, 1, 2);
        waitForTiles(home, "Bright Pantry");
        filter(home, 3, 2, 1, 3);
        // Filtering down to nothing shows the no-items view and not the empty-library view, since
        // the library itself still has items.
        AppHost.waitFor("no rooms", () -> home.findViewById(R.id.emptyList).isShown(), 15000);
        assertFalse(home.findViewById(R.id.emptyListSaved).isShown());
    }

    /**
     * Picks a category (1 households, 2 lots, 3 rooms) in the filter popup, then a choice in each of
     * its groups in turn, and applies them.
     */
    private static void filter(Activity activity, int category, int... choices)
    {
        // GalleryTest.openFilters opens the popup and returns its expandable group list.
        ExpandableListView groups = GalleryTest.openFilters(activity);
        GalleryTest.choose(groups, 1, category);
        // Lets 100 ms pass after the category is picked, before the later groups are chosen.
        AppHost.idle(100);
        for (int i = 0; i < choices.length; i++)
        {
            // The choice at index i goes to group 2 + i, so the order of choices follows the
            // popup's groups.
            GalleryTest.choose(groups, 2 + i, choices[i]);
        }
        ((View) groups.getParent()).findViewById(R.id.popup_filters_done_button).performClick();
    }

    @Test
    public void emptyLibraryOffersToBrowseTheGallery()
    {
        // This user has saved and shared nothing.
        HomeActivity home = ItemTest.launchAs("ivy");
        DrawerTest.click(home, 2);
        View saved = home.findViewById(R.id.emptyListSaved);
        AppHost.waitFor("empty saved list", saved::isShown, 15000);
        // Only the empty-saved view shows, not the filtered no-items text on top of it.
        assertFalse("no items-found text over it", home.findViewById(R.id.emptyList).isShown());
        saved.findViewById(R.id.browse_the_gallery_btn).performClick();
        // Browse the gallery starts HomeActivity again, not another screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        GalleryTest.tab(home, 1);
        // The shared tab shows its own empty view.
        AppHost.waitFor("empty shared list", () -> home.findViewById(R.id.emptyListShared).isShown(), 15000);
    }

    @Test
    public void myProfileShowsStatisticsEditsOnTheWebAndOpensTheLibrary()
    {
        HomeActivity home = ItemTest.launchAs("dana");
        // Drawer row 3 opens My Profile; the follower count reaching "2" marks the statistics as
        // loaded.
        DrawerTest.click(home, 3);
        TextView followers = home.findViewById(R.id.user_followers);
        AppHost.waitFor("statistics", () -> followers.getText().toString().equals("2"), 10000);
        assertEquals("DanaDesigns", ((TextView) home.findViewById(R.id.username)).getText().toString());
        assertEquals("47", ((TextView) home.findViewById(R.id.user_downloads)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.user_shared_items)).getText().toString());

        Menu menu = shadowOf(home).getOptionsMenu();
        // Edit opens the profile page in a browser through a VIEW intent with the my_profile_url
        // string.
        home.onOptionsItemSelected(menu.findItem(R.id.menu_item_edit));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(home.getString(R.string.my_profile_url), web.getDataString());

        // The catalog button starts another HomeActivity showing the user's library.
        home.findViewById(R.id.btn_view_catalog).performClick();
        HomeActivity library = SignInTest.follow(home, HomeActivity.class);
        waitForTiles(library, "Bright Pantry");
    }

    /** Opens an item from its gallery tile, then its author's profile from the author's name. */
    private static OtherUserProfileActivity author(HomeActivity home, String item)
    {
        CommunityItemActivity page = ItemTest.open(home, item);
        // The author's name is in the page's action bar custom view.
        page.getActionBar().getCustomView().findViewById(R.id.authorName).performClick();
        return SignInTest.follow(page, OtherUserProfileActivity.class);
    }

    /** The ids of the users a user follows, as the server lists them. */
    private static String followed(String user) throws Exception
    {
        // Sends a feed-list request on the social channel as the user and returns the response as
        // text; callers only check whether it contains a user id.
        return NewsFeedTest.send(user, "social", "{\"EA.Sims4.Network.SocialControlMessage.opcode\":\"EA.Sims4.Network.SOP_FEED_LIST\"}").toString();
    }

    @Test
    public void followAndUnfollowChangeTheLabelFollowersAndFollowedList() throws Exception
    {
        HomeActivity home = ItemTest.launchAs("dana");
        // Opens the profile of Hilltop Manor's author; a follower count of "1" and the FOLLOWING
        // label show that the signed-in user already follows this author.
        OtherUserProfileActivity erin = author(home, "Hilltop Manor");
        CheckBox follow = erin.findViewById(R.id.follow_btn);
        TextView followers = erin.findViewById(R.id.user_followers);
        AppHost.waitFor("statistics", () -> followers.getText().toString().equals("1"), 10000);
        assertEquals("FOLLOWING", follow.getText().toString());
        assertEquals("30", ((TextView) erin.findViewById(R.id.user_downloads)).getText().toString());
        assertEquals("3", ((TextView) erin.findViewById(R.id.user_shared_items)).getText().toString());

        // Unfollowing sets the label to FOLLOW and the followers to 0, and removes the id both
        // from local storage and from the server's list.
        follow.performClick();
        AppHost.waitFor("unfollowed", () -> follow.getText().toString().equals("FOLLOW"), 10000);
        assertEquals("0", followers.getText().toString());
        assertFalse(TSMGApp.storage.isUserFollowed("1000000002"));
        assertFalse(followed("dana").contains("1000000002"));

        // Following again restores each of the three.
        follow.performClick();
        AppHost.waitFor("followed", () -> follow.getText().toString().equals("FOLLOWING"), 10000);
        assertEquals("1", followers.getText().toString());
        assertTrue(TSMGApp.storage.isUserFollowed("1000000002"));
        assertTrue(followed("dana").contains("1000000002"));

        erin.findViewById(R.id.btn_view_catalog).performClick();
        // From another user's profile the catalog opens a HashtagActivity listing that user's
        // three shared items.
        HashtagActivity catalog = SignInTest.follow(erin, HashtagActivity.class);
        waitForTiles(catalog, "Harbour Pub", "Stone Spa Room", "Hilltop Manor");
    }

    @Test
    public void aBlockedUserCannotBeFollowed() throws Exception
    {
        HomeActivity home = ItemTest.launchAs("erin");
        NewsFeedTest.openFeed(home);
        // The blocked user's profile is reached through the name link in a news-feed row.
        NewsFeedTest.tapLink(NewsFeedTest.row(home, "IvyBlocked commented"), "IvyBlocked");
        OtherUserProfileActivity ivy = SignInTest.follow(home, OtherUserProfileActivity.class);
        CheckBox follow = ivy.findViewById(R.id.follow_btn);
        int grey = ivy.getResources().getColor(R.color.solidGreyText);
        // A grey follow label marks the profile as one that cannot be followed and serves as its
        // readiness signal.
        AppHost.waitFor("greyed label", () -> follow.getCurrentTextColor() == grey, 10000);

        follow.performClick();
        // The click leaves the box unchecked and shows the cannot-follow toast.
        assertFalse(follow.isChecked());
        assertEquals(ivy.getString(R.string.UI_Exchange_PlayerProfile_Labels_CannotFollow), ShadowToast.getTextOfLatestToast());
        // After 500 ms, neither local storage nor the server lists the id, so no follow took
        // effect.
        AppHost.idle(500);
        assertFalse(TSMGApp.storage.isUserFollowed("1000000004"));
        assertFalse(followed("erin").contains("1000000004"));
    }
}
