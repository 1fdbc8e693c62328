/*
 * Puts a custom action bar on the host activity and drives its "refine" filter popup, which edits
 * an AdvancedFiltersData and hands it back to the screen through
 * IActionBarCallbacks.onUpdateQuery. Each time the button is tapped by a logged-in user, the popup
 * is inflated anew and populateExpandableLists builds groups whose selected rows come from the
 * current filter enums. The popup then shows the two fixed groups, content and category, plus the
 * groups of the chosen category. Every selection writes the chosen row indexes back into the enums
 * by ordinal. setAdvancedFiltersData must be called before the popup opens, and setCallbacks
 * before Apply is pressed, since both paths dereference that state.
 */
package com.ea.gp.thesims4companion.helpers;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.adapters.ExpandableListAdapter;
import com.ea.gp.thesims4companion.interfaces.IActionBarCallbacks;
import com.ea.gp.thesims4companion.misc.LoginUtil;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.PriceUtils;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.AdvancedFiltersData;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.ExpandableListChild;
import com.ea.gp.thesims4companion.models.ExpandableListGroup;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.util.ArrayList;

public class CustomActionBarHelper {

	private Activity activity;
	private ActionBar actionBar;
	private TypefaceableTextView title;

	private IActionBarCallbacks mCallbacks;

	/**
	 * Working filter object: edited while the popup is open, then passed to the callback on Apply.
	 */
	private AdvancedFiltersData mAdvancedFiltersData;
	/**
	 * Baseline that checkDefaultChanged compares against to grey out the done text; refreshed to a
	 * new object built from the working filters after each Apply.
	 */
	private AdvancedFiltersData mDefaultFiltersData;

	private RelativeLayout mPopupButton;
	private PopupWindow mPopupWindow;
	private View mPopUpView;

	private ExpandableListView mCommonFiltersExpandableListView;

	private ExpandableListAdapter mCommonFiltersListAdapter;
	/**
	 * Rebuilt on each popup open; index 0 is the content group and index 1 the category group, the
	 * positions FILTERS_CONTENT_BY and FILTERS_CATEGORY name.
	 */
	private ArrayList<ExpandableListGroup> mCommonFiltersGroupList;
	private ArrayList<ExpandableListGroup> mHouseholdFiltersGroupList;
	private ArrayList<ExpandableListGroup> mLotFiltersGroupList;
	private ArrayList<ExpandableListGroup> mRoomFiltersGroupList;

	/**
	 * Child index of the "All" row in every group, since each list is built with "All" first.
	 */
	public static final int OPTION_ALL = 0;
	public static final int FILTERS_CONTENT_BY = 0;
	public static final int FILTERS_CATEGORY = 1;

	public int actualPosition = 0;

	protected AdapterView.OnItemSelectedListener spinnerListener = null;

	/**
	 * Only installs custom_actionbar when the activity has no custom view yet, so an existing
	 * custom view is reused and must contain R.id.title for the cast below.
	 */
	public CustomActionBarHelper(Activity activity) {
		this.activity = activity;
		actionBar = activity.getActionBar();
		mCallbacks = null;

		if (actionBar.getCustomView() == null) {
			actionBar.setCustomView(R.layout.custom_actionbar);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		title = (TypefaceableTextView) activity.getActionBar().getCustomView().findViewById(R.id.title);
		mPopupButton = (RelativeLayout) activity.getActionBar().getCustomView().findViewById(R.id.popup_filters_button);
		// The filter button is optional: when a reused custom view lacks it, this lookup yields
		// null, which is why every button method null-checks it.
		if (mPopupButton != null) {
			mPopupButton.setOnClickListener(mPopupButtonClickListener);
		}
	}

	/**
	 * Set the data needed by this class.
	 * 
	 * @param advancedFiltersData
	 *            The advanced filters data.
	 */
	public void setAdvancedFiltersData(final AdvancedFiltersData advancedFiltersData) {
		// Keeps the caller's object as the working filters, so later edits are visible through the
		// caller's reference too.
		mAdvancedFiltersData = advancedFiltersData;
		// The baseline is a separate object built from the input, so the popup starts in the
		// "unchanged" state and equals() holds until something is edited.
		mDefaultFiltersData = new AdvancedFiltersData(advancedFiltersData);
		// A logged-out user gets the plain label, since the popup can't be opened without a login
		// anyway.
		if (TSMGApp.userController.isSomeoneLoggedIn()) {
			setPopupButtonFilterNumber(mAdvancedFiltersData.getNonDefaultFiltersNumber());
		}
		else {
			setPopupButtonFilterNumber(0);
		}
	}

	/**
	 * Sets the filters data used as the default to compare against.
	 */
	public void setDefaultFiltersData(final AdvancedFiltersData advancedFiltersData) {
		// Stores the reference as given; passing the working filter object itself would make
		// checkDefaultChanged always see them as equal.
		mDefaultFiltersData = advancedFiltersData;
	}

	/**
	 * Sets the callback for the class.
	 * 
	 * @param callbacks
	 */
	public void setCallbacks(final IActionBarCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * Sets the number of filters selected on top of the popup button.
	 */
	private void setPopupButtonFilterNumber(final int filterNumber) {
		// Looked up on each call from the action bar's custom view, so that view must contain
		// popup_filters_button_text.
		TypefaceableTextView filterButtonText = (TypefaceableTextView) activity.getActionBar().getCustomView().findViewById(R.id.popup_filters_button_text);
		// For example, 2 non-default filters give "<refine text> (2)"; 0 or fewer give the bare
		// text.
		if (filterNumber > 0) {
			filterButtonText.setText(getStringResource(R.string.filters_refine) + " (" + filterNumber + ")");
		}
		else {
			filterButtonText.setText(getStringResource(R.string.filters_refine));
		}
	}

	/**
	 * Hides the avatar that setTitleProfile or setAvatarImage may have shown.
	 */
	public void setTitle(CharSequence newTitle) {
		title.setText(newTitle);
		// Mirrored into the ActionBar title because getTitle reads from the ActionBar, not from
		// the custom TextView.
		actionBar.setTitle(newTitle);
		actionBar.getCustomView().findViewById(R.id.userAvatarProfile).setVisibility(View.GONE);
	}

	public void setTitleProfile(CharSequence newTitle) {
		title.setText(newTitle);
		actionBar.setTitle(newTitle);
		actionBar.getCustomView().findViewById(R.id.userAvatarProfile).setVisibility(View.VISIBLE);
	}

	public CharSequence getTitle() {
		return activity.getActionBar().getTitle();
	}

	/**
	 * Sets only the custom TextView to creatorName, not the ActionBar title, so getTitle keeps
	 * returning the previous title afterwards.
	 */
	public void setAvatarImage(EATrayMetadata author) {
		// The transparent colour resource blanks the regular action bar icon so only the avatar
		// image shows.
		actionBar.setIcon(android.R.color.transparent);
		ImageView img = (ImageView) actionBar.getCustomView().findViewById(R.id.userAvatarProfile);
		img.setVisibility(View.VISIBLE);
		NetworkUtils.getUserAvatar(activity, author.creatorId, img, NetworkUtils.GetUserAvatarTask.AVATAR_SIZE.MEDIUM);
		TextView txt = (TextView) actionBar.getCustomView().findViewById(R.id.title);
		txt.setText(author.creatorName);
	}

	/**
	 * The filter button took the place of the spinner, so the spinner methods show or hide that
	 * button.
	 */
	public void showSpinner() {
		if (mPopupButton != null) {
			mPopupButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only makes the filter button visible; dataArray is not read.
	 */
	public void setSpinnerData(int dataArray) {
		if (mPopupButton != null) {
			mPopupButton.setVisibility(View.VISIBLE);
		}
	}

	public void hideSpinner() {
		if (mPopupButton != null) {
			mPopupButton.setVisibility(View.GONE);
		}
	}

	public void setSpinnerListener(AdapterView.OnItemSelectedListener listener) {
	}

	public void deleteSpinnerListener() {
	}

	public int getSpinnerSelectedIndex() {
		return 0;
	}

	/**
	 * Only replaces the icon when the resource resolves to a drawable.
	 */
	public void setIcon(int icon_id) {
		Drawable icon = activity.getResources().getDrawable(icon_id);
		if (icon != null) {
			activity.getActionBar().setIcon(icon);
		}
	}

	/**
	 * Leaves the button enabled, so a tap still reaches the click listener, which shows the
	 * must-login dialog; disableFilterButton blocks taps entirely.
	 */
	public void notLoggedUserBehaviour() {
		if (mPopupButton != null) {
			mPopupButton.setBackgroundResource(android.R.color.transparent);
		}
	}

	public void disableFilterButton() {
		if (mPopupButton != null) {
			mPopupButton.setEnabled(false);
		}
	}

	/**
	 * Undoes both notLoggedUserBehaviour and disableFilterButton.
	 */
	public void loggedUserBehaviour() {
		if (mPopupButton != null) {
			mPopupButton.setBackgroundResource(R.drawable.filter_picker);
			mPopupButton.setEnabled(true);
		}
	}

	public void setSpinnerSelectedIndex(int index) {
	}

	/**
	 * Safe to call before any custom view exists; then it does nothing.
	 */
	public void hideBellNotifications() {
		if (activity.getActionBar().getCustomView() != null) {
			activity.getActionBar().getCustomView().findViewById(R.id.layout_bell).setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mPopupButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Login is checked at tap time, not when the button was set up, so a user who logs in
			// later can open the popup without re-creating this helper.
			if (TSMGApp.userController.isSomeoneLoggedIn()) {
				LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				mPopUpView = layoutInflater.inflate(R.layout.popup_filters_layout, null);
				configurePopupView();

				// Width scales with the button, e.g. a 100 px button gives a 250 px popup; height
				// wraps the content, and focusable=true lets the popup take touches and keys.
				mPopupWindow = new PopupWindow(mPopUpView, (int) (v.getWidth() * 2.5), ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// PopupWindow needs a non-null background drawable to be dismissed by touching
				// outside it on older platform versions.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				// Drops below the button, shifted 5 px left and down by 0.375 of its height, e.g.
				// 30 px for an 80 px button.
				mPopupWindow.showAsDropDown(v, -5, (int) (v.getHeight() * 0.375));
			}
			else {
				// The cast requires the host to be a FragmentActivity when a logged-out user taps.
				LoginUtil.showMustLoginDialog((FragmentActivity) activity, getStringResource(R.string.locked_message_filter));
			}
		}
	};

	private View.OnClickListener mApplyButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs an event count of 1 under the EVT_LEARN_MORE type when tracking is on; any
			// exception is only logged, so applying the filters always goes ahead.
			if (TSMGApp.APP_IS_TRACKING) {
				ITracking tracking = Tracking.getComponent();
				TrackableEvent event = new TrackableEvent();
				event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
				event.setValue(1);
				if (tracking != null) {
					try {
						tracking.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(TrackingUtils.EventType.EVT_LEARN_MORE, event));
					}
					catch (Exception e) {
						if (e.getMessage() != null)
							Log.e("ABOUT SIMS 4", e.getMessage());
					}
				}
			}

			// Re-reads every group so the working filters match what is on screen before they are
			// handed out.
			updateAdvancedFilters();
			// The applied state becomes the new baseline, so reopening the popup shows the done
			// text greyed until something changes again.
			mDefaultFiltersData = new AdvancedFiltersData(mAdvancedFiltersData);
			// Throws if setCallbacks was never called with a non-null listener.
			mCallbacks.onUpdateQuery(mAdvancedFiltersData);
			setPopupButtonFilterNumber(mAdvancedFiltersData.getNonDefaultFiltersNumber());
			mPopupWindow.dismiss();
		}
	};

	/**
	 * Sets some expandable lists needed for the custom layout.
	 */
	private void configurePopupView() {
		// Lists must exist before the adapter below is built from the common list.
		populateExpandableLists();

		mCommonFiltersExpandableListView = (ExpandableListView) mPopUpView.findViewById(R.id.popup_filters_common);
		// The adapter starts with only the content and category groups; displaySecondaryFilters
		// then appends the current category's groups at positions 2 and up.
		mCommonFiltersListAdapter = new ExpandableListAdapter(activity, mCommonFiltersGroupList);
		mCommonFiltersExpandableListView.setAdapter(mCommonFiltersListAdapter);

		// The done text is set to black here, but checkDefaultChanged at the end of this method
		// overrides its colour right away.
		mPopUpView.findViewById(R.id.popup_filters_done_button).setOnClickListener(mApplyButtonListener);
		((TextView) mPopUpView.findViewById(R.id.popup_filters_done_text)).setTextColor(activity.getResources().getColor(R.color.black_welcome));

		mCommonFiltersExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				// Single selection per group; the tap also renames the group subtitle to the
				// chosen row.
				selectCommonFiltersChild(groupPosition, childPosition);
				// The category group's child position equals the CategoryType ordinal.
				if (groupPosition == FILTERS_CATEGORY) {
					// Swaps the lower groups: e.g. tapping row 3 of the category group shows the
					// room groups and resets the groups it replaces to "All".
					displaySecondaryFilters(childPosition);
				}
				// Runs after the swap so the secondary enums are read from the new category's
				// groups, not the old ones.
				updateAdvancedFilters();
				checkDefaultChanged();

				return true;
			}
		});

		mPopUpView.findViewById(R.id.popup_filters_clear_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelection();
			}
		});

		new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				ExpandableListAdapter adapter = (ExpandableListAdapter) parent.getExpandableListAdapter();
				ExpandableListGroup group = (ExpandableListGroup) adapter.getGroup(groupPosition);
				ExpandableListChild child = group.getChild(childPosition);
				group.resetSelectedChildren();
				child.setSelected(true);
				group.generateConcatenatedSubtitle();
				adapter.notifyDataSetInvalidated();
				return true;
			}
		};

		// Shows the groups matching the category the filters already carry, so a reopened popup
		// looks like the last applied state.
		displaySecondaryFilters(mAdvancedFiltersData.getCategoryType().ordinal());
		updateAdvancedFilters();
		checkDefaultChanged();
	}

	/**
	 * Uses the content/category filters to update the advanced filters.
	 */
	private void updateAdvancedFilters() {
		// Selected child indexes map straight onto enum ordinals, e.g. category row 2 gives
		// CategoryType.values()[2], so row order and enum order must stay aligned.
		mAdvancedFiltersData.setContentType(AdvancedFiltersData.ContentType.values()[mCommonFiltersGroupList.get(0).getSelectedChildId()]);
		mAdvancedFiltersData.setCategoryType(AdvancedFiltersData.CategoryType.values()[mCommonFiltersGroupList.get(1).getSelectedChildId()]);
		// Clears all secondary filters first, so only the current category's values survive; with
		// category All every secondary filter ends up All.
		setInitialAdvancedFilters();

		// Adapter groups 2 to 4 follow the order of the category's list: lots are size, price,
		// type; rooms are size, type, price.
		switch (mAdvancedFiltersData.getCategoryType()) {
			case Household:
				mAdvancedFiltersData.setHouseholdSize(AdvancedFiltersData.HouseholdSize.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(2)).getSelectedChildId()]);
				break;
			case Lot:
				mAdvancedFiltersData.setLotSize(AdvancedFiltersData.LotSize.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(2)).getSelectedChildId()]);
				mAdvancedFiltersData.setLotPrice(AdvancedFiltersData.LotPrice.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(3)).getSelectedChildId()]);
				mAdvancedFiltersData.setLotType(AdvancedFiltersData.LotType.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(4)).getSelectedChildId()]);

				break;
			case Room:
				mAdvancedFiltersData.setRoomSize(AdvancedFiltersData.RoomSize.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(2)).getSelectedChildId()]);
				mAdvancedFiltersData.setRoomType(AdvancedFiltersData.RoomType.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(3)).getSelectedChildId()]);
				mAdvancedFiltersData.setRoomPrice(AdvancedFiltersData.RoomPrice.values()[((ExpandableListGroup) mCommonFiltersListAdapter.getGroup(4)).getSelectedChildId()]);
				break;
			default:
				break;
		}
	}

	private void checkDefaultChanged() {
		// Equal to the baseline means nothing to apply, so the done text takes the disabled
		// colour; otherwise it turns blue.
		if (mAdvancedFiltersData.equals(mDefaultFiltersData)) {
			((TextView) mPopUpView.findViewById(R.id.popup_filters_done_text)).setTextColor(activity.getResources().getColor(R.color.popup_filters_done_disabled));
		}
		else {
			((TextView) mPopUpView.findViewById(R.id.popup_filters_done_text)).setTextColor(activity.getResources().getColor(R.color.newBlueText));
		}

		// Checking only content and category is enough, because updateAdvancedFilters forces every
		// secondary filter to All whenever category is All.
		if (initialFiltersChanged()) {
			mPopUpView.findViewById(R.id.popup_filters_clear_button).setVisibility(View.VISIBLE);
			mPopUpView.findViewById(R.id.popup_filters_separator_image).setVisibility(View.VISIBLE);
		}
		else {
			mPopUpView.findViewById(R.id.popup_filters_clear_button).setVisibility(View.GONE);
			mPopUpView.findViewById(R.id.popup_filters_separator_image).setVisibility(View.GONE);
		}
	}

	/**
	 * When choosing a category, display the secondary filters instead of the
	 * basic filters.
	 * 
	 * @param category
	 *            The chosen filters category.
	 */
	private void displaySecondaryFilters(int category) {
		// Resets the groups being removed before they leave the adapter, so switching category and
		// back shows "All" rather than the old choice.
		resetAdvancedFilterGroups();
		// Must run before addGroups, or a second category's groups would be appended after the
		// first's.
		mCommonFiltersListAdapter.resetGroups();
		// Cases are CategoryType ordinals as used by the category group: 1 households, 2 lots, 3
		// rooms.
		switch (category) {
		// Rooms.
			case 3:
				mCommonFiltersListAdapter.addGroups(mRoomFiltersGroupList);
				break;
			// Households.
			case 1:
				mCommonFiltersListAdapter.addGroups(mHouseholdFiltersGroupList);
				break;
			// Lots.
			case 2:
				mCommonFiltersListAdapter.addGroups(mLotFiltersGroupList);
				break;
			// Category 0 ("All") and any unknown value leave only the two common groups.
			default:
				break;
		}
	}

	/**
	 * Sets the advanced filter groups back to the "All" selection.
	 */
	private void resetAdvancedFilterGroups() {
		// Starts at 2 so the content and category groups keep their selection.
		int size = mCommonFiltersListAdapter.getGroupCount();
		if (size > 2) {
			for (int i = 2; i < size; i++) {
				ExpandableListGroup group = (ExpandableListGroup) mCommonFiltersListAdapter.getGroup(i);
				group.resetSelectedChildren();
				group.setSubTitle(getStringResource(R.string.UI_Exchange_FilterHH_All));
				// Row 0 is "All" in every group, so selecting it matches the subtitle set just
				// above.
				group.getChild(0).setSelected(true);
				mCommonFiltersExpandableListView.collapseGroup(i);
			}
		}
	}

	/**
	 * Resets all filters of a given ExpandableListView to the default selection
	 * ("All").
	 * 
	 * @param expandableListView
	 *            The ExpandableListView to reset.
	 */
	private void resetAllGroups(ExpandableListView expandableListView) {
		// Unlike resetAdvancedFilterGroups, this resets every group, including content and
		// category, and collapses each one.
		ExpandableListAdapter adapter = (ExpandableListAdapter) expandableListView.getExpandableListAdapter();
		int groupsCount = adapter.getGroupCount();
		for (int groupPos = 0; groupPos < groupsCount; groupPos++) {
			ExpandableListGroup group = (ExpandableListGroup) adapter.getGroup(groupPos);
			group.resetSelectedChildren();
			group.setSubTitle(getStringResource(R.string.UI_Exchange_FilterHH_All));
			group.getChild(0).setSelected(true);
			expandableListView.collapseGroup(groupPos);
		}
	}

	/**
	 * Uses the initial filters (content and category) to determine if any of
	 * these was changed compared to the default (All).
	 * 
	 * @return True if any initial filter was changed.
	 */
	public boolean initialFiltersChanged() {
		// Also used by checkDefaultChanged to decide whether the clear button shows.
		return !mAdvancedFiltersData.getCategoryType().equals(AdvancedFiltersData.CategoryType.All) || !mAdvancedFiltersData.getContentType().equals(AdvancedFiltersData.ContentType.All);
	}

	/**
	 * Clears all selected filters.
	 */
	private void clearSelection() {
		// Sets content and category to "All" by row index first, so the subtitles become the "All"
		// row names.
		selectCommonFiltersChild(0, 0);
		selectCommonFiltersChild(1, 0);
		resetAllGroups(mCommonFiltersExpandableListView);
		// Category 0 drops the secondary groups from the adapter, leaving just the two common
		// ones.
		displaySecondaryFilters(0);
		updateAdvancedFilters();
		checkDefaultChanged();
	}

	/**
	 * Selects a certain child of a group of the common filters expandable list
	 * view.
	 * 
	 * @param groupPosition
	 *            The index of the group.
	 * @param childPosition
	 *            The index of the child.
	 */
	public void selectCommonFiltersChild(int groupPosition, int childPosition) {
		// A childPosition outside the group selects no row and leaves the subtitle unchanged.
		ExpandableListGroup group = (ExpandableListGroup) mCommonFiltersListAdapter.getGroup(groupPosition);
		int childCount = group.getChildCount();
		ExpandableListChild child;
		for (int childPos = 0; childPos < childCount; childPos++) {
			child = group.getChild(childPos);
			if (childPos == childPosition) {
				child.setSelected(true);
				group.setSubTitle(child.getName());
			}
			else {
				child.setSelected(false);
			}
		}
		// Invalidating makes the list redraw every row so the old selection mark clears.
		mCommonFiltersListAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Decides which is/are the secondary, `child` filters, of a given common
	 * filter group (headers of the expandable list view).
	 */
	private void populateExpandableLists() {
		// Child lists.
		mCommonFiltersGroupList = new ArrayList<ExpandableListGroup>();
		// All four lists are rebuilt on each popup open, so the selections come from the filter
		// data, not from the previous popup.
		mHouseholdFiltersGroupList = new ArrayList<ExpandableListGroup>();
		mLotFiltersGroupList = new ArrayList<ExpandableListGroup>();
		mRoomFiltersGroupList = new ArrayList<ExpandableListGroup>();
		ArrayList<ExpandableListChild> filter;
		ExpandableListGroup filterGroup;

		// Content by.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		filter.add(new ExpandableListChild(getStringResource(R.string.premium_items)));
		// Pre-selects the row whose index equals the stored enum's ordinal; an ordinal past the
		// last row would throw here, and the same rule holds for each group below.
		filter.get(mAdvancedFiltersData.getContentType().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_source), filter);
		mCommonFiltersGroupList.add(filterGroup);
		// Called after the pre-selection so the subtitle reflects the selected row.
		mCommonFiltersGroupList.get(0).generateConcatenatedSubtitle();

		// Categories.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Type_Labels_Households)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Type_Labels_Blueprints)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Type_Labels_Rooms)));
		filter.get(mAdvancedFiltersData.getCategoryType().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_category), filter);
		mCommonFiltersGroupList.add(filterGroup);
		mCommonFiltersGroupList.get(1).generateConcatenatedSubtitle();

		// Households size.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_1)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_23)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_46)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_78)));
		filter.get(mAdvancedFiltersData.getHouseholdSize().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_size), filter);
		mHouseholdFiltersGroupList.add(filterGroup);
		mHouseholdFiltersGroupList.get(0).generateConcatenatedSubtitle();

		// Lots size.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		// Lot sizes are literal text, not string resources, so they aren't localised.
		filter.add(new ExpandableListChild("20 x 15"));
		filter.add(new ExpandableListChild("30 x 20"));
		filter.add(new ExpandableListChild("30 x 30"));
		filter.add(new ExpandableListChild("40 x 20"));
		filter.add(new ExpandableListChild("40 x 30"));
		filter.add(new ExpandableListChild("50 x 40"));
		filter.add(new ExpandableListChild("50 x 50"));
		filter.get(mAdvancedFiltersData.getLotSize().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_size), filter);
		mLotFiltersGroupList.add(filterGroup);
		mLotFiltersGroupList.get(0).generateConcatenatedSubtitle();

		// Lots price.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		// Six ranges after "All": five bounded bands from 0 up to 150000, then an open "150000
		// plus" row; the LotPrice enum must follow the same order.
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 0, 10000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 10000, 20000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 20000, 40000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 40000, 80000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 80000, 150000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPricePlus(activity, 150000)));
		filter.get(mAdvancedFiltersData.getLotPrice().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_price), filter);
		mLotFiltersGroupList.add(filterGroup);
		mLotFiltersGroupList.get(1).generateConcatenatedSubtitle();

		// Lots type.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_4239733099)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2902327540)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_1803401686)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2996074953)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2250882457)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_406845560)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_551078918)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_1822290265)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2709986602)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_304715286)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2316506247)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_1000003759)));
		filter.get(mAdvancedFiltersData.getLotType().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_lot_type), filter);
		mLotFiltersGroupList.add(filterGroup);
		mLotFiltersGroupList.get(2).generateConcatenatedSubtitle();

		// Rooms size.
		filter = new ArrayList<ExpandableListChild>();
		// The room size group uses its own "All" label for row 0, while reset code sets the
		// subtitle to the shared "All" string.
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Rooms_SizeAll)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Rooms_SizeSmall)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Rooms_SizeMedium)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Rooms_SizeLarge)));
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_Filters_Rooms_SizeExtraLarge)));
		filter.get(mAdvancedFiltersData.getRoomSize().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_size), filter);
		mRoomFiltersGroupList.add(filterGroup);
		mRoomFiltersGroupList.get(0).generateConcatenatedSubtitle();

		// Rooms types.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_4065876589)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_985258232)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2949404828)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2512318448)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_885485056)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2108454946)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_921152821)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_2035657308)));
		filter.add(new ExpandableListChild(getStringResource(R.string.hal_4185114356)));
		filter.get(mAdvancedFiltersData.getRoomType().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_room_type), filter);
		mRoomFiltersGroupList.add(filterGroup);
		mRoomFiltersGroupList.get(1).generateConcatenatedSubtitle();

		// Rooms price.
		filter = new ArrayList<ExpandableListChild>();
		filter.add(new ExpandableListChild(getStringResource(R.string.UI_Exchange_FilterHH_All)));
		// Four rows after "All": three bands from 0 up to 30000, then an open "30000 plus" row,
		// matching RoomPrice by index.
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 0, 5000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 5000, 10000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPriceRange(activity, 10000, 30000)));
		filter.add(new ExpandableListChild(PriceUtils.getFormattedPricePlus(activity, 30000)));
		filter.get(mAdvancedFiltersData.getRoomPrice().ordinal()).setSelected(true);
		filterGroup = new ExpandableListGroup(true, getStringResource(R.string.filters_price), filter);
		mRoomFiltersGroupList.add(filterGroup);
		mRoomFiltersGroupList.get(2).generateConcatenatedSubtitle();
	}

	/**
	 * Sets the advanced filter types to all options.
	 */
	private void setInitialAdvancedFilters() {
		// Only secondary filters are reset; content and category keep what updateAdvancedFilters
		// just set.
		mAdvancedFiltersData.setHouseholdSize(AdvancedFiltersData.HouseholdSize.All);
		mAdvancedFiltersData.setLotSize(AdvancedFiltersData.LotSize.All);
		mAdvancedFiltersData.setLotPrice(AdvancedFiltersData.LotPrice.All);
		mAdvancedFiltersData.setLotType(AdvancedFiltersData.LotType.All);
		mAdvancedFiltersData.setRoomPrice(AdvancedFiltersData.RoomPrice.All);
		mAdvancedFiltersData.setRoomSize(AdvancedFiltersData.RoomSize.All);
		mAdvancedFiltersData.setRoomType(AdvancedFiltersData.RoomType.All);
	}

	/**
	 * Resolves through the activity's resources, so it follows the app's current locale.
	 */
	private String getStringResource(final int id) {
		return activity.getResources().getString(id);
	}

}
