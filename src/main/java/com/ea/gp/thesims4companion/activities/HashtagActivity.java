/*
 * Shows gallery results for one search term. onCreate works out whether the launching intent is a
 * free-text search, a search for another user or a hashtag lookup, builds an
 * EAExchangeControlMessage gallery query from it, and hands that query to a HashtagTabFragment in
 * the content frame. The arguments bundle built there is kept in args, so onResume can rebuild the
 * fragment once onActivityResult has set the static itemRemoved flag. The options menu hosts a
 * SearchView, and a Handler loop re-applies immersive mode from onResume until onPause cancels it.
 */
package com.ea.gp.thesims4companion.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.CustomActionBarHelper;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;
import com.ea.gp.thesims4companion.tabfragments.HashtagTabFragment;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.gp.thesims4companion.widget.SearchView;

public final class HashtagActivity extends FragmentActivity {
    private static final String TAG = "HashtagActivity";
    private CustomActionBarHelper actionBarHelper;

    /**
     * Static, so the value survives from onActivityResult to the following onResume. It is set
     * when a child started with request code 1 returns "remove_item", and cleared in onResume.
     */
    public static boolean itemRemoved = false;
    /**
     * Arguments given to the first HashtagTabFragment. They stay null until onCreate builds them,
     * and onResume only rebuilds the fragment when they are set.
     */
    private Bundle args = null;

    /**
     * Created along with the activity, so its posts run on the thread that built it. onResume
     * starts the runnable's loop and onPause removes it.
     */
    private Handler immerseHandler = new Handler();
    private Runnable immerseRunnable = new Runnable() {
        // re-applies immersive mode every two seconds
        @Override
        public void run() {
            immerse();
            immerseHandler.postDelayed(this, 2000);
        }
    };

    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.HASHTAG);

        ImmersiveModeHelper.immerse(this);

        setContentView(R.layout.tab_gallery_content_frame);
        actionBarHelper = new CustomActionBarHelper(this);

        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // An ACTION_SEARCH intent carries the typed text under SearchManager.QUERY.
        boolean isSearch = Intent.ACTION_SEARCH.equals(intent.getAction());

        // A pending search criteria decides which kind of search the query is for
        if (TSMGApp.hasSearchCriteria()) {
            // Only the item_name criteria counts as a free-text search. Any other criteria copies
            // the query into the extras bundle under the key read further down: origin_id stores
            // it under SEARCH_OTHER_USER, and every other criteria stores it under HASHTAG.
            isSearch = TSMGApp.getSearchCriteria() == R.id.item_name;

            if (!isSearch) {
                String query = intent.getStringExtra(SearchManager.QUERY);

                if (TSMGApp.getSearchCriteria() == R.id.origin_id) {
                    bundle.putString("SEARCH_OTHER_USER", query);
                } else {
                    bundle.putString("HASHTAG", query);
                }
            }

            // Clearing the criteria here makes it apply to this one launch only.
            TSMGApp.cleanSearchCriteria();
        }

        boolean isSearchOtherUser = false;
        // The presence of the key, not its value, selects a search for another user.
        if (bundle.containsKey("SEARCH_OTHER_USER")) {
            isSearchOtherUser = true;
        }

        String searchTerm = null;
        // A free-text search takes priority over the bundle keys. For example, a search intent
        // that also carries SEARCH_OTHER_USER still reads its term from QUERY.
        if (isSearch) {
            searchTerm = intent.getStringExtra(SearchManager.QUERY);
        } else if (bundle != null) {
            if (isSearchOtherUser) {
                searchTerm = bundle.getString("SEARCH_OTHER_USER");
            } else {
                searchTerm = bundle.getString("HASHTAG");
            }
        }

        // This is a provisional title; the hashtag branch below replaces it with a '#'-prefixed
        // form.
        actionBarHelper.setTitle(searchTerm);
        getActionBar().setIcon(null);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));

        getActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarHelper.hideBellNotifications();

        args = new Bundle();

        // prepare query
        EAExchangeControlMessage msg = new EAExchangeControlMessage()
                .setOpcode("EA.Sims4.Network.EOP_GET_GALLERY")
                .setFilterType("EA.Sims4.Network.EGF_RECENT_ITEMS");

        msg.setContentType("EA.Sims4.Network.EGT_GLOBAL_CONTENT");
        msg.setItemType("EA.Sims4.Network.EXCHANGE_ALLTYPES");

        // When nobody is logged in, the query asks for curated content instead of the global
        // content type set above.
        if (!TSMGApp.userController.isSomeoneLoggedIn()) {
            msg.setContentType("EA.Sims4.Network.EGT_MAXIS_CURATED_CONTENT");
        }

        // Exactly one search field is set on the message. For a hashtag, every '#' is stripped
        // before sending and a single one is added to the title, so '##build' sends 'build' and
        // shows '#build'.
        if (isSearch) {
            msg.setSearchTerm(searchTerm);
        } else if (isSearchOtherUser) {
            msg.setPersonaSearchTerm(searchTerm);
        } else {
            msg.setHashtagSearchTerm(searchTerm.replace("#", ""));
            actionBarHelper.setTitle("#" + searchTerm.replace("#", ""));
        }

        Log.d("HASHTAGQUERY", msg.toString());

        args.putParcelable("query", msg);
        // args keeps the raw searchTerm under HASHTAG, not the stripped form sent in the query.
        args.putString("HASHTAG", searchTerm);

        Log.i(TAG, searchTerm);

        Fragment tabsFragment = new HashtagTabFragment();
        tabsFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.tab_content_frame, tabsFragment).commit();


    }

    protected void onStart() {
        super.onStart();
        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.HASHTAG);
    }

    /**
     * Lets the anonymous listeners below reach this activity as a FragmentActivity.
     */
    private FragmentActivity getActivity() {
        return this;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.options_menu_main_search);
        final SearchView searchView = (SearchView)menu.findItem(R.id.options_menu_main_search).getActionView();

        // The searchable configuration is looked up for this activity's own component, so
        // submitted queries go wherever that configuration directs them.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setActivity(this);

        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String sQuery) {
                return true;
            }

            // The field is emptied and the action view collapsed before returning. Returning false
            // leaves the SearchView to carry on with its own submit handling.
            public boolean onQueryTextSubmit(String s) {
                // hide soft keyboard
                TSMGApp.screenManager.hideSoftKeyboard(getActivity());

                // close search bar
                searchView.setQuery("", false);
                searchView.clearFocus();

                searchMenuItem.collapseActionView();

                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean queryTextFocused) {
                // Losing focus closes the search bar, so it never stays open unfocused.
                if (!queryTextFocused) {
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });


        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            // Every collapse, whether from submit, focus loss or back, hides the keyboard and
            // empties the field. Returning true allows the collapse.
            @Override public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // hide soft keyboard
                TSMGApp.screenManager.hideSoftKeyboard(getActivity());
                // close search bar
                searchView.setQuery("", false);
                searchView.clearFocus();
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        // The up button just finishes this activity, returning to whatever launched it.
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button pressed
                finish();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    private void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

    protected void onResume() {
        super.onResume();
        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.HASHTAG, this);
        // Starts the two-second immersive loop, which onPause stops while the activity is not in
        // the foreground.
        immerseHandler.post(immerseRunnable);

        // After an item is reported, a new fragment built from the same stored args replaces the
        // old one, so the gallery is fetched again.
        if (itemRemoved) {
            if (args != null) {
                Toast2.makeText(this, getString(R.string.item_reported), Toast.LENGTH_LONG).show();

                Fragment tabsFragment = new HashtagTabFragment();
                tabsFragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Unlike commit, this commit does not throw if the activity state has already been
                // saved.
                fragmentManager.beginTransaction().replace(R.id.tab_content_frame, tabsFragment).commitAllowingStateLoss();
            }
            // The flag is cleared even when args is null, so a removal is handled at most once.
            itemRemoved = false;
        }
    }

    protected void onPause() {
        super.onPause();
        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.HASHTAG);
        if (immerseHandler != null) {
            immerseHandler.removeCallbacks(immerseRunnable);
        }
    }

    protected void onStop() {
        super.onStop();
        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.HASHTAG);
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.HASHTAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK is handled. The returned data must carry a "result"
        // string.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");

            if (result.equals("remove_item")) {
                itemRemoved = true;
                Log.d(TAG, "itemRemoved = true;");
            }
        }
    }

}
