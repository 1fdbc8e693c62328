/*
 * Robolectric tests that drive the community item page from end to end. Each test launches Home,
 * signing in through the drawer's login row when it needs a user, then finds an item's tile by
 * walking the view tree, clicks it and follows the started activity. The static helpers stand in
 * for the activity lifecycle: they call performPause and performResume through reflection and hand
 * a finished page's result back to Home, so the order pause, follow, resume matters.
 * LibraryProfileTest reuses launchAs and open. Dialogs, popups and toasts are read from
 * Robolectric's shadows after the main looper has run.
 */
package com.ea.gp.thesims4companion.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.CommunityItemActivity;
import com.ea.gp.thesims4companion.activities.CommunityItemExtendedActivity;
import com.ea.gp.thesims4companion.activities.HashtagActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;
import com.ea.gp.thesims4companion.activities.OtherUserProfileActivity;
import com.ea.gp.thesims4companion.adapters.GalleryAdapter;
import com.ea.gp.thesims4companion.views.ItemSmallView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A community item, from a gallery tile: its page (pictures, counts, author), its information tab,
 * like, save to My Library, report, the owner's removal, sharing and the author's profile.
 */
@RunWith(AppHost.FreshProcess.class)
public class ItemTest
{
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /** The shown tile of an item, when its gallery holds it (not a tile a reload is replacing). */
    static ItemSmallView tile(View view, String name)
    {
        // A tile counts only if it is on screen and has a model with the wanted name; the null
        // check on the model comes before the name is read.
        if (view instanceof ItemSmallView && view.isShown() && ((ItemSmallView) view).getModel() != null
                && name.equals(((ItemSmallView) view).getModel().getName()))
        {
            // Reads the private field "adapter" of the tile's parent by reflection, so that parent
            // must have such a field holding a GalleryAdapter. A tile whose model is no longer in
            // the adapter's data belongs to a reload in progress and gives null.
            GalleryAdapter adapter = ReflectionHelpers.getField(view.getParent(), "adapter");
            return adapter.getData().contains(((ItemSmallView) view).getModel()) ? (ItemSmallView) view : null;
        }
        // Depth-first search over children in index order; the first match wins, so with two
        // matching tiles the earlier child is returned.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                ItemSmallView found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                {
                    return found;
                }
            }
        }
        // Null both for a view that doesn't match and for a subtree with no match.
        return null;
    }

    /** The shown views with that id under the root. */
    static List<View> shown(View view, int id)
    {
        List<View> out = new ArrayList<>();
        // Unlike tile, this collects every match, the root included, rather than stopping at the
        // first one.
        if (view.getId() == id && view.isShown())
        {
            out.add(view);
        }
        // The instanceof test is part of the loop condition, so a leaf view runs no iterations and
        // the cast is never reached for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            out.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    /** Taps an item's tile on a gallery screen and waits until its page has loaded. */
    static CommunityItemActivity open(Activity home, String name)
    {
        // The decor view is the whole window, so tiles in any tab or container of the screen are
        // searched.
        View decor = home.getWindow().getDecorView();
        // Waits up to 20 s for a current tile, then lets 1100 ms more pass on the looper before
        // clicking.
        AppHost.waitFor(name + " tile", () -> tile(decor, name) != null, 20000);
        AppHost.idle(1100);
        // The tile is looked up again because the wait keeps only a true or false result.
        tile(decor, name).performClick();
        // Home is paused by hand before the new page is followed, as it would be when a real
        // activity starts on top of it.
        pause(home);
        CommunityItemActivity item = AppHost.follow(home, CommunityItemActivity.class, 10000);
        // The page counts as loaded once its information button is on screen.
        AppHost.waitFor("item loaded", () -> item.findViewById(R.id.information).isShown(), 20000);
        return item;
    }

    /** Opens the item's Information (0) or Comments (1) tab with its button. */
    static CommunityItemExtendedActivity tab(CommunityItemActivity item, int button)
    {
        // Despite the 0 and 1 in the description, button is a view id such as R.id.information.
        item.findViewById(button).performClick();
        CommunityItemExtendedActivity ext = AppHost.follow(item, CommunityItemExtendedActivity.class, 10000);
        // The extended page is given 1 s to fill its views before callers read them.
        AppHost.idle(1000);
        return ext;
    }

    /** Launches the app and signs in from the drawer's login row as one of the data's users (password: name-pw). */
    static HomeActivity launchAs(String user)
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        // Row 6 of the drawer is taken to be the login row.
        drawer(home, 6);
        pause(home);
        LoginActivity login = AppHost.follow(home, LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.loginUserET)).setText(user);
        ((EditText) login.findViewById(R.id.loginPwdET)).setText(user + "-pw");
        login.findViewById(R.id.loginConnectBT).performClick();
        // Success is detected by the login screen finishing; a failed sign-in only shows up as
        // this 20 s wait timing out.
        AppHost.waitFor("sign-in", login::isFinishing, 20000);
        // The login screen is paused and Home resumed by hand, so Home goes through onResume as it
        // would when returning on a device.
        pause(login);
        resume(home);
        return home;
    }

    /** Taps a row of the drawer. */
    static void drawer(HomeActivity home, int row)
    {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Builds a new row view from the drawer's adapter and passes the row index as both
        // position and id.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        AppHost.idle(200);
    }

    /** Goes back from a finished item page to Home, handing Home the page's result. */
    static void backHome(HomeActivity home, Activity item)
    {
        // A page already closed by a report or removal is not sent back a second time.
        if (!item.isFinishing())
        {
            item.onBackPressed();
        }
        pause(item);
        // Hands Home the page's starting intent as the request, plus the page's result code and
        // data, the way onActivityResult would receive them.
        shadowOf(home).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        resume(home);
    }

    /** Goes back Home from the closed page of an item and waits for the gallery to reload without it. */
    static void leavesTheGallery(HomeActivity home, Activity item, String name)
    {
        backHome(home, item);
        View decor = home.getWindow().getDecorView();
        // The Harbour Pub tile shows that the gallery has reloaded; because tile skips stale
        // tiles, a removed item's old tile still on screen doesn't hold up the wait.
        AppHost.waitFor("the gallery without " + name, () -> tile(decor, "Harbour Pub") != null && tile(decor, name) == null, 20000);
    }

    static void pause(Activity activity)
    {
        // Calls Activity's hidden performPause through reflection, which runs onPause.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
    }

    static void resume(Activity activity)
    {
        // Looks up performResume with a boolean and a String parameter on Activity and passes
        // false and "test" as they stand; the call fails if the platform's Activity has no method
        // with that signature.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "test"));
        AppHost.idle(100);
    }

    static AlertDialog dialog()
    {
        // The most recent alert dialog in the process, not per activity, so it must be read right
        // after the action that opened it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog and lets its listener run. */
    static void press(int button)
    {
        // The button is one of the DialogInterface.BUTTON_ constants; its click listener runs
        // during the 100 ms idle.
        dialog().getButton(button).performClick();
        AppHost.idle(100);
    }

    static String string(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String counts(Activity item)
    {
        // Downloads and favourites joined as "downloads/favourites", e.g. "41/22".
        return ((TextView) item.findViewById(R.id.amountDownloads)).getText() + "/" + ((TextView) item.findViewById(R.id.amountFavorites)).getText();
    }

    @Test
    public void tileOpensTheItemWithItsPicturesCountsAndAuthor()
    {
        // No user is signed in here, which is why liking later opens the login prompt.
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        CommunityItemActivity item = open(home, "The Moss Family");
        View bar = item.getActionBar().getCustomView();
        assertEquals("The Moss Family", ((TextView) bar.findViewById(R.id.creationTitle)).getText().toString());
        assertEquals("DanaDesigns", ((TextView) bar.findViewById(R.id.authorName)).getText().toString());
        // one download and one favourite of the data's starting marks are added to the document's 40 and 21
        assertEquals("41/22", counts(item));
        // The picture count grows once the extra pictures arrive, so it is polled rather than read
        // once.
        ViewPager pager = (ViewPager) item.findViewById(R.id.pager);
        // the cover and the pictures of the three sims, once the more pictures task is done
        AppHost.waitFor("all pictures", () -> pager.getAdapter().getCount() == 4, 10000);
        assertTrue(item.findViewById(R.id.indicator).isShown());
        // the avatar is the author's 64 px picture from the avatar server (the placeholder is 48 px)
        ImageView avatar = (ImageView) bar.findViewById(R.id.userAvatarImage);
        AppHost.waitFor("avatar", () ->
        {
            // Picasso hands over its batch after a delay of the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64;
        }, 10000);

        // signed out, liking asks to log in
        item.findViewById(R.id.favorite).performClick();
        AppHost.idle(200);
        // A signed-out like shows a dialog rather than changing the mark or the count.
        assertEquals(string(R.string.locked_message_likes), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts the login screen; getNextStartedActivity also takes that
        // intent off the shadow's queue.
        assertEquals(LoginActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void informationShowsTheSimsAndTheirIconsOpenPopups()
    {
        HomeActivity home = launchAs("frank");
        CommunityItemExtendedActivity info = tab(open(home, "The Moss Family"), R.id.information);
        List<String> texts = AppHost.texts(info.getWindow().getDecorView());
        // The household's title appears in upper case on the information tab.
        assertTrue(texts.toString(), texts.containsAll(List.of("THE MOSS FAMILY", "Morty Gloom", "Bella Gloom", "Cass Gloom")));
        // Morty's aspiration, then his first trait
        info.findViewById(R.id.aspiration).performClick();
        // Popups are tracked by the application's shadow, so the latest one is whichever icon was
        // clicked last.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(List.of("Wealth Builder", "Aims at wealth builder."), AppHost.texts(popup.getContentView()));
        info.findViewById(R.id.trait1).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(List.of("Gloomy", "This Sim is gloomy."), AppHost.texts(popup.getContentView()));

        // another household opened from here (its #family hashtag) leaves these sims in place
        TextView description = (TextView) info.findViewById(R.id.descDescContentTV);
        Spanned text = (Spanned) description.getText();
        // The second clickable span in the description is the household's #family hashtag; the
        // spans come back in text order.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(description);
        // The information page is paused before the hashtag screen is followed, just as open does
        // for Home.
        pause(info);
        HashtagActivity hashtag = AppHost.follow(info, HashtagActivity.class, 5000);
        // open accepts any Activity, so here it taps a tile in the hashtag screen's results.
        CommunityItemActivity other = open(hashtag, "Twin Starters");
        AppHost.waitFor("its pictures", () -> ((ViewPager) other.findViewById(R.id.pager)).getAdapter().getCount() == 3, 10000);
        // The first page's view tree is read again, after the second household has loaded, to show
        // that its sims were not replaced.
        texts = AppHost.texts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Morty Gloom", "Bella Gloom", "Cass Gloom")));
    }

    @Test
    public void informationShowsLotsAndRoomsAndAHashtagOpensItsItems()
    {
        HomeActivity home = launchAs("frank");
        CommunityItemActivity item = open(home, "Harbour Pub");
        CommunityItemExtendedActivity info = tab(item, R.id.information);
        List<String> texts = AppHost.texts(info.getWindow().getDecorView());
        // The lot's type, price, size and room counts are expected among the tab's texts.
        assertTrue(texts.toString(), texts.containsAll(List.of("Bar", "§35,000", "30 x 20", "Bedrooms", "0", "Bathrooms", "1")));

        TextView description = (TextView) info.findViewById(R.id.descDescContentTV);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] tags = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first hashtag span covers exactly the text "#nightlife".
        assertEquals("#nightlife", text.subSequence(text.getSpanStart(tags[0]), text.getSpanEnd(tags[0])).toString());
        tags[0].onClick(description);
        HashtagActivity hashtag = AppHost.follow(info, HashtagActivity.class, 5000);
        AppHost.waitFor("the hashtag's items", () -> tile(hashtag.getWindow().getDecorView(), "Harbour Pub") != null, 20000);
        assertTrue(AppHost.texts(hashtag.getWindow().getDecorView()).contains("#nightlife"));
        // The room is outside the hashtag's results even though it has the same author.
        assertEquals(null, tile(hashtag.getWindow().getDecorView(), "Stone Spa Room"));

        // Both screens above the item are closed and the item's result goes to Home before the
        // next item is opened from Home.
        hashtag.finish();
        info.finish();
        backHome(home, item);
        info = tab(open(home, "Stone Spa Room"), R.id.information);
        texts = AppHost.texts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Room type", "Bathroom", "§4,200", "3 x 3")));
    }

    @Test
    public void likeAndUnlikeChangeTheMarkAndCount()
    {
        HomeActivity home = launchAs("frank");
        CommunityItemActivity item = open(home, "Harbour Pub");
        View favourite = item.findViewById(R.id.favorite);
        assertFalse(favourite.isSelected());
        // The signed-in user has not liked this item yet: 3 downloads and 1 favourite. Liking
        // raises the favourites to 2 and unliking returns them to 1; downloads stay unchanged.
        assertEquals("3/1", counts(item));
        favourite.performClick();
        AppHost.waitFor("liked", favourite::isSelected, 10000);
        assertEquals(string(R.string.like_item), ShadowToast.getTextOfLatestToast());
        assertEquals("3/2", counts(item));
        favourite.performClick();
        AppHost.waitFor("unliked", () -> !favourite.isSelected(), 10000);
        assertEquals(string(R.string.dont_like_item), ShadowToast.getTextOfLatestToast());
        assertEquals("3/1", counts(item));
    }

    @Test
    public void savingShowsTheItemInMyLibraryAndRemovingTakesItOut()
    {
        HomeActivity home = launchAs("erin");
        CommunityItemActivity item = open(home, "Twin Starters");
        View save = item.findViewById(R.id.download);
        // Saving adds one download, 6/3 to 7/3, and leaves the favourites alone.
        assertEquals("6/3", counts(item));
        save.performClick();
        AppHost.waitFor("saved", save::isSelected, 10000);
        assertEquals(string(R.string.saved_to_my_lib), ShadowToast.getTextOfLatestToast());
        assertEquals("7/3", counts(item));
        backHome(home, item);

        // Drawer row 2 shows My Library, where the page is opened again from its tile.
        drawer(home, 2);
        item = open(home, "Twin Starters");
        View saved = item.findViewById(R.id.download);
        // The saved mark is polled, since the reopened page learns of the save after it loads.
        AppHost.waitFor("marked saved", saved::isSelected, 10000);
        saved.performClick();
        AppHost.idle(200);
        // removing asks first
        assertEquals(string(R.string.removed_from_saved), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor("removed", () -> !saved.isSelected(), 10000);
        assertEquals(string(R.string.removed), ShadowToast.getTextOfLatestToast());
        // item is reassigned above, so this copy lets the lambda capture it.
        CommunityItemActivity page = item;
        AppHost.waitFor("count back", () -> counts(page).equals("6/3"), 10000);
        backHome(home, item);

        drawer(home, 2);
        // The library shows its empty-saved view once the only saved item has gone.
        AppHost.waitFor("an empty library", () -> !shown(home.getWindow().getDecorView(), R.id.emptyListSaved).isEmpty(), 20000);
        assertEquals(null, tile(home.getWindow().getDecorView(), "Twin Starters"));
    }

    @Test
    public void reportingTheItemWithAReasonTakesItOutOfTheGallery()
    {
        HomeActivity home = launchAs("frank");
        CommunityItemActivity item = open(home, "Stone Spa Room");
        // The report entry is chosen by calling onOptionsItemSelected with the item from the
        // shadow's options menu, not by tapping the action bar.
        item.onOptionsItemSelected(shadowOf(item).getOptionsMenu().findItem(R.id.menu_item_report));
        AppHost.idle(200);
        assertEquals(string(R.string.report_item), shadowOf(dialog()).getTitle().toString());
        // Picks the third reason in the dialog's list before confirming.
        shadowOf(dialog()).clickOnItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        // After a report the page closes itself, which is why backHome doesn't press back.
        AppHost.waitFor("reported", item::isFinishing, 10000);
        assertEquals(string(R.string.item_reported), ShadowToast.getTextOfLatestToast());
        leavesTheGallery(home, item, "Stone Spa Room");
    }

    @Test
    public void theOwnerRemovesTheirItemFromTheGallery()
    {
        HomeActivity home = launchAs("frank");
        CommunityItemActivity item = open(home, "Quiet Painter");
        // the owner's own item has no report entry and can't be liked
        assertFalse(shadowOf(item).getOptionsMenu().findItem(R.id.menu_item_report).isVisible());
        assertFalse(item.findViewById(R.id.favorite).isEnabled());
        // For the owner, the save button opens the remove-from-community dialog instead of saving.
        item.findViewById(R.id.download).performClick();
        AppHost.idle(200);
        assertEquals(string(R.string.remove_item_from_community), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor("removed", item::isFinishing, 10000);
        leavesTheGallery(home, item, "Quiet Painter");
    }

    @Test
    public void sharingOffersTheFacebookAppThisMachineLacks()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        CommunityItemActivity item = open(home, "The Moss Family");
        // the SDK finds no Facebook app for its Open Graph dialog, so the app offers to get it
        item.onOptionsItemSelected(shadowOf(item).getOptionsMenu().findItem(R.id.menu_item_share));
        AppHost.idle(200);
        assertEquals(string(R.string.facebook_get_app), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts a VIEW intent whose data is the store page.
        Intent store = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // no Play Store here either, so the store's web page
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"), store.getData());
    }

    @Test
    public void theAuthorsNameOpensTheirProfile()
    {
        HomeActivity home = AppHost.launchUntil(HomeActivity.class, 20000);
        CommunityItemActivity item = open(home, "Hilltop Manor");
        // The author's name sits in the action bar's custom view, not in the page layout.
        item.getActionBar().getCustomView().findViewById(R.id.authorName).performClick();
        OtherUserProfileActivity profile = AppHost.follow(item, OtherUserProfileActivity.class, 5000);
        // The profile counts as loaded once the "Shared" label appears among its texts.
        AppHost.waitFor("the profile", () -> AppHost.texts(profile.getWindow().getDecorView()).contains("Shared"), 10000);
        List<String> texts = AppHost.texts(profile.getWindow().getDecorView());
        // The user name is the first text of the profile, and the shared count is the text just
        // before the "Shared" label.
        assertEquals("ErinPlans", texts.get(0));
        // Harbour Pub, Hilltop Manor and Stone Spa Room
        assertEquals("3", texts.get(texts.indexOf("Shared") - 1));
    }
}
