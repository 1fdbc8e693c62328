/*
 * Shows a full view of a community item: a custom action bar with the creator's avatar, the item
 * title and the author name, and a CommunityItemExtendedTabFragment that receives the item and the
 * tab to open first. The intent must provide both "ITEM" and "TAB". Tapping a sim's aspiration or
 * trait icon calls showPopUp. That method finds the SimView holding the icon, picks the matching
 * trait data, and shows a PopupWindow above the icon, or below it when there is no room. It also
 * disables the other icons. The next touch anywhere is caught in dispatchTouchEvent, which closes
 * the popup and enables all five icons again.
 */
package com.ea.gp.thesims4companion.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.managers.ActivityLifecycleManager;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.EATraySimMetadata;
import com.ea.gp.thesims4companion.tabfragments.CommunityItemExtendedTabFragment;
import com.ea.gp.thesims4companion.views.SimView;

import java.util.Locale;

public class CommunityItemExtendedActivity extends BaseFacebookActivity {
    private ActionBar actionBar;

    public static final int TAB_INFO = 0;
    public static final int TAB_COMMENTS = 1;

    private boolean mPopupShown = false;
    /**
     * Only one popup exists at a time: each showPopUp call dismisses the previous window and
     * replaces it.
     */
    private PopupWindow mPopupWindow = null;

    /**
     * These five icon fields are filled in showPopUp before mPopupWindow is first created, so
     * dispatchTouchEvent can rely on them whenever the window is non-null.
     */
    private ImageView aspiration;
    private ImageView primaryTrait;
    private ImageView trait1;
    private ImageView trait2;
    private ImageView trait3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLifecycleManager.onCreate(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM_EXTENDED);

        actionBar = getActionBar();
        actionBar.setCustomView(R.layout.item_main_gallery_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.topbar));

        Bundle extras = getIntent().getExtras();

        // Both extras are required: without extras, or without either key, the activity stops with
        // an IllegalStateException before building any views.
        if (extras == null) throw new IllegalStateException("Item Main extended activity has no parameters");
        if (!extras.containsKey("TAB") || !extras.containsKey("ITEM"))
            throw new IllegalStateException("Item Main extended activity missing either default tab or item");

        // The item is always read again from the intent, which is kept across recreation, so no
        // saved-state handling is needed here.
        this.actualItem = extras.getParcelable("ITEM");

        ImageView authorImage = (ImageView) actionBar.getCustomView().findViewById(R.id.userAvatarImage);
        NetworkUtils.getUserAvatar(this, this.actualItem.getCreatorId(), authorImage, NetworkUtils.GetUserAvatarTask.AVATAR_SIZE.MEDIUM);

        String authorName = this.actualItem.getCreatorName();

        String title = this.actualItem.getName();
        TextView titleTV = (TextView) actionBar.getCustomView().findViewById(R.id.creationTitle);
        titleTV.setText(title);

        TextView authorTV = (TextView) actionBar.getCustomView().findViewById(R.id.authorName);
        authorTV.setText(authorName);

        FrameLayout contentFrame = new FrameLayout(this);
        contentFrame.setId(R.id.content_frame);
        setContentView(contentFrame);
        CommunityItemExtendedTabFragment tcief = new CommunityItemExtendedTabFragment();
        // load the passed items into the fragment
        Bundle args = new Bundle();
        args.putInt("TAB", extras.getInt("TAB"));
        args.putParcelable("ITEM", this.actualItem);
        tcief.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Using replace rather than add leaves a single tab fragment in content_frame, even if one
        // is already there after recreation.
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, tcief)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleManager.onStart(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM_EXTENDED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleManager.onResume(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM_EXTENDED, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLifecycleManager.onPause(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM_EXTENDED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleManager.onStop(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM_EXTENDED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here keeps its window from staying attached after the activity is
        // gone.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        ActivityLifecycleManager.onDestroy(ActivityLifecycleManager.ActivityId.COMMUNITY_ITEM_EXTENDED);
    }

    public void showPopUp(View v){
        Locale current = Locale.getDefault();
        String lang = current.getDisplayLanguage();
        Log.e("LOCALE",lang);

        // This walks up from the tapped icon to the SimView through four levels of parent layouts.
        // The cast only works while the icon sits exactly that deep inside a SimView.
        ViewGroup ll = (ViewGroup) v.getParent();
        ViewGroup rl = (ViewGroup) ll.getParent();
        ViewGroup sll = (ViewGroup) rl.getParent();
        ViewGroup fl = (ViewGroup) sll.getParent();

        SimView simView = (SimView) fl.getParent();
        EATraySimMetadata simMetadata = simView.getModel();

        // These are indices into simMetadata.webTraitTracker for the three trait slots. A
        // traitNumber of -1 means the aspiration or primary trait was tapped; their data comes
        // straight from aspirationInfo.
        final int trait1Num = 0;
        final int trait2Num = 1;
        final int trait3Num = 2;
        int traitNumber = -1;
        int bg = 0;
        EATraySimMetadata.EAWebTraitTracker wtt = null;

        LayoutInflater layoutInflater = LayoutInflater.from(CommunityItemExtendedActivity.this);
        View popupView = layoutInflater.inflate(R.layout.layout_popover, null);

        aspiration = (ImageView) findViewById(R.id.aspiration);
        primaryTrait = (ImageView) findViewById(R.id.primaryTrait);
        trait1 = (ImageView) findViewById(R.id.trait1);
        trait2 = (ImageView) findViewById(R.id.trait2);
        trait3 = (ImageView) findViewById(R.id.trait3);

        // Measuring with no constraints gives a measured height before the popup is shown; that
        // height decides whether the popup fits above the icon.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // A new PopupWindow is made on every tap around the freshly inflated view, and any
            // earlier one is dismissed first.
            if (mPopupWindow == null)
            {
                mPopupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
            else
            {
                mPopupWindow.dismiss();
                mPopupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );            }

            ImageView tappedIcon = (ImageView)v;
            Rect r = locateView(tappedIcon);
            boolean normalpopup = true;
            // The popup flips below the icon when placing it above would start less than 80 px
            // from the screen top. For example, an icon at top 300 with a 250 px popup gives 50,
            // which is under 80, so the popup goes below. An icon at 500 gives 250, so the popup
            // goes above.
            if(r.top - popupView.getMeasuredHeight() < 80)
            {
                normalpopup = false;
            }
            // Each case disables the other four icons and picks a background. The rotated variant
            // is used when the popup opens below the icon.
            switch (v.getId()) {
                case R.id.aspiration:
                    primaryTrait.setEnabled(false);
                    trait1.setEnabled(false);
                    trait2.setEnabled(false);
                    trait3.setEnabled(false);

                    if(normalpopup) bg = R.drawable.popup_1;
                    else bg = R.drawable.rotate_popup1;

                    // The aspiration popup builds a new tracker from aspirationInfo's hashes,
                    // strings and icon. If the sim has no aspirationInfo, the method returns
                    // without showing anything.
                    wtt = new EATraySimMetadata.EAWebTraitTracker(new JSONObject());
                    if (simMetadata.aspirationInfo != null) {
                        wtt.descriptionHash = simMetadata.aspirationInfo.descriptionHash;
                        wtt.nameHash = simMetadata.aspirationInfo.displayHash;

                        wtt.iconKey = simMetadata.aspirationInfo.icon;

                        wtt.descriptionString = simMetadata.aspirationInfo.descriptionString;
                        wtt.nameString = simMetadata.aspirationInfo.displayString;
                    } else return;
                    break;
                case R.id.primaryTrait:
                    aspiration.setEnabled(false);
                    trait1.setEnabled(false);
                    trait2.setEnabled(false);
                    trait3.setEnabled(false);
                    // The primary trait reuses the tracker object stored in aspirationInfo. It
                    // also returns early when either part is missing.
                    if(simMetadata.aspirationInfo != null  && simMetadata.aspirationInfo.primaryTrait != null) wtt = simMetadata.aspirationInfo.primaryTrait;
                    else return;


                    if(normalpopup) bg = R.drawable.popup_2;
                    else bg = R.drawable.rotate_popup2;

                    break;
                case R.id.trait1:
                    primaryTrait.setEnabled(false);
                    aspiration.setEnabled(false);
                    trait2.setEnabled(false);
                    trait3.setEnabled(false);
                    traitNumber = trait1Num;

                    if(normalpopup) bg = R.drawable.popup_3;
                    else bg = R.drawable.rotate_popup3;

                    break;
                case R.id.trait2:
                    primaryTrait.setEnabled(false);
                    aspiration.setEnabled(false);
                    trait1.setEnabled(false);
                    trait3.setEnabled(false);
                    traitNumber = trait2Num;

                    if(normalpopup) bg = R.drawable.popup_4;
                    else bg = R.drawable.rotate_popup4;

                    break;
                case R.id.trait3:
                    primaryTrait.setEnabled(false);
                    aspiration.setEnabled(false);
                    trait1.setEnabled(false);
                    trait2.setEnabled(false);
                    traitNumber = trait3Num;

                    if(normalpopup) bg = R.drawable.popup_5;
                    else bg = R.drawable.rotate_popup5;

                    break;
            }

            // Trait slots are read from webTraitTracker by index. A slot past the end of the list
            // returns, so tapping trait3 on a sim with two traits shows nothing.
            if (traitNumber > -1) {
                // the sim may have fewer traits than this slot
                if (simMetadata.webTraitTracker.size() <= traitNumber) {
                    return;
                }
                wtt = simMetadata.webTraitTracker.get(traitNumber);
            }

            TextView popupTitleTV = (TextView) popupView.findViewById(R.id.popupTitleTV);
            TextView popupSubTextTV = (TextView) popupView.findViewById(R.id.popupSubTextTV);

            View popupBGIV = popupView.findViewById(R.id.popupBG);
            popupBGIV.setBackgroundResource(bg);

            TSMGApp.getAspirationId(wtt.iconKey.instance);

            // The sim's gender is stored as a string and parsed to an int here. A non-numeric
            // value would throw NumberFormatException.
            int gender = Integer.valueOf(simMetadata.gender);

            // The title comes from the name fields and the body from the description fields. Each
            // call passes the plain string, its hash and the gender to HAL.translate.
            popupTitleTV.setText(HAL.translate(wtt.nameString, wtt.nameHash, gender, this));
            popupSubTextTV.setText(HAL.translate(wtt.descriptionString, wtt.descriptionHash, gender, this));

            if(!normalpopup) {
                // In the flipped layout the title is pushed down 40 px, and the window opens 80 px
                // below the icon's top edge. Both offsets are in raw pixels.
                popupTitleTV.setPadding(0,40,0,0);
                mPopupWindow.showAtLocation(tappedIcon, Gravity.TOP | Gravity.LEFT, 0, r.top + 80);
            } else
                mPopupWindow.showAtLocation(tappedIcon, Gravity.TOP | Gravity.LEFT, 0, r.top - popupView.getMeasuredHeight());
            mPopupShown = true;
    }

    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or
     * getLocationOnScreen throws. For example, a 64x64 view at screen position (10, 300) gives
     * left 10, top 300, right 74, bottom 364.
     */
    public static Rect locateView(View v)
    {
        Rect loc = null;
        int[] location = new int[2];
        if(v != null) {
            try {
                v.getLocationOnScreen(location);
            } catch (NullPointerException npe) {
                return loc;
            }
            loc = new Rect();
            loc.left = location[0];
            loc.top = location[1];
            loc.right = loc.left + v.getWidth();
            loc.bottom = loc.top + v.getHeight();
        }
        return loc;
    }

    public void creatorNameClick(View v){
        // The intent is built with the application instance as its context, but it is started from
        // this activity. It carries the item's metadata as the author to show.
        Intent intent = new Intent(TSMGApp.INSTANCE, OtherUserProfileActivity.class);
        EATrayMetadata authorMetadata = this.actualItem.metadata;
        intent.putExtra("COME_FROM","CommunityItem");
        intent.putExtra("ITEM_AUTHOR_METADATA", authorMetadata);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Any touch anywhere closes an open popup and enables all five icons again. The event is
        // still passed on, so the touch can reach an icon and open a new popup. Because
        // mPopupWindow is never set back to null, this block runs on every touch after the first
        // popup.
        if(mPopupWindow!=null)
        {
            mPopupWindow.dismiss();
            mPopupShown = false;
            aspiration.setEnabled(true);
            primaryTrait.setEnabled(true);
            trait1.setEnabled(true);
            trait2.setEnabled(true);
            trait3.setEnabled(true);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Replaces the default back transition with these two animations.
        overridePendingTransition(R.anim.quiet, R.anim.vertical_out_back);
    }
}
