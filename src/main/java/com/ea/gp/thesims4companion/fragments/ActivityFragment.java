/*
 * Loads the signed-in user's social activity feed in pages and shows it in a pull-to-refresh list.
 * GetDataTask works on a background thread. There, getResults posts a feed request that uses
 * lastFeed as the paging cursor, fetches each item's metadata in parallel through AsyncHttpTask
 * and drops items whose metadata failed. DownloadThumbTask then fetches thumbnails, and the task
 * waits for them before returning a count. refreshResults replaces mListItems, while
 * getMoreResults appends to it and trims it to MAX_ACTIVITIES_SHOWN. The adapter reads that same
 * list, so onPostExecute calls notifyDataSetChanged on the UI thread, and onPause and onStop
 * cancel the tasks in networkTasks and currentTask.
 */
package com.ea.gp.thesims4companion.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.adapters.ActivityAdapter;
import com.ea.gp.thesims4companion.helpers.ThreadingHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.CachedHTTPConnection;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.misc.NetworkTask;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EASocialControlMessage;
import com.ea.gp.thesims4companion.models.EASocialFeedItemMessage;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.EAUrlResolver;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.gp.thesims4companion.views.ActivityList;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class ActivityFragment extends ListingFragment
{
	static final int MENU_SET_MODE = 0;
	
	/**
	 * Replaces one feed item's metadata with the full record built from the CDN JSON for its
	 * remoteId; getResults runs these on ThreadingHelper workers and waits for all of them before
	 * filtering.
	 */
	private static class AsyncHttpTask extends ThreadingHelper.ThreadTask
	{
		EASocialFeedItemMessage item;
		JSONObject json;
		
		public AsyncHttpTask(EASocialFeedItemMessage item)
		{
			this.item = item;
		}


		@Override
		public void doTask()
		{
			HTTPConnection http = new HTTPConnection(HTTPConnection.GET);
			try
			{
				// The URL root comes from the remote id already on the item, so the item must
				// arrive with non-null metadata.
				String url =  EAUrlResolver.getUrl(EAUrlResolver.getUrlRoot(item.metadata.remoteId), EAUrlResolver.UrlType.CDN_JSON);
				
				json = http.postAsJSON(url, "");
				
				EATrayMetadata metadata = null;
				
				// A response that prints the same as an empty JSON object counts as no metadata,
				// so the item gets null metadata and getResults drops it later.
				if(json != null && !new JSONObject().toString().equals(json.toString()))
				{
					try
					{
						metadata = new EATrayMetadata(json);
					}
					catch(Exception e)
					{
						Log.e("METADATA FEA", String.format("%s : %s", url, json.toString()));
						e.printStackTrace();
					}
					
					// The remote id is carried over onto the new metadata so later steps, such as
					// DownloadThumbTask building its URL from metadata.remoteId, still have it.
					if(metadata != null)
						metadata.setRemoteId(item.metadata.remoteId);
						
					item.metadata = metadata;
				}
				else
				{
					item.metadata = null;
				}
			}
			catch(IOException e)
			{
				// On a network failure the item is left with null metadata, so getResults removes
				// it.
				Log.e("MYLIBRARY", "Failed JSON for " + item.metadata.remoteId);
				e.printStackTrace();
				item.metadata = null;
			}
			catch(Exception e)
			{
				// Any other failure leaves item.metadata holding whatever it had when the
				// exception was thrown.
				Log.e("MYLIBRARY", "Failed CRASHED for feedtype " + item.feedType);
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel()
		{
			// don't care
		}

	}

	/**
	 * Fetches the first image of an item through the shared cached connection, with the {file}
	 * placeholder in the URL replaced by /00.jpg, and stores it as the item's thumb.
	 */
	protected class DownloadThumbTask extends NetworkTask
	{
		EASocialFeedItemMessage model;

		public DownloadThumbTask(EASocialFeedItemMessage item)
		{
			this.model = item;
		}

		@Override
		protected Bitmap doInBackground(Void... nothing)
		{
			String urldisplay = EAUrlResolver.getUrl(EAUrlResolver.getUrlRoot(model.metadata.remoteId),
			model.metadata.type);
			urldisplay = urldisplay.replace("{file}", "/00.jpg");
			byte[] buf = null;
			try
			{
				cachedHttp = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);
				
				buf =  cachedHttp.postAsBytes(urldisplay, "");								
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// buf stays null if the download threw; onPostExecute stores the bitmap only when it
			// is non-null.
			return TSMGApp.makeBitmap(buf);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if(result != null)
				model.thumb = (Bitmap) result;
		}
	}

	/**
	 * Loads one page of the feed; status picks the mode: 0 for the first load, 1 for
	 * pull-to-refresh and 2 for loading more at the bottom.
	 */
	protected class GetDataTask extends NetworkTask
	{
		
		@Override
		protected void onPreExecute()
		{
			activityList.hideEmptyView();
			// Pull-to-refresh is turned off while loading, turned back on right away for a refresh
			// (status 1), and otherwise turned back on in onPostExecute only when a page brings
			// results.
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			switch (status)
			{
			case 0:
				emptyNoConnection.setVisibility(View.GONE);
				activityList.showFirstLoading();
				break;
			case 1:
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mScrollView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mScrollView.smoothScrollTo(0, 0);
					}
				}, 100);
				break;
			case 2:
				activityList.showLoadingMore();
				mScrollView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Scrolls to the list's full height so the loading-more indicator at the
						// bottom comes into view.
						mScrollView.smoothScrollTo(0, activityList.getHeight());
					}
				}, 100);
				break;
			}
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int results = 0;
			switch (status)
			{
			case 0:
			case 1:
				// An empty cursor makes getResults ask for the newest 25 items instead of the
				// next 10.
				lastFeed = "";
				results = refreshResults(mListItems);
				break;

			case 2:
				results = getMoreResults(mListItems);
				break;

			}

			// Only items with metadata and no thumb yet get a download task, so items whose thumb
			// is already set are not fetched again.
			for (EASocialFeedItemMessage item : mListItems)
			{
				if (item.metadata == null || item.thumb != null)
				{
					continue;
				}
				NetworkTask t = new DownloadThumbTask(item);
				networkTasks.add(t);
			}
			synchronized (this)
			{
				// networkTasks also holds tasks from earlier loads, and an AsyncTask can be
				// executed only once; the PENDING check starts just the tasks that were added
				// here.
				for (NetworkTask task : networkTasks)
				{
					if ((task instanceof DownloadThumbTask) && task.getStatus() == AsyncTask.Status.PENDING)
					{
						task.executeOnExecutor(THREAD_POOL_EXECUTOR);
					}
				}
			}

			// Blocking here keeps onPostExecute from running until every thumbnail task has
			// finished or failed.
			waitForThumbDownloads();
			return Integer.valueOf(results);
		}

		/**
		 * Waits on each thumbnail task in turn and only logs the errors from get(); if the list
		 * changes during the loop, the wait ends with a logged ConcurrentModificationException.
		 */
		protected void waitForThumbDownloads()
		{
			try
			{
				synchronized (this)
				{
					for (NetworkTask task : networkTasks)
					{
						if (task instanceof DownloadThumbTask)
						{
							try
							{
								task.get();
							}
							catch (CancellationException
								| InterruptedException
								| ExecutionException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			catch (ConcurrentModificationException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			int results = (Integer) result;
			Log.d("ActivityFragment", "Results: " + result);
			switch (this.status)
			{
			case 0:
				activityList.hideFirstLoading();
				break;
			case 2:
				activityList.hideLoadingMore();
				break;
			}

			// -1 means getResults returned null; show the no-connection view and reset paging.
			if(results == -1)
			{
				emptyNoConnection.setVisibility(View.VISIBLE);
				lastFeed = "";
			}
			else if (mListItems.size() != 0)
			{
				Log.d("getScrollY()", "" + mScrollView.getScrollY());
				// Any mode other than load-more, or a page with no items, resets the saved
				// position. Once the list is capped at 100 items, the first load-more records the
				// current scroll offset and later ones scroll back to it, since trimming from the
				// front moves content under the viewport.
				if ((!(status == 2)) || (results == 0))
				{
					lastScrollPosition = 0;
				}
				else
				{
					if ((mAdapter.getCount() == MAX_ACTIVITIES_SHOWN && lastScrollPosition == 0))
					{
						lastScrollPosition = mScrollView.getScrollY();
					}
					else if ((mAdapter.getCount() == MAX_ACTIVITIES_SHOWN && lastScrollPosition != 0))
					{
						mScrollView.scrollTo(0, lastScrollPosition);
					}
				}

				Log.d("lastScrollPosition", "" + lastScrollPosition);
				Log.d("getScrollY()", "" + mScrollView.getScrollY());

				// Only a non-empty page turns bottom loading back on, so an empty page stops
				// further load-more requests.
				if (results > 0)
				{
					setCanScrollToBottom(true);
					mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

				Log.d("ActivityFragment", "mListItems.size(): " + mListItems.size());
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(results);
		}
	}
	
	NetworkTask currentTask;
	/**
	 * A synchronized list, because GetDataTask adds to it on a background thread while onPause and
	 * onStop loop over it under its lock.
	 */
	List<NetworkTask> networkTasks = Collections.synchronizedList(new ArrayList<NetworkTask>());
	protected ArrayList<EASocialFeedItemMessage> mListItems;
	protected ActivityAdapter mAdapter;
	protected ActivityList activityList;
	protected View emptyNoConnection;
	/**
	 * Paging cursor holding the feedId of the last item of the previous page; empty means start
	 * from the newest items.
	 */
	protected String lastFeed;
	/**
	 * Scroll offset recorded once the list reaches MAX_ACTIVITIES_SHOWN; 0 means none is saved.
	 */
	protected int lastScrollPosition = 0;
	static final int MAX_ACTIVITIES_SHOWN = 100;
	private Button reloadPageButton;
	private View mNonLoggedFragment;
	private View mActivityScrollView;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.main, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void createOnlineFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.createOnlineFragment(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_activity, container, false);
		// Rebuilding the view restarts paging from the newest items.
		lastFeed = "";
		rootView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyNoConnection = rootView.findViewById(R.id.emptyNoConnectionActivity);

		reloadPageButton = (Button) rootView.findViewById(R.id.reload_page);
		if (reloadPageButton != null) {
			reloadPageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reload goes through onResume, which rebuilds the fragment when the
					// no-connection view is showing.
					onResume();
				}
			});
		}

		setPTRHandlers();

        // Bottom loading stays off until a page with results has arrived.
        setCanScrollToBottom(false);

		mListItems = new ArrayList<EASocialFeedItemMessage>();
		mAdapter = new ActivityAdapter(getActivity());
		// The adapter holds mListItems itself, so changes from refreshResults and getMoreResults
		// appear after notifyDataSetChanged.
		mAdapter.setData(mListItems);
		mScrollView = (PullToRefreshScrollView.ScrollViewSDK9) mPullRefreshScrollView.getRefreshableView();

		activityList = (ActivityList) mPullRefreshScrollView.findViewById(R.id.activities);
		activityList.setAdapter(mAdapter);

		setEventHandlers();

		// Posted so the first load starts after the inflated view has been added.
		v.post(new Runnable()
		{
			@Override
			public void run()
			{
				getNewNetworkTask().execute(0);
			}
		});

		setHasOptionsMenu(true);
		mActivityScrollView = rootView.findViewById(R.id.ptr_scroll_view);

		setupNotLoggedInFragment();
	}

	private void setupNotLoggedInFragment()
	{
		// Not logged fragment
		mNonLoggedFragment = rootView.findViewById(R.id.activity_fragment_non_logged);
		mNonLoggedFragment.setVisibility(View.GONE);
		((TextView) mNonLoggedFragment.findViewById(R.id.blockedactiontxt)).setText(getString(R.string.see_your_activity_feed_droid));
		ImageView blockedactionImageView = ((ImageView) mNonLoggedFragment.findViewById(R.id.blockedactionImage));
		blockedactionImageView.setImageDrawable(getResources().getDrawable(R.drawable.locked_activity));
		mNonLoggedFragment.findViewById(R.id.loginbtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TSMGApp.screenManager.showLoginScreen(getActivity());
			}
		});

		// users who are not logged in can still create an account
		mNonLoggedFragment.findViewById(R.id.loginNotLoggedRegister).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TSMGApp.screenManager.showSignUpScreen(getActivity());
					}
				});
	}

	/**
	 * Swaps the feed scroll view for the login prompt when nobody is logged in, and swaps back
	 * otherwise.
	 */
	private void checkIfLoggedIn()
	{
		Log.d("NOT_LOGGED_IN", "checking if logged in");
		if (!TSMGApp.userController.isSomeoneLoggedIn())
		{
			Log.d("NOT_LOGGED_IN_FRAGMENT", "No logged in user");
			rootView.findViewById(R.id.ptr_scroll_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.activity_fragment_non_logged).setVisibility(View.VISIBLE);
		} else {
			Log.d("NOT_LOGGED_IN_FRAGMENT", "Someone is logged in");
			rootView.findViewById(R.id.activity_fragment_non_logged).setVisibility(View.GONE);
			rootView.findViewById(R.id.ptr_scroll_view).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		boolean currentlyOnline;

		// A visible no-connection view means the last load failed; the fragment is rebuilt as
		// online or offline depending on connectivity now.
		if(emptyNoConnection!=null && emptyNoConnection.getVisibility() == View.VISIBLE)
		{
			currentlyOnline = NetworkUtils.isNetworkAvailable(getActivity());
			if(currentlyOnline)
				createOnlineFragment(LayoutInflater.from(getActivity()), null, null);
			else
				createOfflineFragment(LayoutInflater.from(getActivity()), null, null);
		}

		if(NetworkUtils.isNetworkAvailable(getActivity()))
			checkIfLoggedIn();

		if (TSMGApp.APP_IS_TRACKING)
		{
			ITracking tc = Tracking.getComponent();

			// Setup Tracking code
			TrackableEvent event = new TrackableEvent();
			event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
			event.setValue(1);
			if (tc != null)
			{
				try
				{
					tc.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ACTIVITY_CLICK, event));
				}
				catch (Exception e)
				{
					// Only exceptions that carry a message are logged.
					if (e.getMessage() != null)
					{
						Log.e("ACTIVITY", e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void createOfflineFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.createOfflineFragment(inflater, container, savedInstanceState);
		lastFeed = "";
		View offlineView = inflater.inflate(R.layout.layout_no_connection, container, false);
		rootView.addView(offlineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		reloadPageButton = (Button) rootView.findViewById(R.id.reload_page);
		if (reloadPageButton != null) {
			reloadPageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onResume();
				}
			});
		}
	}

	@Override
	public void setCanScrollToBottom(boolean scrollToBottom)
	{
		// The flag is read and written under the shared lock object, so the getter and setter stay
		// consistent across threads.
		synchronized(canScrollToBottomSyncObject)
		{
			canScrollToBottom = scrollToBottom;
		}
	}
	
	@Override
	protected boolean getCanScrollToBottom()
	{
		synchronized(canScrollToBottomSyncObject)
		{
			return canScrollToBottom;
		}
	}
	
	@Override
	protected NetworkTask getNewNetworkTask()
	{
		return new GetDataTask();
	}


    /**
     * Replaces the list with a fresh page, of up to 25 items after filtering; on failure it
     * returns -1 and keeps the existing items.
     */
    public int refreshResults(ArrayList<EASocialFeedItemMessage> itemList)
	{
		final ArrayList<EASocialFeedItemMessage> results = getResults();
		if (results == null)
			return -1;

		itemList.clear();
		
		int count = results.size();

		if (results != null)
		{
			itemList.addAll(results);
		}

		return count;
	}
    
	/**
	 * Appends the next page and drops the oldest items so no more than MAX_ACTIVITIES_SHOWN
	 * remain. For example, 95 items plus a page of 10 make 105, and the first 5 are removed. The
	 * returned count is the page size, not the number kept.
	 */
	public int getMoreResults(ArrayList<EASocialFeedItemMessage> itemList)
	{
		ArrayList<EASocialFeedItemMessage> results = getResults();
		if(results == null)
			return -1;
		int count = results.size();
		
		if (results != null)
		{
			itemList.addAll(results);
			while(itemList.size() > MAX_ACTIVITIES_SHOWN)
				itemList.remove(0);
		}

		return count;
	}
	
    
	/**
	 * Posts one SOP_GET_FEED request that asks for 25 items when lastFeed is empty and 10
	 * otherwise, starting after lastFeed. It returns null when the response can't be parsed, which
	 * callers turn into -1. Otherwise it returns whatever the shared TSMGApp.activityFeed holds
	 * after the branches below.
	 */
	private ArrayList<EASocialFeedItemMessage> getResults()
	{
		JSONObject json = null;
		EARestControlMessage message = null;
		EASocialControlMessage msg = new EASocialControlMessage().setActivityFeedData(
				"EA.Sims4.Network.SOP_GET_FEED",(("".equalsIgnoreCase(lastFeed)) ? 25:10),
				lastFeed);
		
		try
		{

			HTTPConnection http = new HTTPConnection(HTTPConnection.POST);
			json = http.putAuthHeaders().postAsJSON(TSMGApp.getWebServiceUrl() + "social",
					msg.toString());
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			// A missing or unparseable response gives no feed, so no page is added twice.
			message =  new EARestControlMessage(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			try
			{
				if (message != null && message.social != null && message.social.socialRequestFeedWallMessage != null
						&& message.social.socialRequestFeedWallMessage.messages != null)
				{
					ThreadingHelper helper = new ThreadingHelper();
					//get metadata
					for(EASocialFeedItemMessage feedItem : message.social.socialRequestFeedWallMessage.messages)
					{
						// New-follower items get no metadata fetch and are exempt from the filter
						// below.
						if(feedItem.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_NEW_FOLLOWERS))
						{
						}
						else
						{
							helper.addTask(new AsyncHttpTask(feedItem));
						}
						// lastFeed advances on every item, so after the loop it holds the last
						// item's feedId, the cursor for the next page.
						this.lastFeed = feedItem.feedId;
					}

					helper.start();

					// am I done yet? no? wait!
					do
					{
						// Blocks this background thread until every metadata task is done; the
						// check inside the lock skips wait() if they have already finished, and
						// the outer loop checks again after each wakeup.
						synchronized (helper)
						{
							try
							{
								if (!helper.isDone()) helper.wait();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
					while (!helper.isDone());

					// Items whose metadata fetch failed are removed in place, so the shared feed
					// and the returned list hold only displayable items.
					Iterator<EASocialFeedItemMessage> i = message.social.socialRequestFeedWallMessage.messages.iterator();
					while(i.hasNext())
					{
						EASocialFeedItemMessage feedItem = i.next();
						if (feedItem.metadata == null && !feedItem.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_NEW_FOLLOWERS))
						{
							i.remove();
						}
					}
					TSMGApp.activityFeed = message.social.socialRequestFeedWallMessage.messages;
				}
				else
				{
					// When the response has no feed, the shared feed is cleared only when offline;
					// when online it keeps its previous value.
					if (!NetworkUtils.isNetworkAvailable(getActivity())){
						TSMGApp.activityFeed = null;
					}
				}
				// update the activity bell on the action bar
				((HomeActivity)(getActivity())).activityBellClick(null);
			}
			catch (NullPointerException e)
			{
				// Offline gives null, which callers turn into -1; online gives an empty list,
				// which counts as 0 results.
				if (!NetworkUtils.isNetworkAvailable(getActivity())){
					TSMGApp.activityFeed = null;
				}else
					TSMGApp.activityFeed = new ArrayList<EASocialFeedItemMessage>();
			}
		}
		catch (Exception e)
		{
			if (message != null)
				Log.e("JSON", message.errorMessage);
			e.printStackTrace();
		}
		
		return TSMGApp.activityFeed;

	}
	@Override
	public void onStop()
	{
		super.onStop();
		// Holding the list's lock keeps other threads from adding tasks while every listed task,
		// old or new, is cancelled.
		synchronized (networkTasks)
		{
			for (NetworkTask task : networkTasks)
			{
				task.cancelate();
			}

			if (currentTask != null)
			{
				currentTask.cancelate();
				currentTask = null;
			}

		}

	}
	@Override
	public void onPause()
	{
		synchronized (networkTasks)
		{
			for (NetworkTask task : networkTasks)
			{
				task.cancelate();
			}

			if (currentTask != null)
			{
				currentTask.cancelate();
				currentTask = null;
			}
		}

		super.onPause();
	}
}
