/*
 * Checks an item's comments tab against the server's test data as seen signed out and by two
 * signed-in users, each of whom wrote one of the item's two comments. commentsOf() opens the named
 * item through ItemTest's helpers, switches to its comments tab and waits until a comment row
 * shows. comments() then reads the rows back as the texts that hold ': '. Posting, the
 * 140-character counter, clear, and reporting with its dialog, toast and refreshed list are driven
 * by taps and waits in a fixed order.
 */
package com.ea.gp.thesims4companion.jobs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.CommunityItemExtendedActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.server.Main;

import java.util.ArrayList;
import java.util.List;

import static com.ea.gp.thesims4companion.jobs.ItemTest.dialog;
import static com.ea.gp.thesims4companion.jobs.ItemTest.launchAs;
import static com.ea.gp.thesims4companion.jobs.ItemTest.open;
import static com.ea.gp.thesims4companion.jobs.ItemTest.press;
import static com.ea.gp.thesims4companion.jobs.ItemTest.shown;
import static com.ea.gp.thesims4companion.jobs.ItemTest.string;
import static com.ea.gp.thesims4companion.jobs.ItemTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * An item's comments tab: the list, posting one (signed in) and the field signed out, the counter and
 * clear, and reporting another user's comment.
 */
@RunWith(AppHost.FreshProcess.class)
public class CommentsTest
{
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /** The comment rows' texts (author: message), newest first. */
    private static List<String> comments(View view)
    {
        // Any shown text holding a colon followed by a space counts as a row, in view-tree order,
        // which the screen keeps newest first; surrounding spaces are trimmed off.
        List<String> out = new ArrayList<>();
        for (String text : AppHost.texts(view))
        {
            if (text.contains(": "))
            {
                out.add(text.trim());
            }
        }
        return out;
    }

    private static CommunityItemExtendedActivity commentsOf(HomeActivity home, String name)
    {
        CommunityItemExtendedActivity comments = tab(open(home, name), R.id.comments);
        // Waiting for a non-empty list keeps a test from reading the rows before the item's
        // comments have loaded.
        AppHost.waitFor("the comments", () -> !comments(comments.getWindow().getDecorView()).isEmpty(), 10000);
        return comments;
    }

    @Test
    public void signedOutTheListShowsAndTheFieldAsksToLogIn()
    {
        CommunityItemExtendedActivity comments = commentsOf(AppHost.launchUntil(HomeActivity.class, 20000), "The Moss Family");
        assertEquals(List.of("FrankPlays: Cass is adorable.", "ErinPlans: Love the spooky vibe!"), comments(comments.getWindow().getDecorView()));
        // Signed out, tapping the field raises the locked dialog instead of starting to type; its
        // positive button starts the login screen.
        comments.findViewById(R.id.commentsArea).performClick();
        AppHost.idle(200);
        assertEquals(string(R.string.locked_message_comments), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postingPutsTheCommentOnTopAndClearEmptiesTheField()
    {
        CommunityItemExtendedActivity comments = commentsOf(launchAs("erin"), "The Moss Family");
        EditText field = (EditText) comments.findViewById(R.id.commentsArea);
        TextView counter = (TextView) comments.findViewById(R.id.commentsCount);
        View send = comments.findViewById(R.id.sendComment);
        field.performClick();
        field.setText("Lovely view");
        // The counter shows the characters left: 140 minus the 11 in "Lovely view" gives 129.
        assertEquals("129", counter.getText().toString());
        send.performClick();
        // The field emptying is the sign that the post went through; the new comment then heads
        // the list.
        AppHost.waitFor("the comment posted", () -> field.getText().length() == 0, 10000);
        View decor = comments.getWindow().getDecorView();
        assertEquals(List.of("ErinPlans: Lovely view", "FrankPlays: Cass is adorable.", "ErinPlans: Love the spooky vibe!"), comments(decor));
        // Frank's comment, now in the row that held Erin's own, can be reported; Erin's can't.
        assertEquals(1, shown(decor, R.id.reportComment).size());
        // A report that isn't sent is not called done.
        Main.stop();
        // With the server stopped, confirming the report ends in the connection-error toast, and
        // the removal toast must not appear. The clear step below stays within the screen and
        // needs no server.
        shown(decor, R.id.reportComment).get(0).performClick();
        AppHost.idle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor("the error", () -> "Connection error, please try again".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(ShadowToast.showedToast(string(R.string.comment_successfully_removed)));

        // clear empties a draft, which can't then be sent
        field.setText("Draft");
        // Clear resets the text and the counter to the full 140, and with nothing to send the send
        // button turns off.
        comments.findViewById(R.id.clearComment).performClick();
        assertEquals("", field.getText().toString());
        assertEquals("140", counter.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void reportingAnotherUsersCommentSendsItAndRefreshesTheList()
    {
        CommunityItemExtendedActivity comments = commentsOf(launchAs("frank"), "The Moss Family");
        View decor = comments.getWindow().getDecorView();
        // Frank's own comment has no report flag; Erin's has
        List<View> flags = shown(decor, R.id.reportComment);
        assertEquals(1, flags.size());
        flags.get(0).performClick();
        AppHost.idle(200);
        assertEquals(string(R.string.report_comment), shadowOf(dialog()).getTitle().toString());
        // clickOnItem(1) picks the second reason in the report dialog's list before the positive
        // button sends the report.
        shadowOf(dialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Success shows the removal toast; the list then reloads without the reported comment,
        // leaving only the user's own.
        AppHost.waitFor("done", () -> string(R.string.comment_successfully_removed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        AppHost.waitFor("the list without it", () -> comments(decor).equals(List.of("FrankPlays: Cass is adorable.")), 10000);
    }
}
