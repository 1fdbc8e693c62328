/*
 * Drives search from a hashtag screen's search item and checks each results screen by its title
 * and item names. openHashtag opens a trending hashtag from gallery tab 1. search then expands the
 * search action view, picks a criterion in its panel and submits the query. Finally it starts the
 * results HashtagActivity itself with an ACTION_SEARCH intent, standing in for the platform's
 * delivery. Tests feed one results screen into the next search, so a criterion picked earlier can
 * carry over.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HashtagActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.widget.SearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the search item of a hashtag screen: by item name, by creator and by hashtag, each
 * criterion picked in the panel the search view lays over the screen.
 */
@RunWith(AppHost.FreshProcess.class)
public class SearchTest
{
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /** Opens the hashtag screen of the second trending hashtag (#modern) from the most popular tab. */
    static HashtagActivity openHashtag(HomeActivity home)
    {
        // Gallery tab 1 shows the trending hashtags once it has loaded; the wait ends when
        // hashtag2 is visible.
        GalleryTest.tab(home, 1);
        AppHost.waitFor("trending hashtags", () -> home.findViewById(R.id.hashtag2) != null
                && home.findViewById(R.id.hashtag2).getVisibility() == View.VISIBLE, 20000);
        ((View) home.findViewById(R.id.hashtag2).getParent()).performClick();
        // The tap lands on hashtag2's parent view rather than on the label itself.
        HashtagActivity hashtag = AppHost.follow(home, HashtagActivity.class, 10000);
        // A known item in the results shows the hashtag's items have loaded.
        AppHost.waitFor("hashtag results", () -> GalleryTest.names(hashtag).contains("Hilltop Manor"), 20000);
        return hashtag;
    }

    /**
     * Opens the search item, picks a criterion in the panel it shows and submits the text; the
     * platform then sends the search to the searchable activity, which shows the results.
     */
    static HashtagActivity search(HashtagActivity from, int criterion, String text)
    {
        MenuItem item = shadowOf(from).getOptionsMenu().findItem(R.id.options_menu_main_search);
        item.expandActionView();
        // The criteria panel must be showing as soon as the item expands, before any criterion is
        // picked.
        assertTrue(from.findViewById(R.id.search_criteria).isShown());
        from.findViewById(criterion).performClick();
        ((SearchView) item.getActionView()).setQuery(text, true);
        // After the query is submitted, the panel is gone from the view tree, not just hidden.
        assertEquals(null, from.findViewById(R.id.search_criteria));
        // Putting the text under SearchManager.QUERY stands in for the search the platform would
        // send. The screen returned is a new HashtagActivity.
        return AppHost.start(HashtagActivity.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), HashtagActivity.class)
                .putExtra(SearchManager.QUERY, text));
    }

    @Test
    public void searchByItemNameShowsTheItemsNamedSo()
    {
        HashtagActivity found = search(openHashtag(GalleryTest.launch()), R.id.item_name, "Moss");
        // The results screen's title is the query text.
        assertEquals("Moss", found.getActionBar().getTitle());
        GalleryTest.waitForNames(found, Arrays.asList("The Moss Family"));

        // A name nothing has shows the empty list.
        HashtagActivity none = search(found, R.id.item_name, "Zebra");
        // The empty view may start hidden, so the wait lets the search finish before its text is
        // read.
        View empty = none.findViewById(R.id.emptyList);
        AppHost.waitFor("empty list", () -> empty.getVisibility() == View.VISIBLE, 20000);
        assertEquals(Arrays.asList(none.getString(R.string.label_no_items)), AppHost.texts(empty));
    }

    @Test
    public void searchByCreatorShowsTheirItems()
    {
        HomeActivity home = GalleryTest.launch();
        // The filter dialog is opened and confirmed with its positive button before signing in.
        home.findViewById(R.id.popup_filters_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryTest.signIn(home, "erin", "erin-pw");
        HashtagActivity hashtag = openHashtag(home);

        MenuItem item = shadowOf(hashtag).getOptionsMenu().findItem(R.id.options_menu_main_search);
        item.expandActionView();
        // Picking creator switches the query hint to the origin default text. The item is
        // collapsed again before search() expands it anew.
        hashtag.findViewById(R.id.origin_id).performClick();
        assertEquals(hashtag.getString(R.string.UI_Exchange_Filters_SearchBar_OriginDefaultText),
                ((SearchView) item.getActionView()).getQueryHint().toString());
        item.collapseActionView();

        HashtagActivity found = search(hashtag, R.id.origin_id, "ErinPlans");
        assertEquals("ErinPlans", found.getActionBar().getTitle());
        // The expected names are this creator's items.
        GalleryTest.waitForNames(found, Arrays.asList("Harbour Pub", "Stone Spa Room", "Hilltop Manor"));
    }

    @Test
    public void searchByHashtagShowsTheTaggedItems()
    {
        HashtagActivity found = search(openHashtag(GalleryTest.launch()), R.id.hashtag, "#family");
        assertEquals("#family", found.getActionBar().getTitle());
        GalleryTest.waitForNames(found, Arrays.asList("The Moss Family"));

        // Opened again, the panel shows item name, and a search goes by it.
        MenuItem item = shadowOf(found).getOptionsMenu().findItem(R.id.options_menu_main_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("Moss", true);
        // No criterion is clicked this time, so the query goes by what the reopened panel had
        // chosen. The title then shows "Moss".
        HashtagActivity byName = AppHost.start(HashtagActivity.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), HashtagActivity.class)
                .putExtra(SearchManager.QUERY, "Moss"));
        assertEquals("Moss", byName.getActionBar().getTitle());
    }
}
