/*
 * Feeds a list view with wall comments for one exchange item, building a CommentView per row.
 * setData stores both the comment list and the item envelope, and each new view is built with that
 * envelope. createItemFromComment builds a comment from the logged user and the current time. It
 * does not add the comment to the list.
 */
package com.ea.gp.thesims4companion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.misc.DateUtils;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EASocialWallCommentMessage;
import com.ea.gp.thesims4companion.models.EAUser;
import com.ea.gp.thesims4companion.views.CommentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
    private Context context = null;
    private boolean showingMore = false;
    private ArrayList<EASocialWallCommentMessage> commentItems = null;
    /**
     * Given to each CommentView when it is created. Recycled views keep the envelope they were
     * built with, even after setData supplies a new one.
     */
    EAExchangeEnvelope item = null;

    public CommentAdapter(Context c) {
        context = c;
    }

    public void setData(ArrayList<EASocialWallCommentMessage> data, EAExchangeEnvelope itemReport) {
        commentItems = data;
        item = itemReport;
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter's list.
     */
    public ArrayList<EASocialWallCommentMessage> getData() {
        ArrayList<EASocialWallCommentMessage> ret = new ArrayList<EASocialWallCommentMessage>();
        for (EASocialWallCommentMessage item : commentItems) {
            ret.add(item);
        }
        return ret;
    }


    @Override
    public int getCount() {
        // When showingMore is set, one extra row is counted beyond the comments.
        return commentItems.size() + (showingMore ? 1 : 0);
    }

    @Override
    public EASocialWallCommentMessage getItem(int position) {
        // Returns null for the extra last row when showingMore is set, and also for any position
        // past the list size. Otherwise it returns the comment at that position.
        return (((position <=  commentItems.size()) && (!showingMore || position != commentItems.size())) ? commentItems.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The envelope is fixed when the view is first created and is not passed again on
            // reuse.
            convertView = new CommentView(this.context, item);
        }

        if (convertView instanceof CommentView) {

            CommentView itemView = (CommentView) convertView;
            itemView.setModel(getItem(position));
        }

        return convertView;
    }

    /**
     * Throws NullPointerException when no user is logged in or the logged user is not valid, after
     * logging which of those held. Otherwise it fills the author name, author id, text and a
     * publish time from the current local time.
     */
    public  EASocialWallCommentMessage createItemFromComment(String text) throws NullPointerException {
        EAUser user = TSMGApp.userController.getLoggedUser();
        if (user == null || !user.isValid()) {
            TraceAuth.Log("CommentAdapter", "createItemFromComment", "user is ",  (user == null ? "<null>" : "NOT null"),  " and ",  (user != null ? (user.isValid() ? "IS" : "IS NOT") : "is not"),  "valid");
            throw new NullPointerException("user is null or user id or name is null");
        }
        Calendar cal = Calendar.getInstance();
        cal.getTime();

        // The publish time uses DateUtils' template in the default locale, so the text varies with
        // the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.getDateTemplate(), Locale.getDefault());
        String actualTime = sdf.format(cal.getTime());
        EASocialWallCommentMessage comItem = new EASocialWallCommentMessage();
        comItem.userName = user.getDisplayName();
        comItem.authorId = user.getUserId();
        comItem.comment = text;
        comItem.publishTime = actualTime;
        return  comItem;
    }
}
