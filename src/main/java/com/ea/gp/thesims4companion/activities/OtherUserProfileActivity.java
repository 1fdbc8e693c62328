/*
 * Shows another user's profile. onCreate reads author metadata from the ITEM_AUTHOR_METADATA
 * extra, and profileAccess puts a MyProfileFragment in the content frame, passing the same
 * metadata under AUTHOR_NAME_METADATA. The action bar shows that author's avatar. The up button is
 * debounced by checkIfBothPressed, which keeps its timestamp in the static time field shared by
 * every instance. Lifecycle steps are reported to ActivityLifecycleManager, and immersive mode is
 * re-applied every two seconds while the activity is resumed.
 */
package com.ea.gp.thesims4companion.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.fragments.MyProfileFragment;
import com.ea.gp.thesims4companion.helpers.CustomActionBarHelper;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.models.EATrayMetadata;

public class OtherUserProfileActivity extends FragmentActivity {

    /**
     * Static, so each new instance overwrites the helper left by the previous one.
     */
    public static CustomActionBarHelper actionBarHelper;

    /**
     * The System.nanoTime reading of the last up press that was not ignored; it is 0 until the
     * first such press.
     */
    public static long time = 0L;

    private Handler immerseHandler = new Handler();
    private Runnable immerseRunnable = new Runnable() {
        // re-applies immersive mode every two seconds
        @Override
        public void run() {
            immerse();
            immerseHandler.postDelayed(this, 2000);
        }
    };

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.OTHER_USER_PROFILE);

        ImmersiveModeHelper.immerse(this);

        setContentView(R.layout.activity_otheruser_profile);
        actionBarHelper = new CustomActionBarHelper(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarHelper.hideBellNotifications();

        Bundle bundle = getIntent().getExtras();
        final EATrayMetadata trayObjectFromHost = bundle.getParcelable("ITEM_AUTHOR_METADATA");

        profileAccess(trayObjectFromHost);
    }

    protected void onStart() {
        super.onStart();
        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.OTHER_USER_PROFILE);
    }

    private void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

    protected void onResume() {
        super.onResume();
        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.OTHER_USER_PROFILE , this);
        immerseHandler.post(immerseRunnable);
    }

    protected void onPause() {
        super.onPause();
        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.OTHER_USER_PROFILE);
        if (immerseHandler != null) {
            immerseHandler.removeCallbacks(immerseRunnable);
        }
    }

    protected void onStop() {
        super.onStop();
        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.OTHER_USER_PROFILE);
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.OTHER_USER_PROFILE);
    }

    private void profileAccess(final EATrayMetadata trayObjectFromHost) {

        // The spinner is hidden before the avatar and fragment are shown.
        actionBarHelper.hideSpinner();
        Fragment myProfileFrag = new MyProfileFragment();

        Bundle extras = new Bundle();
        extras.putParcelable("AUTHOR_NAME_METADATA", trayObjectFromHost);
        myProfileFrag.setArguments(extras);

        actionBarHelper.setAvatarImage(trayObjectFromHost);

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction().replace(R.id.content_frame, myProfileFrag).commit();

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // HomeActivity.canUpdateUI is cleared on every up press, including presses that
                // checkIfBothPressed ignores.
                HomeActivity.canUpdateUI = false;
                if (!checkIfBothPressed()) {
                    // up button pressed
                    finish();
                    // Plays the backward horizontal animation in place of the default exit
                    // transition.
                    overridePendingTransition(R.anim.horizontal_in_back, R.anim.horizontal_out_back);
                }
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    /**
     * Returns true when less than one second (1,000,000,000 ns) has passed since the last accepted
     * press, and only refreshes time when it returns false. This keeps a burst of quick presses
     * blocked until one arrives a full second after the accepted press. For example, with time at
     * 5.0e9, a press at 5.4e9 gives a difference of 0.4e9 and returns true. A press at 6.2e9 gives
     * 1.2e9, returns false, and stores about 6.2e9.
     */
    public static boolean checkIfBothPressed() {
        boolean same = false;


        // Get the system time in nanoseconds
        long tt = System.nanoTime();

        // Check to see if the user pressed twice within one second

        long old = Math.abs(time);
        long recent = Math.abs(tt);
        long difference = recent - old;

        if(difference < 1000000000) {
            same = true;
        }
        else {
            // remember the time of this press
            time = System.nanoTime();
        }

        return same;
    }
}
