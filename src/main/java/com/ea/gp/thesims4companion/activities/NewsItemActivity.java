/*
 * Shows one news item. onCreate requires a URL extra, builds a full-screen RelativeLayout in code,
 * and places a NewsItemFragment that receives only that URL into the layout. The action bar's up
 * button finishes the activity.
 */
package com.ea.gp.thesims4companion.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.fragments.NewsItemFragment;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;

public class NewsItemActivity extends NimbleActivity {

    public static final String ARGUMENT_URL = "URL";

    private static final String TAG = NewsItemActivity.class.getSimpleName();

    public void onCreate(Bundle pInstance) {
        super.onCreate(pInstance);

        ImmersiveModeHelper.immerse(this);

        Bundle extras = getIntent().getExtras();

        // A missing URL key stops the activity with an IllegalArgumentException instead of opening
        // an empty page.
        if (!extras.containsKey(ARGUMENT_URL)) {
            throw new IllegalArgumentException("Activity requires parameter 'ARGUMENT_URL'");
        }

        RelativeLayout layout = new RelativeLayout(this);
        // Gives the code-built layout the verticalPager id so the fragment transaction below can
        // target it.
        layout.setId(R.id.verticalPager);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundResource(R.drawable.gray_bg);

        setContentView(layout);

        NewsItemFragment newsFragment = new NewsItemFragment();

        // Passing on the arguments
        Bundle arguments = new Bundle();
        // Only the URL is passed on to the fragment; any other extras stay with the activity.
        arguments.putString(ARGUMENT_URL, extras.getString(ARGUMENT_URL));
        newsFragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // the first argument is the id of the layout to show the fragment in; replace drops the
        // fragment a recreated activity restored
        transaction.replace(R.id.verticalPager, newsFragment);

        transaction.commit();

        // Set up the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));

    }

    public boolean onOptionsItemSelected(MenuItem pItem) {
        boolean success = true;

        switch (pItem.getItemId()) {
            // The up button just finishes, returning to whatever launched this screen.
            case android.R.id.home:
                // up button pressed
                finish();
                break;
            default:
                success = super.onOptionsItemSelected(pItem);
        }

        return success;
    }
}
