/*
 * Feeds a list view with social feed messages, building an ActivityView for each row and binding
 * it to the message at that position. setData keeps the caller's list and getData returns a copy.
 * When showingMore is set, an extra last row is given a null model.
 */
package com.ea.gp.thesims4companion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ea.gp.thesims4companion.models.EASocialFeedItemMessage;
import com.ea.gp.thesims4companion.views.ActivityView;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {
    private Context context = null;
    private boolean showingMore = false;
    private ArrayList<EASocialFeedItemMessage> feedItems = null;

    public ActivityAdapter(Context c) {
        context = c;
    }


    public void setData(ArrayList<EASocialFeedItemMessage> data) {
        feedItems = data;
    }

    /**
     * Copies element by element, so changes to the returned list do not change the adapter's list.
     * feedItems starts as null until setData is called.
     */
    public ArrayList<EASocialFeedItemMessage> getData() {
        ArrayList<EASocialFeedItemMessage> ret = new ArrayList<EASocialFeedItemMessage>();
        for (EASocialFeedItemMessage item : feedItems) {
            ret.add(item);
        }
        return ret;
    }


    @Override
    public int getCount() {
        // Counts one extra row when showingMore is set, so 4 messages give 5 rows.
        return feedItems.size() + (showingMore ? 1 : 0);
    }

    @Override
    public EASocialFeedItemMessage getItem(int position) {
        return (showingMore && position == feedItems.size() ? null : feedItems.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views are rebound. Only ActivityView instances get a model; any other recycled
        // view is returned as is.
        if (convertView == null) {
            convertView = new ActivityView(this.context);
        }

        if (convertView instanceof ActivityView) {
            EASocialFeedItemMessage model = getItem(position);
            ActivityView itemView = (ActivityView) convertView;
            itemView.setModel(model);
        }

        return convertView;
    }
}
