/*
 * Shows the user's saved library items in the gallery and reloads them each time the action bar
 * spinner selection changes. A GetDataTask calls loadItems on the saved-items controller, passing
 * itself as the callback. Its background thread then blocks on lock until run() has turned the
 * returned ids into envelopes and fetched each one's tray metadata in parallel. The background
 * thread next downloads a thumbnail for each envelope. onPostExecute applies the advanced filters,
 * keeps only items with a thumbnail, sorts them by timestamp and fills the adapter or shows an
 * empty view.
 */
package com.ea.gp.thesims4companion.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.ThreadingHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.BackgroundWebServiceController;
import com.ea.gp.thesims4companion.misc.CachedHTTPConnection;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.misc.NetworkTask;
import com.ea.gp.thesims4companion.models.AdvancedFiltersData;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EAExchangeItemWithStatus;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyLibrarySavedFragment extends GalleryFragment
{

    private static final String TAG = "MyLibrarySavedFragment";
	/**
	 * Monitor that the background thread waits on and run() notifies once results are ready;
	 * doInBackground creates a new one for each load.
	 */
	public Object lock;
	// Set under lock by run(), so a callback that comes before the wait is not missed.
	private boolean loaded;
	/**
	 * Envelopes for the current load: doInBackground resets it to an empty list, run() replaces it
	 * with a synchronized list, AsyncHttpTask prunes it, and loadImages and onPostExecute read it.
	 */
	List<EAExchangeEnvelope> results;
	
	/**
	 * Orders envelopes by metadata timestamp in natural ascending order, so the earliest item
	 * comes first; it dereferences metadata, so every sorted envelope needs metadata set.
	 */
	Comparator<EAExchangeEnvelope> comparator = new Comparator<EAExchangeEnvelope>() {
		
		@Override
		public int compare(EAExchangeEnvelope c1, EAExchangeEnvelope c2) {				
			return c1.metadata.itemTimestsamp.compareTo(c2.metadata.itemTimestsamp);
		}
		
	};
	
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Shown again on every resume because choosing an entry in the spinner is what starts a
        // reload here.
        actionBarHelper.showSpinner();
    }

	@Override
	public void createOnlineFragment(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		super.createOnlineFragment(inflater, container, savedInstanceState);

		// Pull-to-refresh and loading more at the bottom are both off, since the whole list comes
		// from a single load.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		setCanScrollToBottom(false);
		
		if (actionBarHelper != null) 
		{
			// The old spinner listener is removed before spinnerListener is replaced below.
			actionBarHelper.deleteSpinnerListener();
			actionBarHelper.showSpinner();
		}

		spinnerListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View view,
					int position, long id) {
				mScrollView.scrollTo(0, 0);				
				// Each selection scrolls to the top and starts a new GetDataTask on the thread
				// pool; its onPreExecute clears the previous list first.
				getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR,
						(Void) null);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		};
	}


	@Override
	public void onAddedItemsToGallery() 
	{
		// Keeps loading-more off after items are added, unlike the shared library, which turns it
		// on.
		setCanScrollToBottom(false);
	}

	
	@Override
	protected NetworkTask getNewNetworkTask() 
	{
		return getNewNetworkTask(new GetDataTask());
	}

	/**
	 * Loads in three stages: onPreExecute resets the views, doInBackground waits for the
	 * controller callback and then downloads thumbnails, and onPostExecute filters, sorts and
	 * shows the result.
	 */
	protected class GetDataTask extends NetworkTask implements BackgroundWebServiceController.Callback
	{
		@Override
		protected void onPreExecute() 
		{
			emptyListView.setVisibility(View.GONE);
                emptyShared.setVisibility(View.GONE);
                emptySaved.setVisibility(View.GONE);
			setCanScrollToBottom(false);
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			mListItems.clear();
			mAdapter.notifyDataSetChanged();
			
			// The first-loading indicator is shown only when status is 0.
			if (status == 0)
				gallery.showFirstLoading();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			results = new ArrayList<EAExchangeEnvelope>();
			
			// A fresh lock and a cleared flag for each load, set before loadItems so that the
			// callback always finds them.
			lock = new Object();
			loaded = false;

			// Passes this task as the callback; its run() fills results and sets loaded.
			TSMGApp.mySavedItemsController.loadItems(true, this);
			
    	    synchronized (lock)
    	    {
				try {
					// Waits once; if the wait is interrupted, the thread goes on with whatever
					// results holds at that point.
					if (!loaded) lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    	    }
            // Thumbnails are fetched only while the empty view is hidden, which run() does
            // directly when it got at least one item; in the empty case run() only posts the
            // change to the UI thread.
            if (emptyListView.getVisibility() == View.GONE)
                loadImages();
			return null;
		}
		
		/**
		 * Downloads each envelope's thumbnail one after another on the background thread. A failed
		 * download is logged and leaves buf null. thumb is set only when a bitmap was made, and
		 * onPostExecute drops envelopes without one.
		 */
		protected void loadImages() 
		{
			for (EAExchangeEnvelope item : results) 
			{
				byte[] buf = null;
			    try {
			        String urldisplay = item.getUrl();
                    cachedHttp = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);			            
			        buf = cachedHttp.postAsBytes(urldisplay, "");
			         
			    } catch (Exception e) {
			        e.printStackTrace();
			    }

				Bitmap bitmap = TSMGApp.makeBitmap(buf);

				if (bitmap != null)
					item.thumb = bitmap;
	      }
		}

		@Override
		public void run(Object result) 
		{
			// Controller callback with the saved items; a null or empty list shows the empty view
			// and releases the waiting thread at once.
			ArrayList<EAExchangeItemWithStatus> items= (ArrayList<EAExchangeItemWithStatus>) result;
			
			if (items == null || items.size() == 0)
			{
				// Posted to the UI thread because this callback is not assumed to run there.
				rootView.post(new Runnable() {
					
	                @Override
					public void run() 
					{
	                	emptyListView.setVisibility(View.VISIBLE);
					}
				});
				
				synchronized (lock) 
				{
					loaded = true;
					lock.notifyAll();
				}
					
				return;
			}
			
			emptyListView.setVisibility(View.GONE);
			
			Log.e("MYLIBRARY", "Got UUIDs, getting TrayMetadatas... arraysize="+items.size());

			// One envelope per item carrying only its remote id as uuid; the AsyncHttpTask for
			// that uuid fills in the metadata.
			List<EAExchangeEnvelope> resultTmp = new ArrayList<EAExchangeEnvelope>();
			for (EAExchangeItemWithStatus item : items)
			{
				EAExchangeEnvelope newItem = new EAExchangeEnvelope();
				newItem.uuid = item.remoteId;
				resultTmp.add(newItem);
			}
			// fetch the tray metadata of every item in parallel and wait for all of them
			ThreadingHelper th = new ThreadingHelper();
			// Synchronized because the tasks remove envelopes from it concurrently.
			results = Collections.synchronizedList(resultTmp);

			// The loop holds the list's monitor, as iterating a synchronized list requires; the
			// tasks only start with th.start() after it.
			synchronized (results) 
			{

				for (EAExchangeEnvelope item : results) 
				{
					th.addTask(new AsyncHttpTask(item.uuid, results));
				}
			}
			th.start();
			// Loops on isDone so that a wake-up before every task has finished sends the thread
			// back to waiting on th.
			do 			
			{
				synchronized (th) 
				{							
					try {
						if (!th.isDone()) th.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			while (!th.isDone());

			// The background thread is released only after every metadata request has finished, so
			// loadImages sees the pruned list.
			synchronized (lock) 
			{
				loaded = true;
				lock.notifyAll();
			}
		}
		
		/**
		 * Fetches the tray metadata for one uuid and writes it into the matching envelope, or
		 * removes that envelope when no metadata came back.
		 */
		private class AsyncHttpTask extends ThreadingHelper.ThreadTask
		{
			String uuid;
			List<EAExchangeEnvelope> syncEnvelopes;
			JSONObject json;

			public AsyncHttpTask(String uuid, List<EAExchangeEnvelope> results) 
			{
				this.uuid = uuid;
				this.syncEnvelopes = results;
			}
			
		    @Override
		    public void doTask() 
		    {
			    EATrayMetadata metadata = null;
		    	
		    	HTTPConnection http = (new HTTPConnection(HTTPConnection.POST)).putAuthHeaders();
			    
		    	try 
				{
		    		// String.format below puts the uuid into the remote_ids array through the %s
		    		// placeholder.
		    		String requestFormat = "{\"EA.Sims4.Network.ExchangeControlMessage.opcode\":\"EA.Sims4.Network.EOP_GET_BY_REMOTE_ID\", \"EA.Sims4.Network.ExchangeControlMessage.items_request\":{\"EA.Sims4.Network.ExchangeGetSharedItemsByIdMessage.remote_ids\":[\"%s\"]}}";
		    		TraceAuth.Log(TAG, "AsyncHttpTask:doTask", "Posting query = ", requestFormat);
					json = http.postAsJSON(TSMGApp.getWebServiceUrl()+"gallery", String.format(requestFormat, uuid));
					
					// A reply that prints the same as an empty JSON object is skipped, leaving
					// metadata null, so the envelope gets removed.
					if (!(new JSONObject()).toString().equals(json.toString()))
					{
						try
						{
							EARestControlMessage message = new EARestControlMessage(json);
							// Only the first result's metadata is used; any failure while parsing
							// is logged and leaves metadata null.
							if (message != null && message.exchange != null && message.exchange.getListMsg != null && message.exchange.getListMsg.results != null)
								metadata = message.exchange.getListMsg.results.get(0).metadata;
						}
						catch (Exception e)
						{
							Log.e("METADATA FEA", String.format("%s : %s", uuid, json.toString()));
							e.printStackTrace();
						}							
					}
					
					synchronized (syncEnvelopes) 
					{
						// Only the first envelope with this uuid is touched. return follows the
						// remove at once, so the for-each iterator never advances over a changed
						// list, which would throw ConcurrentModificationException.
						for (EAExchangeEnvelope item : syncEnvelopes) 
						{
							if (item.uuid.equals(uuid)) 
							{
								Log.e("MYLIBRARY", "Found JSON for " + uuid);
								if (metadata == null)
									syncEnvelopes.remove(item);
								else
								{
									item.metadata = metadata;
									item.metadata.setRemoteId(uuid);
								}
								return;
							}
						}
					}
				} 
				catch (IOException e) 
				{
					// On an I/O failure the envelope stays in the list without metadata.
					Log.e("MYLIBRARY", "Failed JSON for " + uuid);
					e.printStackTrace();
				}
		    }

		    @Override
		    public void onCancel() 
		    {
		    }
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			gallery.hideFirstLoading();
			
			if (results == null)
				return;
			
            // Each filter returns a new list, so results itself is never narrowed. For example,
            // category Lot with a price set and size and type All runs filterLots and then only
            // filterLotPrices.
            List<EAExchangeEnvelope> filteredResult = results;

             AdvancedFiltersData filters = getAdvancedFiltersData();

            // Content type Maxis keeps only envelopes that report Maxis content, before any
            // category filter runs.
            if (filters.getContentType() == AdvancedFiltersData.ContentType.Maxis) {
                // premium sims 4 content selected - filter content
                filteredResult = filterPremium(filteredResult);
            }

            // Household, Lot and Room select households, lots and rooms; All applies no category
            // filter.
            switch (filters.getCategoryType()) {
                case Household:
                        // household selected
                        filteredResult = filterHouseholds(filteredResult);
                        if (filters.getHouseholdSize() != AdvancedFiltersData.HouseholdSize.All) {
                            filteredResult = filterHouseholdSizes(filteredResult, filters.getHouseholdSize());
                        }
                    break;
                case Lot:
                        // lot selected
                        filteredResult = filterLots(filteredResult);
                        if (filters.getLotPrice() != AdvancedFiltersData.LotPrice.All) {
                            filteredResult = filterLotPrices(filteredResult, filters.getLotPrice());
                        }
                        if (filters.getLotSize() != AdvancedFiltersData.LotSize.All) {
                            filteredResult = filterLotSizes(filteredResult, filters.getLotSize());
                        }
                        if (filters.getLotType() != AdvancedFiltersData.LotType.All) {
                            filteredResult = filterLotTypes(filteredResult, filters.getLotType());
                        }
                    break;
                case Room:
                        // room selected
                        filteredResult = filterRooms(filteredResult);
                        if (filters.getRoomPrice() != AdvancedFiltersData.RoomPrice.All) {
                            filteredResult = filterRoomPrices(filteredResult, filters.getRoomPrice());
                        }
                        if (filters.getRoomSize() != AdvancedFiltersData.RoomSize.All) {
                            filteredResult = filterRoomSizes(filteredResult, filters.getRoomSize());
                        }
                        if (filters.getRoomType() != AdvancedFiltersData.RoomType.All) {
                            filteredResult = filterRoomTypes(filteredResult, filters.getRoomType());
                        }
                    break;
                default:
                    break;
            }

            if (filteredResult.size() > 0) {


                // mListItems was cleared in onPreExecute. Envelopes without a thumbnail are left
                // out, so a non-empty filtered list can still leave the adapter empty, a case
                // handled just below.
                for (EAExchangeEnvelope item : filteredResult)
                    if (item.thumb != null)
                        mListItems.add(item);

                Collections.sort(mListItems, comparator);

                mAdapter.notifyDataSetChanged();

                // With nothing shown, changed filters bring up the plain empty view; otherwise the
                // library itself is empty, so the saved-empty view appears and the filter button
                // is disabled.
                if(mAdapter.getCount() == 0) {
                    if (actionBarHelper.initialFiltersChanged()) {
                        Log.d("EMPTY_SAVED", "First if");
                        emptyListView.setVisibility(View.VISIBLE);
                    } else {
                        emptySaved.setVisibility(View.VISIBLE);
                        actionBarHelper.notLoggedUserBehaviour();
                        actionBarHelper.disableFilterButton();
                    }
                }

            }else{
                // Same choice as above when filtering left no envelopes at all.
                if (actionBarHelper.initialFiltersChanged()) {
                    Log.d("EMPTY_SAVED", "Second if");

                    emptyListView.setVisibility(View.VISIBLE);
                } else {
                    emptyListView.setVisibility(View.GONE);
                    emptySaved.setVisibility(View.VISIBLE);
                    actionBarHelper.notLoggedUserBehaviour();
                    actionBarHelper.disableFilterButton();
                }
                mAdapter.notifyDataSetChanged();
            }
			
			mPullRefreshScrollView.onRefreshComplete();
		}

        /**
         * This and each filter below copy the matching envelopes into a new list in their original
         * order and leave the input untouched; an empty input gives an empty list.
         */
        protected List<EAExchangeEnvelope> filterPremium (List<EAExchangeEnvelope> list)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.isMaxisContent())
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterHouseholds (List<EAExchangeEnvelope> list)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getType() == EAExchangeEnvelope.EXCHANGE_HOUSEHOLD)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterHouseholdSizes (List<EAExchangeEnvelope> list, AdvancedFiltersData.HouseholdSize householdSize)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                // Sizes, prices and types in these filters are matched with ==.
                if (env.getHouseholdSize() == householdSize)
                    ret.add(env);
            }

            return ret;
        }


        // rooms
        protected List<EAExchangeEnvelope> filterRooms (List<EAExchangeEnvelope> list)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getType() == EAExchangeEnvelope.EXCHANGE_ROOM)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterRoomPrices (List<EAExchangeEnvelope> list, AdvancedFiltersData.RoomPrice roomPrice)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getRoomPrice() == roomPrice)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterRoomSizes (List<EAExchangeEnvelope> list, AdvancedFiltersData.RoomSize roomAcreage)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getRoomSize() == roomAcreage)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterRoomTypes (List<EAExchangeEnvelope> list, AdvancedFiltersData.RoomType roomType)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getRoomType() == roomType)
                    ret.add(env);
            }

            return ret;
        }

        // lots
        protected List<EAExchangeEnvelope> filterLots (List<EAExchangeEnvelope> list)
        {
            // Lots are the envelopes of type EXCHANGE_BLUEPRINT.
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getType() == EAExchangeEnvelope.EXCHANGE_BLUEPRINT)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterLotPrices (List<EAExchangeEnvelope> list, AdvancedFiltersData.LotPrice lotPrice)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getLotPrice() == lotPrice)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterLotSizes (List<EAExchangeEnvelope> list, AdvancedFiltersData.LotSize lotAcreage)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getLotSize() == lotAcreage)
                    ret.add(env);
            }

            return ret;
        }

        protected List<EAExchangeEnvelope> filterLotTypes (List<EAExchangeEnvelope> list, AdvancedFiltersData.LotType lotType)
        {
            List<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();

            for (EAExchangeEnvelope env : list) {
                if (env.getLotType() == lotType)
                    ret.add(env);
            }

            return ret;
        }


	}
}
