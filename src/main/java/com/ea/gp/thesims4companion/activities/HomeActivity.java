package com.ea.gp.thesims4companion.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.adapters.CustomListViewAdapter;
import com.ea.gp.thesims4companion.fragments.AboutTheSims4Fragment;
import com.ea.gp.thesims4companion.fragments.AcceptanceScreenInfo;
import com.ea.gp.thesims4companion.fragments.MyProfileFragment;
import com.ea.gp.thesims4companion.fragments.NonLoggedFragment;
import com.ea.gp.thesims4companion.fragments.SettingsFragment;
import com.ea.gp.thesims4companion.fragments.WelcomeDialogFragment;
import com.ea.gp.thesims4companion.helpers.CustomActionBarHelper;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.helpers.LeftMenuBuilder;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.AdvancedFiltersData;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EASocialControlMessage;
import com.ea.gp.thesims4companion.models.EASocialFeedItemMessage;
import com.ea.gp.thesims4companion.models.RowItem;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.gp.thesims4companion.tabfragments.CommunityTabFragment;
import com.ea.gp.thesims4companion.tabfragments.MyLibraryTabFragment;
import com.ea.gp.thesims4companion.tabfragments.NewsAndActivityTabFragment;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class HomeActivity extends NimbleActivity {

    private static final String TAG = "HomeActivity";

    /**
     * Menu index of the login/logout entry. It selects no fragment.
     */
    private static final int LOGIN_POSITION = 6;
    /**
     * Menu index of News & Activity. The bell is hidden and polling stops while it is selected.
     */
    private static final int ACTIVITY_POSITION = 1;
    private static final boolean FORCE_BUILD_MENU = true;
    private static final boolean DONT_FORCE_BUILD_MENU = false;

    public static final String SHARED_PREFERENCES = "Sims4GalleryPreferences"; // The default name for the SharedPreferences
    public static final int DRAWER_STATE_OPENED = 0;
    public static final int DRAWER_STATE_CLOSED = 1;

    public static boolean comesFromProfile = false;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static, so the selected screen survives recreation of this activity within the same process.
     */
    private static int mSelectedItem = 0;
    
    public static boolean itemRemoved = false;
    private ITracking trackingComponent = null;
    
    public static int menu_imageId;
    public static CharSequence mTitle;
    
    private CustomListViewAdapter leftMenuAdapter;
    
    //mDrawerOpenCloseState - An observable containing the current drawer state, an int indicating if the drawer is open or not.
    //the observables listening to it are the Community and My Library tabs, notifying them of their state change to hide the locked items on change. 
    //OPENED,      0  
    //CLOSED       1 
    private Observable mDrawerOpenCloseState = new Observable() {
		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable only delivers to observers while its changed flag is set, and
			// delivery clears it. Setting it on every call makes each drawer open or close reach
			// the Community and My Library tabs.
			setChanged();
			super.notifyObservers(data);
		}
	};
    
    private static Drawable bellOn;
    private static Drawable bellOff;
    private static TypefaceableTextView notificationCounter;
    private static ImageView notificationBell;
    private static TextView hashtag;
    public static CustomActionBarHelper actionBarHelper;
    public static String lastFeedId = "";
    private static boolean hasNotifications = false;
    private static int notificationAmount = 0;

    public static final int NOTIFICATIONS_REFRESHAL_TIME = 300000; // 5 minutes
    public static final int MAX_NOTIFICATIONS_AMOUNT = 99;

    private Handler handler = new Handler();
    private Runnable notificationsUpdater = new Runnable() {
        @Override
        public void run() {
            getNotifications(); // Syncs the notifications
            // Checks if we should stop looking for notifications: if the gallery is already on the News & Update and Activity section, or if we have found one notification.
            if (mSelectedItem != ACTIVITY_POSITION && !hasNotifications && TSMGApp.userController.isSomeoneLoggedIn()){
                handler.postDelayed(this, NOTIFICATIONS_REFRESHAL_TIME); // Recursion
            }
        }
    };
    private RelativeLayout bellLayout;

    public static boolean canUpdateUI = true;
    public static boolean loggingout = false;
    private boolean previousState = false;

    private boolean acceptedFirstTime = false;

    private Bundle mNewsAndActivityBundle;

    private Boolean cachedLoggedIn = null;
    private List<RowItem> cachedLeftMenuItems = null;


    private List<RowItem> buildLeftMenuWrapper(boolean forceBuild) {
        TraceAuth.Log(TAG, "buildLeftMenuWrapper");
        boolean isLoggedIn = TSMGApp.userController.isSomeoneLoggedIn();

        // The menu is rebuilt when there is no cached list, when a rebuild is forced, or when the
        // login state differs from the one used for the last build. Otherwise the cached list is
        // reused.
        if(cachedLeftMenuItems == null || 
                cachedLeftMenuItems.size()==0 || 
                cachedLoggedIn == null ||
                forceBuild || 
                cachedLoggedIn.booleanValue() != isLoggedIn) {
            // cache results
            cachedLoggedIn = isLoggedIn;
            cachedLeftMenuItems = LeftMenuBuilder.buildLeftMenu(HomeActivity.this);
            TraceAuth.Log(TAG, "buildLeftMenuWrapper", "cachedLeftMenuItems updated, ", isLoggedIn?"logged in":"not logged in");
        }
        if(cachedLeftMenuItems==null || cachedLeftMenuItems.size()==0)
            TraceAuth.Log(TAG, "buildLeftMenuWrapper", "cachedLeftMenuItems is empty!" );
        return cachedLeftMenuItems;
    }

    private void rebuildLeftMenu() {
        if(leftMenuAdapter != null) {
            leftMenuAdapter.clear();
            leftMenuAdapter.addAll(buildLeftMenuWrapper(DONT_FORCE_BUILD_MENU));
            leftMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static entry point for other screens. It does nothing unless the current activity is a
     * HomeActivity.
     */
    static public void updateLeftMenu() {
        TraceAuth.Log(TAG, "updateLeftMenu");

        FragmentActivity currentActivity = TSMGApp.getCurrentActivity();
        if(currentActivity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) currentActivity;
            if (homeActivity != null) {
                TraceAuth.Log(TAG, "updateLeftMenu", "rebuilding left menu...");
                homeActivity.rebuildLeftMenu();
            }
        }
    }

    private Handler immerseHandler = new Handler();
    private Runnable immerseRunnable = new Runnable() {
        @Override
        public void run() {
            immerse();
            // Immersive mode is reapplied every 2000 ms while resumed. onPause removes the
            // runnable.
            immerseHandler.postDelayed(this, 2000); // Re-apply immersive mode periodically
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.HOME);

        ImmersiveModeHelper.immerse(this);
        setContentView(R.layout.activity_home);


        // acceptedFirstTime stops the terms branch below from opening a second welcome dialog on
        // the very first run. In that case only one welcome dialog and the terms dialog appear.
        if(TSMGApp.storage.isFirstTime()) {
            acceptedFirstTime = true;
            WelcomeDialogFragment dialogWelcome = new WelcomeDialogFragment();
            dialogWelcome.show(getSupportFragmentManager(),"");
        }
        if(!TSMGApp.storage.hasAcceptedTermsAndConds()){
            if(!TSMGApp.storage.isFirstTime() && !acceptedFirstTime){ //Overlapping of dialogs when first running the app, show only the welcome dialog
                WelcomeDialogFragment dialogWelcome = new WelcomeDialogFragment();
                dialogWelcome.show(getSupportFragmentManager(),"");
            }
            AcceptanceScreenInfo dialogTermsAndConds = new AcceptanceScreenInfo();
            dialogTermsAndConds.show(getSupportFragmentManager(), "");
        }

        if (TSMGApp.APP_IS_TRACKING) {
            try {
                trackingComponent = Tracking.getComponent();
                if(trackingComponent != null)
                    trackingComponent.setEnable(true);
            }catch(Exception e){
                if(e.getMessage()!=null) Log.e(TAG, e.getMessage());
            }
        }
    
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        leftMenuAdapter = new CustomListViewAdapter(this, R.layout.menu_list_item, buildLeftMenuWrapper(FORCE_BUILD_MENU));
        mDrawerList.setAdapter(leftMenuAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        //Enabling the "back" up button on the ActionBar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));
        
        actionBarHelper = new CustomActionBarHelper(this);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.menu_icon, R.string.drawer_open, R.string.drawer_close) {

        	/** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                setTitle(mTitle);
                mDrawerOpenCloseState.notifyObservers(DRAWER_STATE_CLOSED);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            	mDrawerOpenCloseState.notifyObservers(DRAWER_STATE_OPENED);
            	// The title is saved when the drawer opens so onDrawerClosed can restore it.
            	mTitle = actionBarHelper.getTitle();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // This retrieves a bundle with the screen that we are requesting, if any (could open the app a fresh start value - null)
        Bundle b = getIntent().getExtras();

        // If there is not a bundle received, then select the first item (community), if there is a screen indicated, show that.
        if (b == null) {
            // On recreation the fragment manager restores the content, so Community is selected
            // only on a fresh start.
            if (savedInstanceState == null) {
                selectItem(0); //Community
            }
        }else{
        	// Extras reach the screen only through here. onNewIntent is left empty, so a later
        	// intent sent to a running instance selects nothing.
        	handleStartExtras(getIntent());//Manually calling handleStartExtras, to avoid a null Intent with the onNewIntent overriden method
        }


        // Relative layout that displays the bell, including notifications.
        bellLayout = (RelativeLayout) findViewById(R.id.layout_bell);

        // Implementing the notification indicator
        notificationCounter = (TypefaceableTextView) findViewById(R.id.push_notfication_number);
        notificationBell = (ImageView) findViewById(R.id.image_ring);
        bellOn = getResources().getDrawable(R.drawable.notification_icon_on);
        bellOff = getResources().getDrawable(R.drawable.notification_icon);
	}

    @Override
    protected void onStart(){
        super.onStart();

        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.HOME);

    }


	@Override
	protected void onResume() {
	    super.onResume();

        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.HOME, this);

        // Loading the last activity feed item Id
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        lastFeedId = settings.getString("LAST_ACTIVITY_FEED_ID", ""); // The second value is a default value

        // In case that we are using the itemClickListener, intent extras should be closed, so mNewsAndActivityBundle can do it job.
        mNewsAndActivityBundle = null;

        ImmersiveModeHelper.immerse(this);

        immerseHandler.post(immerseRunnable);

        if(hashtag!=null) hashtag.setEnabled(true);

        // itemRemoved is set in onActivityResult. This branch shows the toast and reselects the
        // current screen, and skips the menu rebuild and notification polling for this resume.
        if(itemRemoved){
            Toast2.makeText(this, getString(R.string.item_reported), Toast.LENGTH_LONG).show();
            selectItem(mSelectedItem);
            itemRemoved = false;
        }   else {

            rebuildLeftMenu();

            if(!TSMGApp.userController.isSomeoneLoggedIn()){ // If there is no user logged in, then we need the UI update.
                canUpdateUI = true;
            }

            // Only Community, Library and Activity Feed items listen to this value.
            // It force an UI update if the user logins or logouts, and we are in one of the screens mentioned above.
            // (By force I mean, delete the UI elements and reselect the menu item, instead of just refreshing content)
            if (mSelectedItem == 1 || mSelectedItem == 2 || mSelectedItem == 3) {

                if (canUpdateUI) {
                    selectItem(mSelectedItem);
                }

                canUpdateUI = true;
            }

            /*
             *  Logic for the bell icon of the ActionBar
             */
             bellNotificationLogic();

            // Populate the title var with the proper name.
            mTitle = getResources().getStringArray(R.array.menu_options_array)[mSelectedItem];
            setTitle(mTitle);


            // If there is a user logged in, then start requesting News & Updates and Activity Feed by a 5 minute timer.
            // Repeat the logic until we get a new notification, OR if you select the News & Activity Feed menu item (here it is not required to be running).
            if (TSMGApp.userController.isSomeoneLoggedIn()) {
                handler.post(notificationsUpdater);
                // Re-fetches followed users
                TSMGApp.getFollowedUsers();
            }
        }
        // loggingout is set when the login or logout screen is started. The next resume then
        // leaves the drawer as it is and clears the flag, instead of restoring the state saved in
        // onPause.
        if(!loggingout){
            if(previousState){
                Log.e("PASA", "openDrawer");
                mDrawerLayout.openDrawer(mDrawerList);
            }else{
                Log.e("PASA", "closeDrawer");
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        }else{
            loggingout = false;
        }
	}

    /*
     *  Logic for the handling bell icon of the ActionBar
     */
    private void bellNotificationLogic(){
        // If the bell is different from null, then continue with the following logic
        if(bellLayout!=null){
            // If there is no user logged in, then remove this element.
            if(!TSMGApp.userController.isSomeoneLoggedIn()){
                bellLayout.setVisibility(View.GONE);
            }else{
                // If the counter is on the News & Updates and Activity Feed section, then do not display the notification bell
                if(mSelectedItem == ACTIVITY_POSITION){
                    bellLayout.setVisibility(View.GONE);
                }else{
                    // Initialize the notification Bell
                    bellLayout.setVisibility(View.VISIBLE);
                    setNotificationCounterText(""+notificationAmount);
                }
            }
        }
    }

    public void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

	@Override
	protected void onPause() {
        super.onPause();

        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.HOME);

        // Stop AsyncTasks searching for new notifications
        if(handler!=null) handler.removeCallbacks(notificationsUpdater);

        // Stop old lingering recursive calls messing with ImmersiveMode
        if(immerseHandler!=null) immerseHandler.removeCallbacks(immerseRunnable);

        // Saved so the next onResume can reopen or close the drawer to match.
        previousState = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Store the last activity feed item Id
        SharedPreferences storedPrefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPrefs.edit();
        editor.putString("LAST_ACTIVITY_FEED_ID", lastFeedId);
        // commit writes synchronously, so the id is stored before the activity can be stopped.
        editor.commit();
	}

    @Override
    protected void onStop() {
        super.onStop();

        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.HOME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.HOME);
    }

	@Override
	protected void onNewIntent(Intent intent) {
	}
	
	protected void handleStartExtras(Intent intent) {
		Bundle b = intent.getExtras();
	    if(b!=null)
	    {
	        String comeFrom = b.getString("COME_FROM");
	        String removedItemFromCommunity = b.getString("REMOVED_ITEM_FROM_COMMUNITY");
	         
	        if(comeFrom != null) {
	        	if(comeFrom.equals("MyProfile")) {
	        		selectItem(2); //My Library
	        	}
	        	else if(comeFrom.equals("MyActivity")){
                    selectItem(3); //My Profile
                }
	        }else if(removedItemFromCommunity != null && removedItemFromCommunity.equals("YES")){
                Toast2.makeText(this, R.string.removed, Toast.LENGTH_SHORT).show();
            }
	    }
	}
	
		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//build the actionbar options
		getMenuInflater().inflate(R.menu.main, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
	  return super.onPrepareOptionsMenu(menu);
	 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		 
	    // Handle action buttons
	    if(mDrawerToggle.onOptionsItemSelected(item)) {
	      result = true;
	    } else {
	      switch(item.getItemId()) {
	        case R.id.menu_item_edit:
                showMyProfileWeb();
	          result = true;
	          break;
	        default:
	          result = super.onOptionsItemSelected(item);
	          break;
	      }
	    }
	    	     
      return result;
	   }

    private void showMyProfileWeb(){
        TSMGApp.screenManager.showMyProfileWeb(this);
    }

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	
	 /** Swaps fragments in the main content view */
	  private void selectItem(int position) {
        // Defaults to not opening the Activity tab.
        selectItem(position, false);
      }

      /** Swaps fragments in the main content view */
      private void selectItem(int position, boolean isMyActivityItem) {
          Fragment fragment = null;

          switch (position) {
              case 0: // Community screen

                  fragment = community(fragment, position);

                  break;
              case 1: // News and Updates screen
                  TSMGApp.setNewsActivitySelectedTab(false);
                  Log.d("URL", "I am a teapot!");
                  // Returning from inside a news item keeps the current news URL and only clears
                  // the flag. Otherwise the URL is reset to the localized default.
                  if (TSMGApp.isInsideNewsItem())
                      TSMGApp.setInsideNewsItem(false);
                  else {
                      // Extract the URL from the Resources
                      String newsUrl = HAL.getLocalizedURL(getResources().getString(R.string.news_fragment_webView_url));
                      TSMGApp.setNewsUrl(newsUrl);
                  }

                  fragment = newsAndActivity(position);

                  // We don't need to reset the spinner to the default value (Recently Shared)
                  actionBarHelper.hideSpinner();
                  // Hides the Filter button also.
                  TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());

                  Bundle data = new Bundle();

                  // Tells the fragment whether to open on the Activity tab instead of News and
                  // Updates.
                  if(isMyActivityItem){
                      data.putBoolean("DefaultActivityTab",true);
                  }else {
                      data.putBoolean("DefaultActivityTab",false);
                  }
                  fragment.setArguments(data);

                  break;
              case 2: // My Library screen

                  fragment = myLibrary(fragment, position);

                  // Hides the Filter button also.
                  TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());
                  break;
              case 3: // My Profile screen

                  fragment = myProfile(fragment, position);

                  // We don't need to reset the spinner to the default value (Recently Viewed)
                  actionBarHelper.hideSpinner();
                  // Hides the Filter button also.
                  TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());

                  break;

              case 4: // About The Sims screen

                  fragment = aboutTheSims4(fragment, position);

                  // We don't need to reset the spinner to the default value
                  actionBarHelper.hideSpinner();
                  // Hides the Filter button also.
                  TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());

                  break;

              case 5: // Settings screen

                  fragment = settings(position);

                  // We don't need to reset the spinner to the default value
                  actionBarHelper.hideSpinner();
                  // Hides the Filter button also.
                  TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());

                  break;

              case LOGIN_POSITION:

                  // Hides the Filter button also.
                  TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());

                  login();
                  break;
          }

          // The login entry produces no fragment, so no transaction or title change happens for
          // it.
          if (position != LOGIN_POSITION) {
              String menu_opt = getResources().getStringArray(R.array.menu_options_array)[position];
              // The About screen uses its own title string instead of the menu label.
              if (position == 4) {
                  menu_opt = getString(R.string.about_ts4);
              }
              if (position == LOGIN_POSITION) {
                  menu_opt = getString(R.string.header_settings);
              }
              // update selected item and title, then close the drawer
              setTitle(menu_opt);

              FragmentManager fm = getSupportFragmentManager();
              // commitAllowingStateLoss lets selectItem run from onResume and drawer clicks
              // without an IllegalStateException after state has been saved. The cost is that such
              // a transaction may not survive a restore.
              fm.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
              mDrawerList.setItemChecked(position, true);
              mDrawerLayout.closeDrawer(mDrawerList);
          }
          mDrawerList.setItemChecked(position, true);
          mDrawerLayout.closeDrawer(mDrawerList);

          previousState = mDrawerLayout.isDrawerOpen(mDrawerList);

          bellNotificationLogic();

      }

	private Fragment aboutTheSims4(Fragment fragment, int position) {
		fragment = new AboutTheSims4Fragment();
		
		if(TSMGApp.APP_IS_TRACKING)
		    trackItemClick(TrackingUtils.EventType.EVT_NAV_LEARN_MORE);
	
		mSelectedItem = position;
		return fragment;
	}
	
	/**
	 * Logged in: open the logout confirmation. Logged out: open the login screen. Both set
	 * loggingout so the next resume skips the drawer restore.
	 */
	private void login(){
        if(TSMGApp.userController.isSomeoneLoggedIn()){
             logOutConfirmation();
        }else{
            TSMGApp.screenManager.showLoginScreen(HomeActivity.this);
            loggingout = true;
        }

        if(TSMGApp.APP_IS_TRACKING)
            trackItemClick(TrackingUtils.EventType.EVT_LOGIN_CLICK);
    }

	/**
	 * Logged-out users get a locked placeholder. Only the real tab observes drawer state.
	 */
	private Fragment myLibrary(Fragment fragment, int position) {
		if(!TSMGApp.userController.isSomeoneLoggedIn()){
			fragment = NonLoggedFragment.newInstance(getString(R.string.see_your_items), R.drawable.locked_library);
		}else{
			MyLibraryTabFragment tmlf = new MyLibraryTabFragment();
			tmlf.observeDrawerState(mDrawerOpenCloseState);
			fragment = tmlf;
		}
		
		if(TSMGApp.APP_IS_TRACKING)
		    trackItemClick(TrackingUtils.EventType.EVT_MY_LIBRARY_CLICK);
	
		mSelectedItem = position;
		return fragment;
	}
	
	private Fragment myProfile(Fragment fragment, int position) {
		if(!TSMGApp.userController.isSomeoneLoggedIn()){
			fragment = NonLoggedFragment.newInstance(getString(R.string.locked_message_profile), R.drawable.locked_profile);			
		}else{
			fragment = new MyProfileFragment();			
		}
		   
		if(TSMGApp.APP_IS_TRACKING)
		    trackItemClick(TrackingUtils.EventType.EVT_MY_PROFILE_CLICK);
	
		mSelectedItem = position;
		return fragment;
	}

	private Fragment newsAndActivity(int position) {

        if(TSMGApp.APP_IS_TRACKING)
            trackItemClick(TrackingUtils.EventType.EVT_NEWS_CLICK);

        NewsAndActivityTabFragment naatf = new NewsAndActivityTabFragment();

        // Hand over the pending bundle once
        if(mNewsAndActivityBundle != null) {
            naatf.setArguments(mNewsAndActivityBundle);
            mNewsAndActivityBundle = null;
        }
        mSelectedItem = position;
        // Opening News & Activity clears the bell badge.
        setNotificationCounterText(""); // Initialize the notification Bell

        return naatf;
	}
	
	private Fragment community(Fragment fragment, int position) {
		CommunityTabFragment tcf = new CommunityTabFragment();
		tcf.observeDrawerState(mDrawerOpenCloseState);
		fragment = tcf;
		
		if(TSMGApp.APP_IS_TRACKING)
		    trackItemClick(TrackingUtils.EventType.EVT_COMMUNITY_CLICK);
		
		mSelectedItem = position;
		return fragment;
	}
	
	private Fragment settings(int position) {
		if(TSMGApp.APP_IS_TRACKING)
		    trackItemClick(TrackingUtils.EventType.EVT_SETTINGS_CLICK);

		mSelectedItem = position;
		return new SettingsFragment();
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
        actionBarHelper.setTitle(title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
	            
	    // The hardware menu key toggles the drawer.
	    if(keyCode == KeyEvent.KEYCODE_MENU) {
	        if(!mDrawerLayout.isDrawerOpen(mDrawerList)) {
	            mDrawerLayout.openDrawer(mDrawerList);
	        }
	        else {
	            mDrawerLayout.closeDrawer(mDrawerList);
	        }    
	        result = true;
	      }else if(keyCode == KeyEvent.KEYCODE_BACK){
              // Back sends the whole task to the background instead of finishing this activity.
              moveTaskToBack(true);
              result = true;
          }
	      else {
	        result = super.onKeyDown(keyCode, event);
	    }    
	    return result;
	}
	

    
    //Bell/News and Activity Feed Click Listener
    public void activityBellClick(View view) {
        actionBarHelper.hideSpinner(); // Hides the spinner
        setNotificationCounterText(""); // Initialize the notification Bell
        // Clearing lastFeedId makes the next poll take the newest item as the new baseline.
        // Zeroing the amount keeps the badge from reappearing with the old count.
        lastFeedId = "";
        notificationAmount = 0;
        mNewsAndActivityBundle = new Bundle();
        mNewsAndActivityBundle.putBoolean("DefaultActivityTab", true);
        //Selecting the article from the activity feed; should go to the Activity Feed Tab, not News and Updates
        if(view != null) selectItem(ACTIVITY_POSITION, true); // 1 = activity feed, 0 = community
        bellNotificationLogic();
    }
    
    public void logOutConfirmation() {
		// Start Logout Activity
    	Intent intent = new Intent(this, LogoutActivity.class);
		startActivity(intent);
		loggingout = true;
	}
    
    public void logOut(View view) {
    	final Button b = (Button) view;
    	b.setBackgroundResource(R.drawable.logout_button_indicator);
    	
    	logOutConfirmation();
    }
    
    
    public void hashtagClick(View view) {
    	
    	// Presses within 100 ms of the last accepted press are dropped.
    	if(!checkIfBothPressed()){
	    	hashtag = (TextView) ((ViewGroup) view).getChildAt(0);
	    	// Disabled until onResume re-enables it, so repeated taps cannot open several hashtag
	    	// screens.
	    	hashtag.setEnabled(false);
	    	String html = (String) hashtag.getText();
	    	// Any non-empty text opens the hashtag screen. Only an empty string is skipped.
	    	if(html == null || !html.equals("")){
	    		
	    		Intent intent = new Intent(this, HashtagActivity.class);
	    		intent.putExtra("HASHTAG", html);
	    		startActivity(intent);
	    		
	    	}
    	}
    }
    
    public static long time = 0;
    
    // Ignores a second press that comes within 100 ms of the last accepted one
    public static boolean checkIfBothPressed(){
    	boolean wassPressed;
    	
    	long nanosecs = Math.abs(System.nanoTime());
        long oldTime = Math.abs(time);
        long delay = nanosecs - oldTime;
        
        Log.d("checkifbothpressed", "delay=" + delay);
        
        if(delay<100*1000000){
        	wassPressed = true;
        }else{
        	wassPressed = false;
        	time = System.nanoTime();
        }

    	return wassPressed;
    }

    /**
     * Each navigation event is logged as a count of 1. Tracking failures are logged and never
     * reach the caller.
     */
    private void trackItemClick(TrackingUtils.EventType et){

        TrackableEvent ev = new TrackableEvent();
        ev.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        ev.setValue(1);

        try {
            if (trackingComponent != null) {
                trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(et, ev));
            }
        }catch(Exception e){
            if(e.getMessage()!=null)
                Log.e(TAG, e.getMessage());
        }
    }


    /** Get notifications  **/
    public static void getNotifications(){
        new GetNotificationsTask().execute();
    }

    /**
     * Returns true only when a new item is found. Network or parse failures end with false, and
     * the feed may then be an empty list.
     */
    public static class GetNotificationsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            JSONObject response = null;
            EARestControlMessage activityFeedMessage = null;

            // Prepare the control message
            EASocialControlMessage controlMessage = new EASocialControlMessage()
                    .setOpCode("EA.Sims4.Network.SOP_GET_FEED");

            Log.d("FETCHING_NOTIFICATIONS", "Getting Ready to fetch");

            try {
                // Prepares the required headers for the post
                HTTPConnection client = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();

                Log.d("FETCHING_NOTIFICATIONS", "HTTPConnection created");

                // Make the POST
                response = client.postAsJSON(TSMGApp.getWebServiceUrl() + "social", controlMessage.toString());


                Log.d("FETCHING_NOTIFICATIONS", "Post Successful");

            } catch (IOException e) {
                // On IOException, response stays null and the parse step below handles the
                // failure.
                Log.d("FETCHING_NOTIFICATIONS", "IOException: " + e.getMessage());
                e.printStackTrace();
            }

            try {

                // Convert the JSON response to a ControlMessage
                activityFeedMessage = new EARestControlMessage( response );

                Log.d("FETCHING_NOTIFICATIONS", "ControlMessage initialized");


                try {
                    // Storing the results in our data structure
                    if (activityFeedMessage.social.socialRequestFeedWallMessage.messages != null)
                        TSMGApp.activityFeed = activityFeedMessage.social.socialRequestFeedWallMessage.messages;

                    Log.d("FETCHING_NOTIFICATIONS", "Did not Explode!");

                    // An empty lastFeedId, or a newest id equal to it, means there is nothing new.
                    // The newest id becomes the baseline, so the first poll after a reset never
                    // counts anything.
                    if(lastFeedId==null || lastFeedId.isEmpty() || lastFeedId.equals(TSMGApp.activityFeed.get(0).feedId)){ // If first time, catch the first feed id.

                        Log.d("FETCHING_NOTIFICATIONS", "Last feed id: " + TSMGApp.activityFeed.get(0).feedId);

                        // If the lastFeedId is empty, then this is the first time checked, get the id, and dont welcome as new feed item.
                        lastFeedId = TSMGApp.activityFeed.get(0).feedId;
                        hasNotifications = false;
                        Log.d("FETCHING_NOTIFICATIONS", "No notifications!");
                    }else{
                        Log.d("FETCHING_NOTIFICATIONS", "Notifications!");
                        EASocialFeedItemMessage afMmessage;
                        // The index of the last seen id is the count of newer items, because the
                        // feed lists newest first. For example, with ids [c, b, a] and lastFeedId
                        // "a", the match is at i = 2, so 2 notifications. If the id is not in the
                        // list at all, notificationAmount keeps its previous value.
                        for (int i = 0; i < TSMGApp.activityFeed.size(); i++) {

                            afMmessage = TSMGApp.activityFeed.get(i);


                            Log.d("FETCHING_NOTIFICATIONS", "New Notification id: " + afMmessage.feedId);
                            if (afMmessage.feedId != null && afMmessage.feedId.equals(lastFeedId)) {
                                Log.d("FETCHING_NOTIFICATIONS", "Number of Notifications: " + i);
                                // Saving total amount here to don't lose that information once the search stops.
                                notificationAmount = i;
                                break;
                            }
                        }
                        // We only provide for displaying a fixed amount of notifications (MAX_NOTIFICATIONS_AMOUNT).
                        if(notificationAmount>MAX_NOTIFICATIONS_AMOUNT)
                            notificationAmount = MAX_NOTIFICATIONS_AMOUNT;
                        hasNotifications = true;
                    }
                    return hasNotifications;
                }catch(NullPointerException npe){ //Already got an empty list, we just use it
                    TSMGApp.activityFeed = new ArrayList<EASocialFeedItemMessage>(); //The activityFeed, just in case
                }

            } catch(Exception e){
                if(activityFeedMessage!=null && activityFeedMessage.errorMessage !=null)
                    Log.e("JSON",activityFeedMessage.errorMessage);
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean hasNotifications) {

            Log.d("FETCHING_NOTIFICATIONS", "Entering onPostExecute");
            // The badge changes only while someone is still logged in. A logout during the request
            // leaves it alone.
            if (TSMGApp.userController.isSomeoneLoggedIn() && hasNotifications) {
                Log.d("FETCHING_NOTIFICATIONS", "Notifications!");

                if(notificationAmount == MAX_NOTIFICATIONS_AMOUNT){
                    setNotificationCounterText(String.valueOf(MAX_NOTIFICATIONS_AMOUNT)+"+");
                } else {
                    setNotificationCounterText(String.valueOf(notificationAmount));
                }
            }
        }
    }
    
    
    /**
     * Empty text or "0" hides the counter and shows the off bell. These static views are assigned
     * in onCreate, so this must not run before it.
     */
    public static void setNotificationCounterText(String text) {
    	if (TextUtils.isEmpty(text) || "0".equals(text)) {
    		notificationCounter.setVisibility(View.GONE);
    		notificationBell.setImageDrawable(bellOff);
        } else {
        	notificationBell.setImageDrawable(bellOn);
            notificationCounter.setVisibility(View.VISIBLE);
            notificationCounter.setText(text);
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with result "remove_item" sets itemRemoved. onResume then shows the toast
        // and refreshes the screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) { // Returning result okay
                String result = data.getStringExtra("result");
                if (result != null) {
                    if (result.equals("remove_item")) {
                        itemRemoved = true;
                    }
                }

            }
        }
    }

}
