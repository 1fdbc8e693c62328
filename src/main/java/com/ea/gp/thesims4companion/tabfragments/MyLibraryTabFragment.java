package com.ea.gp.thesims4companion.tabfragments;

import android.os.Bundle;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.fragments.MyLibrarySavedFragment;
import com.ea.gp.thesims4companion.fragments.MyLibrarySharedFragment;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;

import java.util.Locale;

/**
 * My Library: the items the user saved for later and the items the user shared.
 */
public class MyLibraryTabFragment extends TabFragment {
    @Override
    protected void addTabHostTabs() {
        // The saved tab loads through TSMGApp.mySavedItemsController; its query only fills the
        // argument every GalleryFragment needs.
        Bundle b1 = new Bundle();
        b1.putParcelable("query", getDefaultMySavedQuery());

        // The shared tab searches the gallery for the user's own persona, which GalleryFragment also
        // reads to show the empty-shared view.
        Bundle b2 = new Bundle();
        b2.putParcelable("query", new EAExchangeControlMessage()
                .setOpcode(EAExchangeControlMessage.OP_GET_GALLERY)
                .setPersonaSearchTerm(TSMGApp.userController.getSafeLoggedUserDisplayName()));

        mTabHost.addTab(mTabHost.newTabSpec("saved").setIndicator(getResources().getString(R.string.tab_saved).toUpperCase(Locale.getDefault())), MyLibrarySavedFragment.class, b1);
        mTabHost.addTab(mTabHost.newTabSpec("shared").setIndicator(getResources().getString(R.string.tab_shared).toUpperCase(Locale.getDefault())), MyLibrarySharedFragment.class, b2);
    }

    /**
     * The user's save-for-later list; the answer holds the items in exchange.itemWebList.items.
     */
    public static EAExchangeControlMessage getDefaultMySavedQuery() {
        return new EAExchangeControlMessage().setOpcode(EAExchangeControlMessage.OP_GET_SAVEFORLATER);
    }
}
