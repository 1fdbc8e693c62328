/*
 * Tab fragment with an information tab and a comments tab. Both are labelled with upper-cased
 * string resources and both receive this fragment's own arguments.
 */
package com.ea.gp.thesims4companion.tabfragments;

import android.os.Bundle;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.fragments.CommentsFragment;
import com.ea.gp.thesims4companion.fragments.InformationFragment;

import java.util.Locale;

public class CommunityItemExtendedTabFragment extends TabFragment {
    @Override
    protected void addTabHostTabs() {
        // Add tab content
        Bundle args = getArguments();
        // The same argument Bundle is passed to both tab fragments, so they read identical input.
        mTabHost.addTab(mTabHost.newTabSpec("information").setIndicator(getResources().getString(R.string.button_information).toUpperCase(Locale.getDefault())), InformationFragment.class, args);
        mTabHost.addTab(mTabHost.newTabSpec("comments").setIndicator(getResources().getString(R.string.UI_Exchange_Detail_Labels_InfoTabNoComments).toUpperCase(Locale.getDefault())), CommentsFragment.class, args);
    }
}
