/*
 * Asks the user to confirm logging out. No just finishes the activity. Yes calls
 * NimbleAuthenticationHelper.logout and finishes when NetworkUtils reports a connection; otherwise
 * it shows a no-connection alert whose button finishes without logging out. Each lifecycle step is
 * reported to ActivityLifecycleManager, and immersive mode is re-applied every two seconds while
 * the activity is resumed.
 */
package com.ea.gp.thesims4companion.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;

import java.util.Locale;

public class LogoutActivity extends NimbleActivity {

    private static final String TAG = LogoutActivity.class.getSimpleName();
    private TypefaceableTextView logOutTextView = null;
    private Button noBtn;
    private Button yesBtn;

    /**
     * Posts run on the thread that created the activity. onResume starts the loop and onPause
     * removes it.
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.LOGOUT);

        ImmersiveModeHelper.immerse(this);

        setContentView(R.layout.activity_logout);

        // Sets the helper's static server client id before either button can trigger a logout.
        NimbleAuthenticationHelper.serverClientId = getString(R.string.serverClientId);

        logOutTextView = (TypefaceableTextView) findViewById(R.id.logOutTextView);
        // The prompt is upper-cased with the device's default locale, so the casing rules follow
        // the user's language.
        String prompt = getResources().getString(R.string.are_you_sure_logout).toUpperCase(Locale.getDefault());
        logOutTextView.setText(prompt);
        logOutTextView.setBoldTextStyle();

        noBtn = (Button) findViewById(R.id.logout_no);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogoutActivity.this.finish();

            }
        });
        yesBtn = (Button) findViewById(R.id.logout_yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logging out is only attempted when a network is available.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    NimbleAuthenticationHelper.logout();
                    LogoutActivity.this.finish();
                }
                else {
                    DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogoutActivity.this.finish();
                        }
                    };
                    // The alert has an empty title. Its single button, labelled with the yes
                    // string, closes this screen without calling logout, so the user stays logged
                    // in.
                    TSMGApp.dialogManager.showAlert(LogoutActivity.this, "", getString(R.string.no_connection), getString(R.string.yes), cl);
                }
            }
        });

    }


    public void onStart() {
        super.onStart();
        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.LOGOUT);

    }


    public void onResume() {
        super.onResume();
        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.LOGOUT, this);
        // Starts the immersive loop, which onPause cancels.
        immerseHandler.post(immerseRunnable);
    }

    private void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

    public void onPause() {
        super.onPause();
        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.LOGOUT);
        if (immerseHandler != null) {
            immerseHandler.removeCallbacks(immerseRunnable);
        }
    }

    public void onStop() {
        super.onStop();
        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.LOGOUT);
    }

    public void onDestroy() {
        super.onDestroy();
        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.LOGOUT);
    }


}
