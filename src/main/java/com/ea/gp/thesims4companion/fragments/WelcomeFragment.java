/*
 * Builds one page of the welcome tour, choosing its layout and wiring by the page number 1 to 5
 * stored in the fragment's arguments. WelcomeDialogFragment creates the pages through newInstance,
 * which also stores the dialog in a static field that every page's cancel control dismisses. When
 * TSMGApp.APP_IS_TRACKING is set, onCreateView first fetches and enables the tracking component,
 * and then each page logs a screen-access event with its own screen name. The last page's start
 * button also logs a click event. getLogoImage picks the first page's logo by device language, and
 * the public methods open a web page, the sign-up screen or the login screen.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.util.Locale;

public class WelcomeFragment extends Fragment {

    private ImageView welcomeLogoImage;
    /**
     * Page number 1 to 5, set by newInstance and read again from the arguments in onCreateView.
     */
    private int item;
    /**
     * Static, so all instances share it, and it holds the dialog passed to the most recent
     * newInstance call; when one dialog builds all five pages, that is the dialog.
     */
    private static WelcomeDialogFragment contextDialog;
    /**
     * Stays null unless tracking is on and Tracking.getComponent returns a component; both track
     * methods use it inside a try block that only logs an exception's message.
     */
    private ITracking trackingComponent = null;
    private static final String TAG = "WelcomeFragment";


    int i = 0;

    public static final WelcomeFragment newInstance(WelcomeDialogFragment dialog,
                                                    int item) {

        WelcomeFragment f = new WelcomeFragment();
        // The arguments carry item, so a fragment rebuilt from them shows the same page.
        Bundle bdl = new Bundle(1);
        bdl.putInt("item", item);
        // The field copy is overwritten from the arguments in onCreateView, so the Bundle value is
        // the one that decides the page.
        f.item = item;
        contextDialog = dialog;
        f.setArguments(bdl);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = null;
        // The component is looked up on each view creation, before the page-specific
        // trackWelcomeFlowScreen call below; a failed lookup is only logged, and the page is still
        // built.
        if (TSMGApp.APP_IS_TRACKING) {
            try {
                trackingComponent = Tracking.getComponent();
                if (trackingComponent != null) {
                    trackingComponent.setEnable(true);
                }
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e(TAG, e.getMessage());
            }
        }

        item = getArguments().getInt("item");
        // Pages 1 to 3 differ only in layout and tracked screen name, and page 1 also sets a
        // language-based logo. Pages 4 and 5 share one layout: page 4 hides the start button, and
        // page 5 replaces the title, text and image and wires that button. Any other number
        // matches no case, so onCreateView returns null.
        switch (item) {
            case 1:
                view = inflater.inflate(R.layout.welcome_first_screen, container, false);
                welcomeLogoImage = (ImageView) view.findViewById(R.id.welcome_logo_image);
                welcomeLogoImage.setImageDrawable(getLogoImage());
                ((TypefaceableTextView) view.findViewById(R.id.welcomeDescription)).setColorStyle(R.color.black_welcome);
                /**
                 * Handling all the Click Listeners for the first screen of
                 * Intro screens
                 */
                ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses the whole tour dialog, not just this page.
                        contextDialog.dismiss();
                    }
                });

                if (TSMGApp.APP_IS_TRACKING) {
                    trackWelcomeFlowScreen("WelcomeFlow1");
                }
                break;
            case 2:
                view = inflater.inflate(R.layout.welcome_second_screen, container, false);
                ((TypefaceableTextView) view.findViewById(R.id.welcomeDescription)).setColorStyle(R.color.black_welcome);
                /**
                 * Handling all the Click Listeners for the second screen of
                 * Intro screens
                 */
                ImageView cancelSecond = (ImageView) view.findViewById(R.id.cancel);
                cancelSecond.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contextDialog.dismiss();
                    }
                });
                if (TSMGApp.APP_IS_TRACKING)
                    trackWelcomeFlowScreen("WelcomeFlow2");
                break;

            case 3:
                view = inflater.inflate(R.layout.welcome_third_screen, container, false);
                ((TypefaceableTextView) view.findViewById(R.id.welcomeDescription)).setColorStyle(R.color.black_welcome);
                /**
                 * Handling all the Click Listeners for the third screen of
                 * Intro screens
                 */
                ImageView cancelThird = (ImageView) view.findViewById(R.id.cancel);
                cancelThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextDialog.dismiss();
                    }
                });
                if (TSMGApp.APP_IS_TRACKING)
                    trackWelcomeFlowScreen("WelcomeFlow3");
                break;

            case 4:
                view = inflater.inflate(R.layout.welcome_fouth_screen, container, false);
                ((TypefaceableTextView) view.findViewById(R.id.welcomeDescription)).setColorStyle(R.color.black_welcome);
                /**
                 * Handling all the Click Listeners for the forth screen of
                 * Intro screens
                 */
                ImageView cancelForth = (ImageView) view.findViewById(R.id.cancel);
                cancelForth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextDialog.dismiss();
                    }
                });

                Button startBrowsing = (Button) view.findViewById(R.id.startBrowsing);
                // GONE rather than INVISIBLE, so the hidden button takes no layout space on page
                // 4.
                startBrowsing.setVisibility(View.GONE);
                if (TSMGApp.APP_IS_TRACKING)
                    trackWelcomeFlowScreen("WelcomeFlow4");

                break;

            case 5:
                // Reuses page 4's layout and changes its title, description and image in code
                // instead of using a separate layout.
                view = inflater.inflate(R.layout.welcome_fouth_screen, container, false);
                TypefaceableTextView welcomeDescriptionFifth = (TypefaceableTextView) view.findViewById(R.id.welcomeDescription);
                welcomeDescriptionFifth.setColorStyle(R.color.black_welcome);
                welcomeDescriptionFifth.setText(getResources().getString(R.string.intro_start_description));
                TypefaceableTextView welcomeTitleFifth = (TypefaceableTextView) view.findViewById(R.id.welcomeTitle);
                welcomeTitleFifth.setText(getResources().getString(R.string.intro_start_header));
                ImageView welcomeImageFifth = (ImageView) view.findViewById(R.id.welcomeImage);
                welcomeImageFifth.setImageDrawable(getResources().getDrawable(R.drawable.welcome_pic_fifth_screen));
                /**
                 * Handling all the Click Listeners for the fifth screen of
                 * Intro screens
                 */
                ImageView cancelFifth = (ImageView) view.findViewById(R.id.cancel);
                cancelFifth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextDialog.dismiss();
                    }
                });

                Button startBrowsingFifth = (Button) view.findViewById(R.id.startBrowsing);
                // Only page 5 wires this button; it logs the start-browsing click when tracking is
                // on, swaps the button background, and then closes the dialog.
                startBrowsingFifth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TSMGApp.APP_IS_TRACKING) {
                            trackButtonClick(TrackingUtils.EventType.EVT_START_BROWSING_CLICK);
                        }
                        v.setBackgroundResource(R.drawable.welcome_blue_button_indicator);
                        contextDialog.dismiss();
                    }
                });
                if (TSMGApp.APP_IS_TRACKING)
                    trackWelcomeFlowScreen("WelcomeFlow5");

                break;

        }

        return view;
    }

    /**
     * Track the button Clicks on different fragments
     */
    private void trackButtonClick(TrackingUtils.EventType eventType) {
        // Builds a single count entry of value 1 and logs it under the given event type through
        // TrackingUtils.getMapFor; a null trackingComponent or any failure in logEvent lands in
        // the catch and is only logged.
        TrackableEvent t = new TrackableEvent();
        t.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        t.setValue(1);

        try {
            trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(eventType, t));
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Track the Welcome Flow Screen Names
     */
    private void trackWelcomeFlowScreen(String screenName) {
        // Sends two entries in one event, both under the screen-access event type: a count of 1
        // and the screen name, for example WelcomeFlow3 for page 3.
        TrackableEvent t = new TrackableEvent();
        t.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        t.setValue(1);

        TrackableEvent tScreenName = new TrackableEvent();
        tScreenName.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);
        tScreenName.setValue(screenName);

        try {
            trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ACCESS_SCREEN, t, tScreenName));
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }
    }

    public void buySims3Page() {
        // The address comes from a string resource and is opened by whatever app handles
        // ACTION_VIEW for it; startActivity throws if no app does.
        String url = getString(R.string.buy_game_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void watchTrailerClick() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://TBT"));
        startActivity(i);
    }

    public void registerClick() {
        // Delegates to the app-wide screen manager and passes it the hosting activity.
        TSMGApp.screenManager.showSignUpScreen(getActivity());
    }

    public void loginClick() {
        TSMGApp.screenManager.showLoginScreen(getActivity());
    }

    private Drawable getLogoImage() {
        // Language codes are compared case-insensitively against en, es, de, fr and it; any other
        // language, for example pt, keeps the English logo that is loaded first.
        String language = Locale.getDefault().getLanguage();
        Drawable drawable = getResources().getDrawable(R.drawable.welcome_logo_en);
        if (language.equalsIgnoreCase("en")) {
            drawable = getResources().getDrawable(R.drawable.welcome_logo_en);
        } else if (language.equalsIgnoreCase("es")) {
            drawable = getResources().getDrawable(R.drawable.welcome_logo_es);
        } else if (language.equalsIgnoreCase("de")) {
            drawable = getResources().getDrawable(R.drawable.welcome_logo_de);
        } else if (language.equalsIgnoreCase("fr")) {
            drawable = getResources().getDrawable(R.drawable.welcome_logo_fr);
        } else if (language.equalsIgnoreCase("it")) {
            drawable = getResources().getDrawable(R.drawable.welcome_logo_it);
        }
        return drawable;
    }
}
