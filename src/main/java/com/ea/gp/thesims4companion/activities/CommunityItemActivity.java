/*
 * Shows one community item on its own screen by placing a ScreenSlidePageFragment inside a
 * RelativeLayout built in code. The item comes from saved state when the activity is recreated,
 * and otherwise from the "CURRENT_ITEM" intent extra. It is written back in onSaveInstanceState so
 * a later recreation gets the same item. Each lifecycle callback is also reported to
 * ActivityLifecycleManager under COMMUNITY_ITEM. When a child activity returns "remove_item", the
 * same result is passed back to this activity's caller and the activity closes.
 */
package com.ea.gp.thesims4companion.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.fragments.ScreenSlidePageFragment;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.viewpagerindicator.PageIndicator;

public class CommunityItemActivity extends BaseFacebookActivity {
    private static final String TAG = "CommunityItemActivity";

    public static final String ARG_PAGE = "page";
    private ViewPager mPager;
    private PageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate entered");
        super.onCreate(savedInstanceState);

        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM);
        if (actualItem == null)
            Log.d(TAG, "Actual Item Null");


        // Saved state is read before the intent extras, so a restored item takes priority: the
        // fallback at the null check further down only fills actualItem when nothing was restored
        // here.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState isn't null");
            pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_ANNOUNCE_KEY, false);
            if (savedInstanceState.containsKey("CURRENT_ITEM")) {
                // If we're coming back from the background
                Log.d(TAG, "restoring Actual Item from savedInstanceState");
                actualItem = savedInstanceState.getParcelable("CURRENT_ITEM");
                itemTraceLog(TAG, "onCreate", actualItem);
                Log.d(TAG, "Actual Item: "
                        + actualItem.getName());
            }
        }

        //Get the intent extras
        Bundle extras = getIntent().getExtras();

        // The intent must carry "CURRENT_ITEM" even when the item was already restored from saved
        // state; otherwise creation stops with an exception.
        if (!extras.containsKey("CURRENT_ITEM")) {
            throw new IllegalArgumentException("Activity requires parameter 'CURRENT_ITEM'");
        }



        RelativeLayout view = new RelativeLayout(this);
        // This id is the container that the fragment is added to below, so the id and the add call
        // must stay in step.
        view.setId(R.id.verticalPager);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view.setPadding(0,0,0,0);
        view.setBackgroundResource(R.drawable.gray_bg);
        this.setContentView(view);

        if (actualItem == null) {
            Log.d(TAG, "Restoring Actual Item from Intent Extras");
            actualItem = extras.getParcelable("CURRENT_ITEM");
            if (actualItem != null)
                Log.d(TAG, "Actual Item: "
                        + actualItem.getName());
            itemTraceLog(TAG, "onCreate", actualItem);
        }

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the FragmentManager has already restored the earlier fragment under
        // this tag, so a new one is created and added only when none exists; this avoids two
        // stacked copies.
        ScreenSlidePageFragment f = (ScreenSlidePageFragment)fm.findFragmentByTag("itemFragment");
        if (f == null) {
            f = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putParcelable("CURRENT_ITEM", actualItem);
            f.setArguments(args);

            fm.beginTransaction().add(R.id.verticalPager, f, "itemFragment").commit();
        }

        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState entered");
        // Saving the current item here is what lets onCreate restore it from savedInstanceState
        // instead of relying only on the intent.
        outState.putParcelable("CURRENT_ITEM", actualItem);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart entered");
        super.onStart();
        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume entered");
        super.onResume();
        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM, this);

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause entered");
        super.onPause();
        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop entered");
        super.onStop();
        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy entered");
        super.onDestroy();
        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM);
    }


    public void creatorNameClick(View v) {
        Log.d(TAG, "creatorNameClick event");
        if(checkIfBothPressed())
            return;

        Intent intent = new Intent(CommunityItemActivity.this, OtherUserProfileActivity.class);
        // The creator profile is opened from the item's own metadata, so actualItem must be set by
        // onCreate before this click can run.
        EATrayMetadata authorMetadata = actualItem.metadata;

        intent.putExtra("COME_FROM", "CommunityItem");
        intent.putExtra("ITEM_AUTHOR_METADATA", authorMetadata);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed event");
        super.onBackPressed();
        overridePendingTransition(R.anim.horizontal_in_back, R.anim.horizontal_out_back);
        // Clears the static HomeActivity flag whenever the user leaves this screen with back.
        HomeActivity.canUpdateUI = false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult entered");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply whose "result" extra equals "remove_item" is handled; every other
        // result is ignored.
        if(resultCode == Activity.RESULT_OK)
        {
            String remove_result = data.getStringExtra("result");
            if(remove_result != null && remove_result.equals("remove_item")){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","remove_item");

                // When this activity is embedded in a parent activity, the result is set on the
                // parent, because the parent is what its caller reads.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, returnIntent);
                }
                else {
                    getParent().setResult(Activity.RESULT_OK,returnIntent);
                }
                // Finishing right after setting the result delivers "remove_item" one step further
                // back.
                finish();
            }
        }
    }

    public static void itemTraceLog(String className, String methodName, EAExchangeEnvelope actualItem) {
    }
}
