/*
 * Shows one community exchange item as a swipeable image gallery, with download and favorite
 * toggles, their counts, and buttons that open the item's information and comments tabs. After the
 * view is created, GetNewItemTask runs three network fetches in parallel and waits for all of
 * them: one refreshes the item's metadata by uuid, one downloads the cover image, and one loads
 * the tray metadata JSON. Back on the UI thread it fills the action bar, the buttons and the
 * pager, and for every type except a room it then starts GetMoreImagesTask, whose result
 * addBitmaps swaps into a new adapter. Download and favorite clicks send requests through PostTask
 * subclasses, which reload the cached saved or liked lists and update the shared item's flags and
 * counts. The item envelope is mutated by worker threads, callbacks and click handlers alike, and
 * the static button, time and flagDestroy fields are shared by every instance.
 */
package com.ea.gp.thesims4companion.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.CommunityItemExtendedActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.adapters.PlaceSlidesFragmentAdapter;
import com.ea.gp.thesims4companion.helpers.InformationImageHelper;
import com.ea.gp.thesims4companion.helpers.ThreadingHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.managers.FontManager;
import com.ea.gp.thesims4companion.misc.BackgroundWebServiceController;
import com.ea.gp.thesims4companion.misc.CachedHTTPConnection;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.misc.LoginUtil;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.PostTask;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EAExchangeItemWithStatus;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EATrayBlueprintMetadata;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.EATraySimMetadata;
import com.ea.gp.thesims4companion.models.EAUrlResolver;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.gp.thesims4companion.views.LoadingMessage;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Needs a "CURRENT_ITEM" argument before onCreate, and onCreateView has to run before any posted
 * task or click handler, because those use the views it looks up.
 */
public class ScreenSlidePageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	/**
	 * Comes from the fragment arguments; background tasks replace its metadata, and the callbacks
	 * flip its downloaded and favorite flags and its count strings.
	 */
	EAExchangeEnvelope item;
	/**
	 * Images backing the pager; replaced as a whole, first by the cover-only array and later by
	 * the full set from GetMoreImagesTask.
	 */
	protected Bitmap[] itemImages;

	private PlaceSlidesFragmentAdapter mAdapter;
	ViewPager mPager;
	private ActionBar actionBar;

	CirclePageIndicator mIndicator;
	private ViewGroup contentView;

	private RelativeLayout relativeLayoutTopRL;
	private ImageView line;
	private ImageView grayTabDivider;
	private TextView txtComments;
	private TextView txtInfo;
	private Button btnComments;
	private Button btnInfo;
	private ImageView btnDownload;
	private ImageView btnFavorite;
	private View loadingAnimOverlay;
	private LoadingMessage loadingMsg;

	/**
	 * Set on each download click and held statically so the post tasks can re-enable it when the
	 * request ends; every instance of this fragment shares it.
	 */
	private static View downloadButton;
	private static View favoriteButton;

	private TextView amountDownloads;
	private TextView amountFavorites;

	/**
	 * Set after the item is successfully removed from the community so onDestroy can show the
	 * removal toast; onCreateView resets it for the next fragment.
	 */
	private static boolean flagDestroy = false;

	/**
	 * System.nanoTime of the last accepted information or comments click, used by
	 * checkIfBothPressed as a one-second gate across all instances.
	 */
	public static long time = 0;

	private static final String TAG = "ScreenSlidePageFragment";

	private ITracking trackingComponent = null;

	public static final int UP = 0;
	public static final int DOWN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("CommunityItemActivity", "Fragment onCreate entered");
		super.onCreate(savedInstanceState);
		// Keeps this object across configuration changes, so item and the tracking component
		// survive while onCreateView rebuilds the views.
		setRetainInstance(true);
		if (TSMGApp.APP_IS_TRACKING) {
			try {
				trackingComponent = Tracking.getComponent();
				if (trackingComponent != null) {
					trackingComponent.setEnable(true);
				}

			} catch (Exception e) {
				// Guarded because Log.e needs a non-null message; on any failure trackingComponent
				// stays null.
				if (e.getMessage() != null) {
					Log.e(TAG, e.getMessage());
				}
			}
		}

		Bundle args = getArguments();
		if (args != null && args.containsKey("CURRENT_ITEM")) {
			// A missing argument is treated as a programming error and stops creation with the
			// exception below rather than leaving a null item.
			item = (EAExchangeEnvelope) args.get("CURRENT_ITEM");

		} else {
			throw new IllegalStateException("Item sliding fragment has no parameters");
		}

		// Sets up the custom action bar layout whose avatar, title and author views
		// loadCurrentActionBar fills in later.
		actionBar = getActivity().getActionBar();
		actionBar.setCustomView(R.layout.item_main_gallery_actionbar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(android.R.color.transparent);
	}

	/**
	 * Only acts for a logged-in user. The creator's own upload always counts as downloaded; anyone
	 * else gets both flags from the saved and liked lists, matching on uuid. The flags are only
	 * ever set here, never cleared.
	 */
	protected void synchronizeItemDlAndFavorite(final EAExchangeEnvelope item) {
		if (TSMGApp.userController.getLoggedUser() != null) {
			String safeId = TSMGApp.userController.getSafeLoggedUserId();
			if (safeId.equals(item.getCreatorId())) {
				item.downloaded = true;
			} else {
				TSMGApp.mySavedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {

					@Override
					public void run(Object result) {
						if (result != null) {
							// The controller hands back an untyped result, so this cast assumes
							// the saved list holds EAExchangeItemWithStatus entries keyed by
							// remoteId.
							ArrayList<EAExchangeItemWithStatus> savedItems = (ArrayList<EAExchangeItemWithStatus>) result;
							for (Iterator<EAExchangeItemWithStatus> i = savedItems.iterator(); i.hasNext(); ) {
								EAExchangeItemWithStatus savedItem = i.next();
								if (item.uuid.equals(savedItem.remoteId)) {
									item.downloaded = true;
									break;
								}
							}
						}
					}
				});

				TSMGApp.myLikedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {
					@Override
					public void run(Object result) {
						if (result != null) {
							ArrayList<EAExchangeEnvelope> likedItems = (ArrayList<EAExchangeEnvelope>) result;
							for (Iterator<EAExchangeEnvelope> i = likedItems.iterator(); i.hasNext(); ) {
								EAExchangeEnvelope likedItem = i.next();
								if (item.uuid.equals(likedItem.uuid)) {
									item.favorite = true;
									break;
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Reloads the saved list and, for each entry whose remoteId equals the item uuid, clears the
	 * flag, lowers the visible download count and queues the entry for removal from that list.
	 */
	protected void removeFromDownloads(final EAExchangeEnvelope item) {
		if (TSMGApp.userController.getLoggedUser() != null) {
			TSMGApp.mySavedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {
				@Override
				public void run(Object result) {
					if (result != null) {
						ArrayList<EAExchangeItemWithStatus> savedItems = (ArrayList<EAExchangeItemWithStatus>) result;
						ArrayList<EAExchangeItemWithStatus> toDeleteItems = new ArrayList<EAExchangeItemWithStatus>();
						for (Iterator<EAExchangeItemWithStatus> i = savedItems.iterator(); i.hasNext(); ) {
							EAExchangeItemWithStatus savedItem = i.next();
							if (item.uuid.equals(savedItem.remoteId)) {
								item.downloaded = false;
								toDeleteItems.add(savedItem);
								// Floors the count at zero: "5" becomes "4", while "0" stays "0"
								// instead of going negative. Each matching entry lowers it once
								// more.
								item.metadata.downloads = String.valueOf(Math.max(0, Integer.parseInt(item.getDownloads()) - 1));
								amountDownloads.setText(HAL.transformNumber(Integer.valueOf(item.getDownloads())));
							}
						}

						// Removal happens in a second pass because removing from savedItems inside
						// the first iterator loop would throw ConcurrentModificationException.
						for (Iterator<EAExchangeItemWithStatus> i = toDeleteItems.iterator(); i.hasNext(); ) {
							EAExchangeItemWithStatus toDeleteItem = i.next();
							savedItems.remove(toDeleteItem);
							Log.d("ScreenSlide", "deleted item from saved");
						}
					}
				}
			});
		}
	}

	/**
	 * Fills the custom action bar set in onCreate; NetworkUtils is asked for the creator's
	 * medium-size avatar, which goes into the avatar image view.
	 */
	protected void loadCurrentActionBar() {
		ImageView avatarImage = (ImageView) actionBar.getCustomView().findViewById(R.id.userAvatarImage);
		NetworkUtils.getUserAvatar(this.getActivity(), item.getCreatorId(), avatarImage, NetworkUtils.GetUserAvatarTask.AVATAR_SIZE.MEDIUM);
		((TextView) actionBar.getCustomView().findViewById(R.id.creationTitle)).setText(item.getName());
		((TextView) actionBar.getCustomView().findViewById(R.id.authorName)).setText(item.getCreatorName());
	}

	/**
	 * Runs after GetNewItemTask finishes and draws the button states and counts from the item's
	 * flags and metadata, which may be fresh from GetItemTask by then. The creator sees the upload
	 * indicator on the download button, other users the download indicator; a logged-out user
	 * keeps the layout's default.
	 */
	protected void loadCurrentItem() {
		synchronizeItemDlAndFavorite(item);
		String userId = TSMGApp.userController.getSafeLoggedUserId();
		if (TSMGApp.userController.isSomeoneLoggedIn()) {
			if (userId.equals(item.getCreatorId())) {
				btnDownload.setSelected(item.downloaded);
				((ImageView) contentView.findViewById(R.id.download)).setImageResource(R.drawable.upload_indicator);
			} else {
				((ImageView) contentView.findViewById(R.id.download)).setSelected(item.downloaded);
				((ImageView) contentView.findViewById(R.id.download)).setImageResource(R.drawable.download_indicator);
			}
		}

		// Integer.valueOf throws NumberFormatException when the count string is not a plain
		// integer, so the metadata must carry numeric counts.
		amountDownloads.setText(HAL.transformNumber(Integer.valueOf(item.getDownloads())));
		amountFavorites.setText(HAL.transformNumber(Integer.valueOf(item.getFavorites())));

		btnFavorite.setSelected(item.favorite);
		btnFavorite.setImageResource(R.drawable.favorite_indicator);

		// The MTX marker is only ever made visible here, never hidden again.
		if (item.isMTXContent()) {
			contentView.findViewById(R.id.mtxIV).setVisibility(View.VISIBLE);

		}

	}

	protected void loadCurrentBitmaps(Bitmap[] bitmaps) {
		// If the cover image failed (null or empty), nothing happens: the pager stays empty and
		// GetMoreImagesTask is never started.
		if (bitmaps != null && bitmaps.length > 0 && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
			mAdapter = null;
			// A blueprint is passed to the adapter as a lot. A room gets no further images.
			boolean isLot = item.getType() == EAExchangeEnvelope.EXCHANGE_BLUEPRINT;

			itemImages = bitmaps;

			if (item.getType() == EAExchangeEnvelope.EXCHANGE_ROOM) {
				// Rooms and the other types differ only in the last adapter argument; addBitmaps
				// always passes true.
				mAdapter = new PlaceSlidesFragmentAdapter(getActivity().getSupportFragmentManager(), itemImages, 0, isLot, true);
			} else {
				mAdapter = new PlaceSlidesFragmentAdapter(getActivity().getSupportFragmentManager(), itemImages, 0, isLot, false);
			}
			if (item.getType() != EAExchangeEnvelope.EXCHANGE_ROOM) {
				// Types other than a room fetch their remaining images afterwards. Posting defers the
				// task until the pager setup below has run, and its result replaces itemImages
				// through addBitmaps.
				contentView.post(new Runnable() {
					@Override
					public void run() {
						GetMoreImagesTask task = new GetMoreImagesTask();
						task.execute();
					}
				});
			}
			// The adapter is set first, then the indicator is bound to the pager, then the
			// indicator is reset to page 0, so the dots match the single cover image.
			mPager.setAdapter(mAdapter);
			mPager.invalidate();

			mIndicator.setViewPager(mPager);

			mAdapter.notifyDataSetChanged();
			mIndicator.setCurrentItem(0);

		}
	}

	/**
	 * Replaces the whole image set with the array from GetMoreImagesTask, whose first bitmap is
	 * the cover again, and keeps the user on the page they were viewing. Skipped when the activity
	 * is gone or finishing, so the worker's bitmaps are not attached to a dead screen.
	 */
	protected void addBitmaps(Bitmap[] bitmaps) {

		if (getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager() != null) {
			mPager.setEnabled(false);
			itemImages = bitmaps;

			boolean isLot = item.getType() == EAExchangeEnvelope.EXCHANGE_BLUEPRINT;
			PlaceSlidesFragmentAdapter mAdapter = new PlaceSlidesFragmentAdapter(getActivity().getSupportFragmentManager(), itemImages, 0, isLot, true);

			// Read before setAdapter, because ViewPager.setAdapter resets to its first page; the
			// saved position is put back through the indicator below.
			int pos = mPager.getCurrentItem();
			mPager.setAdapter(mAdapter);
			// Block touches while the new adapter is being set
			mPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mPager.invalidate();

			mIndicator.setViewPager(mPager);

			mAdapter.notifyDataSetChanged();
			mIndicator.setCurrentItem(pos);
			mIndicator.setVisibility(View.VISIBLE);
			// Lets the information view refresh from the item, whose metadata the earlier tasks
			// have replaced by now.
			InformationFragment.refresh(item);
			mPager.setEnabled(true);

			// Re-enable touches once the pager has been updated
			contentView.post(new Runnable() {
				@Override
				public void run() {
					mPager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});

				}
			});
		}
	}

	/**
	 * Builds the view and starts loading. The click listener keeps download and favorite behind
	 * login, and only the creator has the favorite button disabled.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
		// Resets the shared static flag so a removal toast from an earlier instance is not shown
		// again when this one is destroyed.
		flagDestroy = false;
		mPager = (ViewPager) contentView.findViewById(R.id.pager);

		mIndicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
		mIndicator.setSnap(true);

		// Keeps the pager on whatever page the indicator reports as selected.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPager.setCurrentItem(position);
			}
		});

		// Posting delays the task until onCreateView has returned, because onPreExecute uses views
		// that are only looked up further down this method. The thread-pool executor lets it run
		// beside other AsyncTasks instead of queueing behind them.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				new GetNewItemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		});

		View.OnClickListener clickListener = new View.OnClickListener() {
			// Holds the locked-feature message passed to the login dialog for the button that was
			// tapped.
			String blockedAction = "";

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.information:
					informationClick(v);
					if (TSMGApp.APP_IS_TRACKING) {
						trackItemClick(TrackingUtils.EventType.EVT_INFORMATION_CLICK);
					}
					break;
				case R.id.comments:
					commentsClick(v);
					if (TSMGApp.APP_IS_TRACKING) {
						trackItemClick(TrackingUtils.EventType.EVT_COMMENT_CLICK);
					}
					break;
				case R.id.download:
					// A logged-out user gets the login dialog and no tracking event; the click is
					// only tracked after downloadClick has run.
					if (!TSMGApp.userController.isSomeoneLoggedIn()) {
						blockedAction = getResources().getString(R.string.locked_message_downloads);
						LoginUtil.showMustLoginDialog(getActivity(), blockedAction);
					} else {
						downloadClick(v);
						if (TSMGApp.APP_IS_TRACKING) {
							trackItemClick(TrackingUtils.EventType.EVT_SAVE_CLICK);
						}
					}

					break;
				case R.id.favorite:
					if (!TSMGApp.userController.isSomeoneLoggedIn()) {
						blockedAction = getResources().getString(R.string.locked_message_likes);
						LoginUtil.showMustLoginDialog(getActivity(), blockedAction);
					} else {
						// No tracking here because favoriteClick logs the like or unlike event
						// itself.
						favoriteClick(v);
					}

					break;
				default:
					break;
				}
			}
		};

		relativeLayoutTopRL = (RelativeLayout) contentView.findViewById(R.id.RelativeLayoutTopRL);
		line = (ImageView) contentView.findViewById(R.id.line);
		grayTabDivider = (ImageView) contentView.findViewById(R.id.grayTabDivider);
		txtComments = (TextView) contentView.findViewById(R.id.button_text_comments);
		// The labels are upper-cased with the device locale, matching how the rest of the screen
		// is presented.
		txtComments.setText(getString(R.string.UI_Exchange_Detail_Labels_InfoTabNoComments).toUpperCase(Locale.getDefault()));
		txtInfo = (TextView) contentView.findViewById(R.id.button_text_information);
		txtInfo.setText(getString(R.string.button_information).toUpperCase(Locale.getDefault()));

		btnComments = (Button) contentView.findViewById(R.id.comments);
		btnInfo = (Button) contentView.findViewById(R.id.information);
		btnDownload = (ImageView) contentView.findViewById(R.id.download);
		btnFavorite = (ImageView) contentView.findViewById(R.id.favorite);

		// Only the logged-in creator has favorite disabled; when nobody is logged in the layout's
		// enabled state stays, and the click listener shows the login dialog instead.
		if (TSMGApp.userController.isSomeoneLoggedIn()) {
			String userId = TSMGApp.userController.getSafeLoggedUserId();
			if (userId.equals(item.getCreatorId())) {
				btnFavorite.setEnabled(false);
			} else {
				btnFavorite.setEnabled(true);
			}
		}

		btnComments.setTypeface(FontManager.getTypeface(getActivity(), FontManager.BENTON_SANS_BOOK));
		btnInfo.setTypeface(FontManager.getTypeface(getActivity(), FontManager.BENTON_SANS_BOOK));

		btnDownload.setOnClickListener(clickListener);
		btnInfo.setOnClickListener(clickListener);
		btnComments.setOnClickListener(clickListener);
		btnFavorite.setOnClickListener(clickListener);

		loadingAnimOverlay = contentView.findViewById(R.id.loading_anim);
		loadingMsg = (LoadingMessage) contentView.findViewById(R.id.loading_msg);

		amountDownloads = (TextView) contentView.findViewById(R.id.amountDownloads);
		amountFavorites = (TextView) contentView.findViewById(R.id.amountFavorites);

		if (TSMGApp.APP_IS_TRACKING) {
			trackItemDescriptionScreen();
		}

		return contentView;
	}

	/**
	 * Logs an access-screen event carrying two screen-name values, the item's GUID and its display
	 * name. If trackingComponent is null or logging fails, the catch prints the stack trace and
	 * the screen carries on.
	 */
	private void trackItemDescriptionScreen() {
		TrackableEvent event = new TrackableEvent();
		event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);
		event.setValue(EAUrlResolver.getGUID(item.getUUID(), true));

		TrackableEvent nameEvent = new TrackableEvent();
		nameEvent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);
		nameEvent.setValue(item.getName());

		try {
			trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ACCESS_SCREEN, event, nameEvent));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs one occurrence (count 1) of the given click type, tagged with the item's GUID as the
	 * screen name.
	 */
	private void trackItemClick(TrackingUtils.EventType eventType) {
		TrackableEvent event = new TrackableEvent();
		event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
		event.setValue(1);

		TrackableEvent eventUUid = new TrackableEvent();
		eventUUid.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);
		eventUUid.setValue(EAUrlResolver.getGUID(item.getUUID(), true));

		try {
			trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(eventType, event, eventUUid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads everything the page needs before it is shown. The three thread tasks run on
	 * ThreadingHelper threads and write into firstImageBytes and the shared item; doInBackground
	 * only reads them after every task is done.
	 */
	class GetNewItemTask extends AsyncTask<Void, Void, Bitmap[]> {

		byte[] firstImageBytes;

		@Override
		public void onPreExecute() {
			// Hides every control behind the loading overlay so nothing can be tapped before the
			// item's metadata and flags have been refreshed.
			loadingAnimOverlay.setVisibility(View.VISIBLE);
			btnComments.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
			btnDownload.setVisibility(View.GONE);
			btnFavorite.setVisibility(View.GONE);
			txtComments.setVisibility(View.GONE);
			txtInfo.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			grayTabDivider.setVisibility(View.GONE);
			relativeLayoutTopRL.setVisibility(View.GONE);

			loadingMsg.startAnimation();
			loadCurrentActionBar();

		}

		@Override
		public void onPostExecute(Bitmap[] bitmaps) {

			// When the activity is gone or finishing, the bitmaps are recycled at once to free
			// their pixel memory, since no view will ever hold them.
			if (getActivity() != null && !getActivity().isFinishing()) {
				loadCurrentItem();
				loadingAnimOverlay.setVisibility(View.GONE);
				loadingMsg.stopAnimation();
				loadCurrentBitmaps(bitmaps);
				btnComments.setVisibility(View.VISIBLE);
				btnInfo.setVisibility(View.VISIBLE);
				btnDownload.setVisibility(View.VISIBLE);
				btnFavorite.setVisibility(View.VISIBLE);
				txtComments.setVisibility(View.VISIBLE);
				txtInfo.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				grayTabDivider.setVisibility(View.VISIBLE);
				relativeLayoutTopRL.setVisibility(View.VISIBLE);
			} else if (bitmaps != null) {
				for (int i = 0; i < bitmaps.length; i++) {
					Log.i(TAG, "destroy on post execute");
					if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
						bitmaps[i].recycle();
						bitmaps[i] = null;
					}
				}
			}
		}

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			ThreadingHelper threadingHelper = new ThreadingHelper();
			// The three fetches run in parallel: metadata by uuid, the cover image bytes, and the
			// tray metadata JSON from the CDN.
			threadingHelper.addTask(new GetItemTask(item.getUUID()));
			threadingHelper.addTask(new CheckItemTask(item.getUrl()));
			threadingHelper.addTask(new AsyncHttpTask(item.getUrl(EAUrlResolver.UrlType.CDN_JSON)));

			// Runs on this background thread before the helper starts its tasks.
			TSMGApp.initAssetDictionary(getActivity());
			threadingHelper.start();

			boolean isDone = false;
			while (!isDone) {
				// isDone is checked and wait is entered under the same lock, so a notify on
				// threadingHelper that arrives between the check and the wait cannot be lost; the
				// outer loop rechecks after every wake-up, including spurious ones and
				// InterruptedException.
				synchronized (threadingHelper) {
					try {
						if (!threadingHelper.isDone()) threadingHelper.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isDone = threadingHelper.isDone();
				}

			}
			// Returns null when CheckItemTask got no image, which makes loadCurrentBitmaps leave
			// the pager empty.
			return getTheBitmaps(firstImageBytes, item);
		}

		/**
		 * Wraps the cover bytes into a one-element array, or returns null when there are no bytes.
		 */
		protected Bitmap[] getTheBitmaps(byte[] first, EAExchangeEnvelope item) {
			if (first == null) {
				return null;
			} else {
				return new Bitmap[] { TSMGApp.makeBitmap(first) };
			}
		}

		/**
		 * Asks the gallery web service for this single item by remote id and swaps in the returned
		 * metadata. Any failure, including a null response, a missing result list or an exception,
		 * closes the screen through exitNicely.
		 */
		private class GetItemTask extends ThreadingHelper.ThreadTask {

			String uuid;
			String requestFormat = "{" + "\"EA.Sims4.Network.ExchangeControlMessage.opcode\":" + "\"EA.Sims4.Network.EOP_GET_BY_REMOTE_ID\", "
									+ "\"EA.Sims4.Network.ExchangeControlMessage.items_request\":" + "{"
									+ "\"EA.Sims4.Network.ExchangeGetSharedItemsByIdMessage.remote_ids\":[\"%s\"]"
									+ "}" + "}";

			public GetItemTask(String uuid) {
				this.uuid = uuid;

			}

			@Override
			public void doTask() {
				try {
					TraceAuth.Log(TAG, "GetItemTask:doTask", "Posting query = ", requestFormat);
					Log.d("Performance Testing", "GetItemTask - Start");
					HTTPConnection http = new HTTPConnection(HTTPConnection.POST);
					// The %s in requestFormat is replaced by the uuid, so the request asks for this one
					// item.
					JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "gallery", String.format(requestFormat, uuid));
					Log.d("Performance Testing", "GetItemTask - End");
					if (json == null) {
						exitNicely();
					} else {
						EARestControlMessage message = new EARestControlMessage(json);

						if (message != null && message.exchange != null && message.exchange.getListMsg != null && message.exchange.getListMsg.results != null) {
							// An empty results list makes get(0) throw IndexOutOfBoundsException,
							// which the catch below turns into exitNicely as well.
							EAExchangeEnvelope itemFromRest = message.exchange.getListMsg.results.get(0);
							Log.d("newQueryResponse", itemFromRest.toString());
							// The response's household metadata is replaced by the item's current
							// value before the swap, so that part survives the new metadata.
							itemFromRest.metadata.metadata.hh_metadata = item.metadata.metadata.hh_metadata;
							item.metadata = itemFromRest.metadata;
						} else {
							exitNicely();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					exitNicely();
				}

			}

			@Override
			public void onCancel() {

			}

		}

		/**
		 * Fetches the cover image bytes with an empty request body. A null or empty response
		 * closes the screen; an IOException is only printed, firstImageBytes stays null and the
		 * page shows no images.
		 */
		private class CheckItemTask extends ThreadingHelper.ThreadTask {

			String url;

			public CheckItemTask(String url) {
				this.url = url;
			}

			@Override
			public void doTask() {
				// The 0 given here as the method constant differs from the named constants used by
				// the other connections in this file.
				HTTPConnection http = new HTTPConnection(0, null);
				try {
					Log.d("Performance Testing", "CheckItemTask - Start");
					firstImageBytes = http.postAsBytes(url, "");
					if (firstImageBytes == null || firstImageBytes.length == 0) {
						exitNicely();
					}
					Log.d("Performance Testing", "CheckItemTask - End");
					Log.d("image", "url: " + url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {

			}

		}

		/**
		 * Loads the tray metadata JSON for the item and copies the tray metadata id, meta info and
		 * household metadata into the shared item. An empty response leaves the item unchanged,
		 * and an IOException is only printed.
		 */
		private class AsyncHttpTask extends ThreadingHelper.ThreadTask {
			/**
			 * Holds the URL until the response arrives, after which the same field holds the
			 * decoded JSON text.
			 */
			String jsonObj;
			byte[] bufJson;

			public AsyncHttpTask(String url) {
				this.jsonObj = url;
			}

			@Override
			public void doTask() {
				CachedHTTPConnection http = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);
				try {
					Log.d("Performance Testing", jsonObj + " - Start");
					bufJson = http.postAsBytes(jsonObj, "");
					Log.d("Performance Testing", jsonObj + " - End");
					if (bufJson != null && bufJson.length != 0) {
						// Decoded with the app-wide charset before parsing.
						jsonObj = new String(bufJson, TSMGApp.appCharset);
						JSONObject obj = new JSONObject(jsonObj);

						EATrayMetadata metadata = new EATrayMetadata(obj);

						item.metadata.traymetadataId = metadata.traymetadataId;
						item.metadata.meta_info = metadata.meta_info;
						item.metadata.metadata.hh_metadata = metadata.metadata.hh_metadata;

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCancel() {

			}

		}

	}

	/**
	 * Fetches the cover again plus the extra images, and returns them as one array for addBitmaps,
	 * cover first.
	 */
	class GetMoreImagesTask extends AsyncTask<Void, Void, Bitmap[]> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			Log.d("Performance Testing", "getMoreBitmaps  - Start");
			EATrayBlueprintMetadata lots = item.getBlueprintData();
			EATraySimMetadata[] family = item.getHouseholdSims();
			Collection<Bitmap> result = new ArrayList<Bitmap>();
			Bitmap bm;
			// Size comes from the household sims when present, otherwise from the blueprint
			// thumbnail count minus the cover, otherwise it stays 0 and nothing is fetched.
			int size = 0;
			if (family != null) {
				size = family.length;
				Log.d("ImagesCheck", "one size=" + size);
			} else if (lots != null && lots.numThumbnails != null) {
				// Example: numThumbnails "4" gives size 3, so the cover at url 0 plus urls 1 to 3
				// are fetched, four bitmaps in all.
				size = Integer.parseInt(lots.numThumbnails) - 1;// Removing cover image
				Log.d("ImagesCheck", "Two size=" + size);
			} else {
				Log.d("ImagesCheck", "three size=" + size);
			}

			if (size > 0) {
				// Prepares the dictionary that the sim images below are stored in, keyed by sim
				// id.
				InformationImageHelper.createAndCleanDictionary(size);
				CachedHTTPConnection http = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);
				try {
					bm = TSMGApp.makeBitmap(http.postAsBytes(item.getUrl(0), ""));
					result.add(bm);
					for (int i = 0; i < size; i++) {
						if (family != null) {
							// Household members whose age is "1" get no image and no dictionary
							// entry; their url index is skipped. Example: three sims aged "2",
							// "1", "3" give the cover plus urls 1 and 3.
							if (!family[i].age.equals("1")) {
								bm = TSMGApp.makeBitmap(http.postAsBytes(item.getUrl(i + 1), ""));
								result.add(bm);
								InformationImageHelper.addToDictinary(family[i].id, bm);
								// Each sim also gets an unfiltered 64x64 copy as its avatar.
								family[i].setAvatarBitmap(Bitmap.createScaledBitmap(bm, 64, 64, false));
							}
						}

						else {
							bm = TSMGApp.makeBitmap(http.postAsBytes(item.getUrl(i + 1), ""));
							result.add(bm);
						}

					}
				} catch (Exception e) {
					// An exception part-way through keeps the bitmaps fetched so far, and those
					// are still returned.
					e.printStackTrace();
				}
			}
			// Never null: with size 0 the array is empty, and on an exception it holds whatever
			// was fetched before it.
			return result.toArray(new Bitmap[0]);
		}

		@Override
		public void onPostExecute(Bitmap[] bitmaps) {
			// add the bitmaps to the slide
			if (getActivity() != null && !getActivity().isFinishing()) {
				addBitmaps(bitmaps);
			} else if (bitmaps != null) {
				// Same cleanup as GetNewItemTask: bitmaps that can no longer be shown are recycled
				// right away.
				for (int i = 0; i < bitmaps.length; i++) {
					Log.i(TAG, "destroy on post execute");
					if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
						bitmaps[i].recycle();
						bitmaps[i] = null;
					}
				}
			}
		}
	}

	/**
	 * Returns the first index after actualPosition whose age is not "1", or family.length when
	 * there is none. Example: ages "2","1","1","3" from position 0 give 3.
	 */
	public int moveToNextFamilyMember(EATraySimMetadata[] family, int actualPosition) {
		int index;
		for (index = actualPosition + 1; index < family.length && family[index].age.equals("1"); index++) {}
		return index;
	}

	/**
	 * May be called from worker threads, so the toast and finish are posted to the UI thread; when
	 * the fragment has no activity, nothing happens.
	 */
	public void exitNicely() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast2.makeText(getActivity(), getString(R.string.UI_Exchange_Feed_Tooltips_Invalid), Toast.LENGTH_LONG).show();
					// finishes current activity 
					getActivity().finish();
				}
			});
		}

	}

	/**
	 * Disables the button until the request or dialog re-enables it. The creator always goes to
	 * the unshare flow whatever the flag says; other users get a remove confirmation when the item
	 * is saved, or a direct save otherwise.
	 */
	private void downloadClick(View view) {
		downloadButton = view;
		downloadButton.setClickable(false);

		final EAExchangeEnvelope currentItem = item;
		String userId = TSMGApp.userController.getSafeLoggedUserId();

		if (item.downloaded) {
			if (userId.equals(item.getCreatorId())) {
				flowIsOwner(view, currentItem);
			} else {
				flowNotOwner(view, currentItem);
			}

		} else {
			if (userId.equals(item.getCreatorId())) {
				flowIsOwner(view, currentItem);
			} else {
				flowNotOwnerAdd(view, currentItem);
			}
		}

	}

	// Favorite
	private void favoriteClick(View view) {

		favoriteButton = view;
		favoriteButton.setClickable(false);
		// The opcode is chosen from the current flag: not favorite sends add, favorite sends
		// remove. The flag itself only flips once the response arrives.
		EAExchangeControlMessage query = new EAExchangeControlMessage().setOpcode(!item.favorite ? EAExchangeControlMessage.OP_ADD_FAVORITE
						: EAExchangeControlMessage.OP_REMOVE_FAVORITE).setItem(item);
		new PostFavoriteTask(TSMGApp.getWebServiceUrl() + "gallery", item, query).useOAuthHeaders(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		if (TSMGApp.APP_IS_TRACKING) {
			// Reads the flag before the response flips it, so a favorite item logs unlike and any
			// other item logs like.
			if (item.favorite) {
				trackItemClick(TrackingUtils.EventType.EVT_UNLIKE_CLICK);
			} else {
				trackItemClick(TrackingUtils.EventType.EVT_LIKE_CLICK);
			}
		}

	}

	/**
	 * Saves the item for later. On success, updateUI reloads the saved list and appends a
	 * placeholder entry for this uuid, so later lookups such as removeFromDownloads find it
	 * without a reload, then marks the button and raises the count by one, e.g. "5" becomes "6".
	 */
	private void flowNotOwnerAdd(View view, final EAExchangeEnvelope currentItem) {
		Log.e("DL_FLOW", "flowNotOwnerAdd");
		String opCode = EAExchangeControlMessage.OP_ADD_SAVEFORLATER;
		EAExchangeControlMessage query = new EAExchangeControlMessage().setOpcode(opCode).addItem(item);
		Log.e("SAVEFORLATER", query.toString());
		new PostDownloadTask(TSMGApp.getWebServiceUrl() + "gallery", item, query) {
			@Override
			protected void updateUI() {

				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast2.makeText(getActivity(), R.string.saved_to_my_lib, Toast.LENGTH_SHORT).show();
				}
				if (TSMGApp.userController.getLoggedUser() != null) {
					TSMGApp.mySavedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {

						@Override
						public void run(Object result) {
							if (result != null) {
								ArrayList<EAExchangeItemWithStatus> savedItems = (ArrayList<EAExchangeItemWithStatus>) result;
								Log.e("SAVEFORLATER", "Tenemos " + savedItems.size() + " salvados.");

								// Built from an empty JSON object because only remoteId and
								// statusCode are filled in.
								EAExchangeItemWithStatus newDownloaded = new EAExchangeItemWithStatus(new JSONObject());
								newDownloaded.remoteId = item.uuid;
								newDownloaded.statusCode = "0";
								savedItems.add(newDownloaded);

								Log.e("SAVEFORLATER", "Hasta aca se deberia haber salvado");
								btnDownload.setImageResource(R.drawable.download_indicator);
								btnDownload.setSelected(true);

								item.downloaded = true;
								item.metadata.downloads = String.valueOf(Integer.parseInt(item.getDownloads()) + 1);
								amountDownloads.setText(HAL.transformNumber(Integer.valueOf(item.getDownloads())));
							}

						}
					});
				}
			}
		}.useOAuthHeaders(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Asks for confirmation before removing the item from the user's saved items. The button is
	 * re-enabled before the dialog, so cancelling leaves it usable and changes nothing.
	 */
	private void flowNotOwner(View view, final EAExchangeEnvelope currentItem) {
		Log.e("DL_FLOW", "flowNotOwner");
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Remove from downloads
				String opCode = EAExchangeControlMessage.OP_REMOVE_SAVEFORLATER;
				EAExchangeControlMessage query = new EAExchangeControlMessage().setOpcode(opCode).addItem(item);
				Log.e("SAVEFORLATER", query.toString());
				new PostDownloadTask(TSMGApp.getWebServiceUrl() + "gallery", item, query) {
					@Override
					public void updateUI() {
						if (getActivity() != null && !getActivity().isFinishing()) {
							Toast2.makeText(getActivity(), R.string.removed, Toast.LENGTH_SHORT).show();
						}

						btnDownload.setImageResource(R.drawable.download_indicator);
						btnDownload.setSelected(false);

						currentItem.downloaded = false;
						// removeFromDownloads clears the item's entry from the saved list and
						// lowers the visible download count.
						removeFromDownloads(currentItem);
					}
				}.useOAuthHeaders(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}

		};
		downloadButton.setClickable(true);

		TSMGApp.dialogManager.showAlertDialog(getActivity(), getString(R.string.removed_from_saved), null, getString(R.string.UI_Exchange_ConfirmDialog_ButtonRemove), okListener,
						getString(R.string.UI_Dialog_Cancel), cancelListener);
	}

	/**
	 * Creator flow: after confirmation, sends a remove-shared request for the item, and
	 * PostUnsharedTask closes the screen on success. Cancel restores the upload indicator as
	 * selected and keeps the item marked downloaded.
	 */
	private void flowIsOwner(final View view, final EAExchangeEnvelope currentItem) {

		Log.e("DL_FLOW", "flowIsOwner");
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EAExchangeControlMessage query = new EAExchangeControlMessage().setOpcode(EAExchangeControlMessage.EOP_REMOVE_SHARED).setItemForUnshare(item);

				new PostUnsharedTask(TSMGApp.getWebServiceUrl() + "gallery", item, query).useOAuthHeaders(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Revert the image to checked
				ImageView image = (ImageView) view;
				image.setImageResource(R.drawable.upload_indicator);
				image.setSelected(true);
				currentItem.downloaded = true;
			}

		};
		downloadButton.setClickable(true);

		TSMGApp.dialogManager.showAlertDialog(getActivity(), getString(R.string.remove_item_from_community), getString(R.string.remove_item_from_community_lost),
						getString(R.string.UI_Exchange_ConfirmDialog_ButtonRemove), okListener, getString(R.string.UI_Dialog_Cancel), cancelListener);

	}

	@Override
	public void onDestroy() {
		// Shows the removal toast only after a successful unshare has set the shared flag.
		if (flagDestroy) {
			Log.d("flagdestroy", "");
			Toast2.makeText(getActivity(), R.string.removed, Toast.LENGTH_SHORT).show();
		}
		super.onDestroy();
	}

	/**
	 * Handles the response for save and remove-from-saved requests. Success means the exact
	 * success code and no invalid-operation flag in the JSON; then HomeActivity.canUpdateUI is
	 * cleared, the button is re-enabled and the subclass updates the screen. An invalid operation
	 * closes the screen, and any other result shows an error toast.
	 */
	protected abstract class PostDownloadTask extends PostTask {

		public PostDownloadTask(String url, EAExchangeEnvelope item, EAExchangeControlMessage query) {
			super(url, item, query);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null && result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS")) {
				Log.d("ScreenslideFragment", "jsonresponse: " + jsonResponse.toString());
				if (EARestControlMessage.isInvalidOp(jsonResponse)) {

					exitNicely();
				} else {
					HomeActivity.canUpdateUI = false;
					downloadButton.setClickable(true);
					updateUI();
				}
			} else {
				downloadButton.setClickable(true);
				Toast2.makeText(getActivity(), R.string.UI_Exchange_Feed_Tooltips_Invalid, Toast.LENGTH_SHORT).show();
			}

		}

		protected abstract void updateUI();
	}

	/**
	 * On success, marks the fragment for the removal toast and returns RESULT_OK with result
	 * "remove_item" to the parent activity when there is one, otherwise to this activity, then
	 * finishes. A failed request only re-enables the button and shows an error toast.
	 */
	protected class PostUnsharedTask extends PostTask {
		public PostUnsharedTask(String url, EAExchangeEnvelope item, EAExchangeControlMessage query) {
			super(url, item, query);
			Log.d("UNSHARE QUERY", query.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() != null) {
				Activity currentActivity = getActivity();
				downloadButton.setClickable(true);
				if (result != null && result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS")) {
					flagDestroy = true;
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "remove_item");
					HomeActivity.canUpdateUI = false;
					if (getActivity().getParent() == null) {
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
					} else {
						getActivity().getParent().setResult(Activity.RESULT_OK, returnIntent);
					}

					currentActivity.finish();

				} else {
					Toast2.makeText(currentActivity, R.string.UI_Exchange_Feed_Tooltips_Invalid, Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Needs both the success code and EARestControlMessage.isOK. item.favorite still holds the
	 * value from before the request at this point, so true means an unlike just succeeded and
	 * false means a like did.
	 */
	protected class PostFavoriteTask extends PostTask {

		public PostFavoriteTask(String url, EAExchangeEnvelope item, EAExchangeControlMessage query) {
			super(url, item, query);

		}

		@Override
		protected void onPostExecute(String result) {

			if (getActivity() != null) {
				Activity currentActivity = getActivity();
				if (result != null && result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS") && EARestControlMessage.isOK(jsonResponse)) {
					if (EARestControlMessage.isInvalidOp(jsonResponse)) {
						exitNicely();
					} else {
						favoriteButton.setClickable(true);
						if (item.favorite) {
							//Dislike
							Toast2.makeText(currentActivity, R.string.dont_like_item, Toast.LENGTH_SHORT).show();
							if (TSMGApp.userController.getLoggedUser() != null) {
								TSMGApp.myLikedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {
									@Override
									public void run(Object result) {
										if (result != null) {

											ArrayList<EAExchangeEnvelope> likedItems = (ArrayList<EAExchangeEnvelope>) result;
											for (Iterator<EAExchangeEnvelope> i = likedItems.iterator(); i.hasNext(); ) {
												EAExchangeEnvelope likedItem = i.next();
												if (item.uuid.equals(likedItem.uuid)) {
													btnFavorite.setImageResource(R.drawable.favorite_indicator);
													btnFavorite.setSelected(false);
													item.favorite = false;
													// Removing while iterating is fine here only because
													// the loop breaks right after, so the iterator is
													// never advanced again.
													likedItems.remove(likedItem);
													// Floored at zero like the download count: "1"
													// becomes "0", and "0" stays "0".
													item.metadata.favorites = String.valueOf(Math.max(0, Integer.parseInt(item.getFavorites()) - 1));
													amountFavorites.setText(HAL.transformNumber(Integer.valueOf(item.getFavorites())));
													break;
												}
											}

										}
									}
								});
							}

						} else {
							// Like
							Toast2.makeText(currentActivity, R.string.like_item, Toast.LENGTH_SHORT).show();
							if (TSMGApp.userController.getLoggedUser() != null) {
								TSMGApp.myLikedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {
									@Override
									public void run(Object result) {
										if (result != null) {
											ArrayList<EAExchangeEnvelope> likedItems = (ArrayList<EAExchangeEnvelope>) result;
											// The item is appended without checking for an entry
											// that is already there, and the count is raised by
											// one.
											likedItems.add(item);
											btnFavorite.setImageResource(R.drawable.favorite_indicator);
											btnFavorite.setSelected(true);
											item.favorite = true;
											item.metadata.favorites = String.valueOf(Integer.parseInt(item.getFavorites()) + 1);
											amountFavorites.setText(HAL.transformNumber(Integer.valueOf(item.getFavorites())));
										}
									}
								});
							}
						}
					}
				} else {
					// The button is re-enabled on failure too, so the user can try again.
					Toast2.makeText(currentActivity, R.string.UI_Exchange_Feed_Tooltips_Invalid, Toast.LENGTH_SHORT).show();
					favoriteButton.setClickable(true);
				}

			}

		}
	}

	/**
	 * Opens the extended item screen on tab 0 with request code 2, unless another information or
	 * comments click was accepted less than a second ago.
	 */
	public void informationClick(View view) {
		if (!checkIfBothPressed()) {
			Intent intent = new Intent(getActivity(),
							CommunityItemExtendedActivity.class);
			intent.putExtra("ITEM", item);
			intent.putExtra("TAB", 0);
			startActivityForResult(intent, 2);
			getActivity().overridePendingTransition(R.anim.vertical_in, R.anim.quiet);
		}
	}

	/**
	 * Same as informationClick, but opens tab 1.
	 */
	public void commentsClick(View view) {
		if (!checkIfBothPressed()) {
			Intent intent = new Intent(getActivity(),
							CommunityItemExtendedActivity.class);
			intent.putExtra("ITEM", item);
			intent.putExtra("TAB", 1);
			startActivityForResult(intent, 2);
			getActivity().overridePendingTransition(R.anim.vertical_in, R.anim.quiet);
		}
	}

	/**
	 * Returns true, meaning ignore the click, when less than 10^9 ns (one second) has passed since
	 * the last accepted click; otherwise it records the current time and returns false. Example: a
	 * click accepted at t, a second one at t+0.4 s is ignored and does not move the timer, and a
	 * third at t+1.2 s is accepted.
	 */
	public static boolean checkIfBothPressed() {
		long verification = Math.abs(System.nanoTime()) - Math.abs(time);
		Log.d("checkifbothpressed", "delay=" + verification);

		boolean result;
		if (verification < (Math.pow(10, 9))) {
			result = true;
		} else {
			time = System.nanoTime();
			result = false;
		}
		return result;
	}

}
