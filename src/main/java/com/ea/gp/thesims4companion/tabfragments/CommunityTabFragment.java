/*
 * Builds the two community gallery tabs, each given its own EAExchangeControlMessage query under
 * the "query" key. The queries depend on whether a user is logged in when the tabs are added.
 * Logged-in users get the global newest gallery and a seven-day downloads ranking with no content
 * type set. Logged-out users get curated content in both tabs.
 */
package com.ea.gp.thesims4companion.tabfragments;

import android.os.Bundle;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.fragments.CommunityFragment;
import com.ea.gp.thesims4companion.fragments.CommunityMostPopularFragment;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;

import java.util.Locale;

/**
 * CommunityTabFragment controls everything on the Community Tab and its children.
 */
public class CommunityTabFragment extends TabFragment {
    @Override
    protected void addTabHostTabs() {
        // Add tab content
        Bundle b1 = new Bundle();
        // The newest tab's query comes from the public static builder, which other code can call
        // to rebuild the same query without an instance.
        EAExchangeControlMessage query = getFirstTabDefaultQuery();
        b1.putParcelable("query", query);

        Bundle b2 = new Bundle();
        // Only the logged-out query adds the curated content type; the logged-in one leaves it
        // unset.
        if(TSMGApp.userController.isSomeoneLoggedIn() == true) {
            query = new EAExchangeControlMessage()
                    .setOpcode(EAExchangeControlMessage.OP_GET_GALLERY)
                    .setFilterType(EAExchangeControlMessage.FILTER_TYPE_DOWNLOADS_7DAY);
        } else {
            query = new EAExchangeControlMessage()
                    .setOpcode(EAExchangeControlMessage.OP_GET_GALLERY)
                    .setFilterType(EAExchangeControlMessage.FILTER_TYPE_DOWNLOADS_7DAY)
                    .setContentType(EAExchangeControlMessage.CONTENT_TYPE_CURATED);
        }
        b2.putParcelable("query", query);

        // The tab ids "newest" and "mostpopular" are the ids TabFragment matches when logging
        // tab-click tracking events.
        mTabHost.addTab(mTabHost.newTabSpec("newest")
                        .setIndicator(getResources()
                        .getString(R.string.newestTab).toUpperCase(Locale.getDefault())),
                CommunityFragment.class, b1);
        mTabHost.addTab(mTabHost.newTabSpec("mostpopular")
                        .setIndicator(getResources()
                        .getString(R.string.mostPopularTab).toUpperCase(Locale.getDefault())),
                CommunityMostPopularFragment.class, b2);
    }

    /**
     * Newest-gallery query with global content when someone is logged in, curated content
     * otherwise. A new message is built on every call.
     */
    public static EAExchangeControlMessage getFirstTabDefaultQuery() {
        return TSMGApp.userController.isSomeoneLoggedIn() ? new EAExchangeControlMessage()
                .setOpcode(EAExchangeControlMessage.OP_GET_GALLERY)
                .setFilterType(EAExchangeControlMessage.FILTER_TYPE_NEWEST)
                .setContentType(EAExchangeControlMessage.CONTENT_TYPE_GLOBAL) : new EAExchangeControlMessage()
                .setOpcode(EAExchangeControlMessage.OP_GET_GALLERY)
                .setFilterType(EAExchangeControlMessage.FILTER_TYPE_NEWEST)
                .setContentType(EAExchangeControlMessage.CONTENT_TYPE_CURATED);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
