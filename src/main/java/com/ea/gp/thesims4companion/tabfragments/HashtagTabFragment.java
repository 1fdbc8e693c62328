package com.ea.gp.thesims4companion.tabfragments;

import android.os.Bundle;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.fragments.GalleryFragment;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;

import java.util.Locale;
import java.util.Observable;

/**
 * HashtagTabFragment controls everything on the HashtagTabFragment and its children.
 */
public class HashtagTabFragment extends TabFragment {
    @Override
    protected void addTabHostTabs() {
        // Add tab content
        Bundle args = getArguments();
        Bundle b1 = new Bundle();
        // The arguments must hold a "query" parcelable, or this line throws a
        // NullPointerException.
        EAExchangeControlMessage query = args.getParcelable("query");
        query.setFilterType(EAExchangeControlMessage.FILTER_TYPE_NEWEST);
        b1.putParcelable("query", query);

        Bundle b2 = new Bundle();
        // A new message built from the first query, so setting its filter gives the second tab a
        // separate object.
        query = new EAExchangeControlMessage(query).setOpcode(EAExchangeControlMessage.OP_GET_GALLERY)
                .setFilterType(EAExchangeControlMessage.FILTER_TYPE_FAVORITES_7DAY);
        b2.putParcelable("query", query);

        mTabHost.addTab(mTabHost.newTabSpec("newest").setIndicator(getResources().getString(R.string.newestTab).toUpperCase(Locale.getDefault())), GalleryFragment.class, b1);
        mTabHost.addTab(mTabHost.newTabSpec("mostpopular").setIndicator(getResources().getString(R.string.mostPopularTab).toUpperCase(Locale.getDefault())), GalleryFragment.class, b2);
    }

    /**
     * Replaces the base header switching: an opened drawer hides the spinner, a closed one shows it,
     * and other values are ignored. The action bar background is left unchanged.
     */
    @Override
    public void update(Observable observable, Object data) {
        int message = (Integer) data;
        switch (message) {
            case HomeActivity.DRAWER_STATE_OPENED:
                actionBarHelper.hideSpinner();
                break;
            case HomeActivity.DRAWER_STATE_CLOSED:
                actionBarHelper.showSpinner();
                break;
            default:
                break;
        }
    }
}
