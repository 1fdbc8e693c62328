/*
 * Shows the user's shared library items through the inherited gallery. Pull-to-refresh is off, and
 * the action bar spinner is hidden both at creation and on each resume. Loading more at the bottom
 * is turned back on after items are added.
 */
package com.ea.gp.thesims4companion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class MyLibrarySharedFragment extends GalleryFragment
{



	@Override
	public void createOnlineFragment(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		super.createOnlineFragment(inflater, container, savedInstanceState);

		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        actionBarHelper.hideSpinner();

	}
	
    @Override
    public void onResume()
    {
        super.onResume();
        
        actionBarHelper.hideSpinner();
    }
	
	
	@Override
	public void onAddedItemsToGallery() 
	{
		setCanScrollToBottom(true);
	}
}
