/*
 * Feeds a list view with users, building a UserView per row and binding it to the user at that
 * position. setData keeps the caller's list and getData returns a copy. When showingMore is set,
 * an extra last row gets a null model. The dummy methods add a fixed set of ten built users to a
 * list the caller passes in, either at the front for a refresh or at the end for a load-more.
 */
package com.ea.gp.thesims4companion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.models.EAUser;
import com.ea.gp.thesims4companion.views.UserView;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
    private Context context = null;
    private boolean showingMore = false;
    private ArrayList<EAUser> users = null;

    public UserAdapter(Context c) {
        context = c;
    }

    public void setData(ArrayList<EAUser> data) {
        users = data;
    }

    /**
     * Copies element by element, so the caller's changes to the result do not reach the adapter's
     * list.
     */
    public ArrayList<EAUser> getData() {
        ArrayList<EAUser> ret = new ArrayList<EAUser>();
        for (EAUser item : users) {
            ret.add(item);
        }
        return ret;
    }


    @Override
    public int getCount() {
        // One extra row is counted when showingMore is set.
        return users.size() + (showingMore ? 1 : 0);
    }

    @Override
    public EAUser getItem(int position) {
        // The extra row at index users.size() maps to null when showingMore is set. Every other
        // position reads the list directly.
        return (showingMore && position == users.size() ? null : users.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new UserView is created only when there is nothing to recycle. Any view passed in that
        // is not a UserView is returned without binding.
        if (convertView == null) {
            convertView = new UserView(this.context);
        }

        if (convertView instanceof UserView) {
            UserView itemView = (UserView) convertView;
            itemView.setModel(getItem(position));
        }

        return convertView;
    }




    /**
     * Inserts ten new users at index 0 of the given list, ahead of the existing entries, and
     * returns how many were added (10). This adapter's own list is not touched unless it is the
     * same list.
     */
    public int dummyRefreshResults(ArrayList<EAUser> itemList) {
        ArrayList<EAUser> results = dummyResults();

        itemList.addAll(0, results);

        return results.size();
    }

    /**
     * Appends the same ten users after the existing entries and returns 10. The users are new
     * objects on each call, so repeated calls add separate copies.
     */
    public int dummyGetMoreResults(ArrayList<EAUser> itemList) {

        ArrayList<EAUser> results = dummyResults();
        itemList.addAll(results);
        return results.size();
    }

    /**
     * Builds ten users, each with a display name and an avatar. The avatars cycle through three
     * drawables in order 1, 2, 3, so the tenth user gets the first again. No user id is set.
     */
    private ArrayList<EAUser> dummyResults() {

        ArrayList<EAUser> ret = new ArrayList<EAUser>();
        {
            EAUser item = new EAUser();

            item.setDisplayName("Player85");
            item.setUserAvatar(R.drawable.activity_sm_pic_1);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("Sunny");
            item.setUserAvatar(R.drawable.activity_sm_pic_2);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("Awesome77");
            item.setUserAvatar(R.drawable.activity_sm_pic_3);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("XPlumbobX");
            item.setUserAvatar(R.drawable.activity_sm_pic_1);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("KentuckySpecial");
            item.setUserAvatar(R.drawable.activity_sm_pic_2);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("Frutiger_11");
            item.setUserAvatar(R.drawable.activity_sm_pic_3);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("Mad4Sims");
            item.setUserAvatar(R.drawable.activity_sm_pic_1);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("SimFan22");
            item.setUserAvatar(R.drawable.activity_sm_pic_2);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("Garden14");
            item.setUserAvatar(R.drawable.activity_sm_pic_3);

            ret.add(item);
        }

        {
            EAUser item = new EAUser();

            item.setDisplayName("69Foxtrot");
            item.setUserAvatar(R.drawable.activity_sm_pic_1);

            ret.add(item);
        }


        return ret;
    }
}
