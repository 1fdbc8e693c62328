package com.ea.gp.thesims4companion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.nimble.ApplicationLifecycle;

/**
 * Base of the screens that use Nimble: it hands its lifecycle, activity results, focus changes and
 * Back presses to Nimble's ApplicationLifecycle (the first one created starts Nimble), and gives the
 * screen a sign-in helper.
 */
public class NimbleActivity extends FragmentActivity {

    /** Sign-in helper of this screen; LoginActivity reads its flags. */
    protected NimbleAuthenticationHelper nimbleHelper = new NimbleAuthenticationHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLifecycle.onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLifecycle.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationLifecycle.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationLifecycle.onActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus);
    }

    /** Back is handled unless a Nimble component keeps it. */
    @Override
    public void onBackPressed() {
        if (ApplicationLifecycle.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
