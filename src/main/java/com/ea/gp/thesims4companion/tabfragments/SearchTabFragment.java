/*
 * Search gallery screen with newest and most-popular tabs, both showing GalleryFragment with no
 * arguments. Its drawer handling toggles the action bar spinner instead of swapping the header
 * background.
 */
package com.ea.gp.thesims4companion.tabfragments;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.fragments.GalleryFragment;

import java.util.Locale;
import java.util.Observable;

public class SearchTabFragment extends TabFragment {
    /**
     * Does not call the base update, so the action bar background never changes here. An opened
     * drawer hides the spinner and a closed one shows it.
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

    @Override
    protected void addTabHostTabs() {
        // Both tabs get null arguments, so this class passes GalleryFragment no query.
        mTabHost.addTab(mTabHost.newTabSpec("newest").setIndicator(getResources().getString(R.string.newestTab).toUpperCase(Locale.getDefault())), GalleryFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("mostpopular").setIndicator(getResources().getString(R.string.mostPopularTab).toUpperCase(Locale.getDefault())), GalleryFragment.class, null);
    }
}
