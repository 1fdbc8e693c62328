/*
 * Shows an about screen for the game as a six-page swipeable pager with a dot indicator and a buy
 * button. onCreateView builds the page list in a fixed order, five text-and-image pages and then a
 * pack-front page chosen by device language, and hands it to PurchasePagerAdapter. The page order
 * matters because the pager's selection listener maps positions 0 to 5 straight onto the about
 * tracking events. Tracking calls run only when the app-wide tracking flag is set and a tracking
 * component is available, and their failures are logged rather than thrown.
 */
package com.ea.gp.thesims4companion.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.adapters.PurchasePagerAdapter;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.PurchasePage;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

public class AboutTheSims4Fragment extends Fragment {

    /**
     * Built fresh on each onCreateView; index in this list is the pager position used by the
     * tracking switch.
     */
    private ArrayList<PurchasePage> mPurchasePages;
    private PurchasePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    public AboutTheSims4Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_the_sims4, container, false);

        // Tracking is attempted first and can never block navigation, since every exception is
        // caught and the purchase screen opens regardless.
        view.findViewById(R.id.buyTheGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TSMGApp.APP_IS_TRACKING) {
                    // The component may be absent, so the null check below skips logging without
                    // skipping the purchase step.
                    ITracking tracker = Tracking.getComponent();
                    // A count-type event with value 1, so each tap adds one to the tracked count.
                    TrackableEvent event = new TrackableEvent();
                    event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
                    event.setValue(1);
                    if (tracker != null) {
                        try {
                            // Two events are sent per tap under the same custom event name, one
                            // for the search-filter type and one for the first about page; if the
                            // first throws, the second is skipped.
                            tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_SEARCH_FILTER, event));
                            tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_01, event));
                        } catch (Exception ex) {
                            // Only a non-null message is logged, so an exception without a message
                            // is swallowed silently.
                            if (ex.getMessage() != null) {
                                Log.e("ABOUT SIMS 4", ex.getMessage());
                            }
                        }
                    }
                }
                // Runs whether or not tracking is enabled or succeeded.
                TSMGApp.screenManager.buySims3Page(getActivity());
            }
        });

        // The first five pages each combine a title string, a body string and a drawable; adding,
        // removing or reordering pages shifts which tracking event each position reports.
        mPurchasePages = new ArrayList<>();
        mPurchasePages.add(new PurchasePage(getResources().getString(R.string.about_create_control_rule_title),
                                            getResources().getString(R.string.about_create_control_rule_body),
                                            R.drawable.ts4_about_1_createcontrolrule));

        mPurchasePages.add(new PurchasePage(getResources().getString(R.string.about_create_sims_title),
                                            getResources().getString(R.string.about_create_sims_body),
                                            R.drawable.ts4_about_2_createyoursim));

        mPurchasePages.add(new PurchasePage(getResources().getString(R.string.about_design_homes_title),
                                            getResources().getString(R.string.about_design_homes_body),
                                            R.drawable.ts4_about_3_designtheirhomes));

        mPurchasePages.add(new PurchasePage(getResources().getString(R.string.about_play_with_life_title),
                                            getResources().getString(R.string.about_play_with_life_body),
                                            R.drawable.ts4_about_4_playwithlife));

        mPurchasePages.add(new PurchasePage(getResources().getString(R.string.about_gallery_title),
                                            getResources().getString(R.string.about_gallery_body),
                                            R.drawable.ts4_about_5_addnewcontent));

        // Always the last page, position 5, reported as the sixth about event.
        mPurchasePages.add(getLocalizedPackfrontPage());

        mPagerAdapter = new PurchasePagerAdapter(getActivity(), mPurchasePages);

        mViewPager = (ViewPager) view.findViewById(R.id.layout_purchase_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Only page selection is acted on; scroll progress and scroll state changes are ignored.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                if (TSMGApp.APP_IS_TRACKING) {
                    ITracking tracker = Tracking.getComponent();
                    TrackableEvent event = new TrackableEvent();
                    event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
                    event.setValue(1);
                    if (tracker != null) {
                        // Position n logs about event n+1, for example swiping to the third page,
                        // position 2, logs the third about event; any position past 5 logs
                        // nothing.
                        switch (position) {
                            case 0:
                                try {
                                    tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_01, event));
                                } catch (Exception ex) {
                                    if (ex.getMessage() != null) {
                                        Log.e("ABOUT SIMS 4", ex.getMessage());
                                    }
                                }
                                break;
                            case 1:
                                try {
                                    tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_02, event));
                                } catch (Exception ex) {
                                    if (ex.getMessage() != null) {
                                        Log.e("ABOUT SIMS 4", ex.getMessage());
                                    }
                                }
                                break;
                            case 2:
                                try {
                                    tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_03, event));
                                } catch (Exception ex) {
                                    if (ex.getMessage() != null) {
                                        Log.e("ABOUT SIMS 4", ex.getMessage());
                                    }
                                }
                                break;
                            case 3:
                                try {
                                    tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_04, event));
                                } catch (Exception ex) {
                                    if (ex.getMessage() != null) {
                                        Log.e("ABOUT SIMS 4", ex.getMessage());
                                    }
                                }
                                break;
                            case 4:
                                try {
                                    tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_05, event));
                                } catch (Exception ex) {
                                    if (ex.getMessage() != null) {
                                        Log.e("ABOUT SIMS 4", ex.getMessage());
                                    }
                                }
                                break;
                            case 5:
                                try {
                                    tracker.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_ABOUT_06, event));
                                } catch (Exception ex) {
                                    if (ex.getMessage() != null) {
                                        Log.e("ABOUT SIMS 4", ex.getMessage());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.layout_purchase_page_indicator);
        // The indicator starts on page 0, matching the pager's initial page.
        mIndicator.setViewPager(mViewPager, 0);
        return view;
    }

    /**
     * Picks the pack-front image from the default locale's language code, compared
     * case-insensitively; every branch uses the same call-to-action string and only the drawable
     * differs.
     */
    private PurchasePage getLocalizedPackfrontPage() {
        PurchasePage retVal;
        // For a locale such as Spanish (Spain) this yields the language code alone, so every
        // Spanish region takes the Spanish image.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("es")) {
            retVal = new PurchasePage(getResources().getString(R.string.Spotlight_Gallery_SP01_C2A),
                    R.drawable.packfront_es);
        }
        else if (language.equalsIgnoreCase("de")) {
            retVal = new PurchasePage(getResources().getString(R.string.Spotlight_Gallery_SP01_C2A),
                    R.drawable.packfront_de);
        }
        else if (language.equalsIgnoreCase("fr")) {
            retVal = new PurchasePage(getResources().getString(R.string.Spotlight_Gallery_SP01_C2A),
                    R.drawable.packfront_fr);
        }
        else if (language.equalsIgnoreCase("it")) {
            // Italian gets the same English image as the fallback branch below.
            retVal = new PurchasePage(getResources().getString(R.string.Spotlight_Gallery_SP01_C2A),
                    R.drawable.packfront_en);
        }
        else {
            // Any language not matched above, including an empty code, uses the English image.
            retVal = new PurchasePage(getResources().getString(R.string.Spotlight_Gallery_SP01_C2A),
                    R.drawable.packfront_en);
        }

        return retVal;
    }
}
