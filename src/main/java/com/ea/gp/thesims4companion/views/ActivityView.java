/*
 * Renders one social-feed entry as a tile: the item's thumbnail, an avatar, a sentence built from
 * styled spans, and the publish date derived from the feed id. setModel stores the message and
 * rebuilds the sentence. The sentence's wording comes from getActionString, and its word order
 * depends on whether the logged-in user created the item. Taps on the avatar or thumbnail reach a
 * static listener shared by every tile, and clickable spans in the sentence call the same
 * onNameClicked and onItemClicked handlers, which open a profile or item screen. Item taps go
 * through a debounce whose timestamp is static and therefore shared by all tiles.
 */
package com.ea.gp.thesims4companion.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.CommunityItemActivity;
import com.ea.gp.thesims4companion.activities.OtherUserProfileActivity;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.DateUtils;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EASocialFeedItemMessage;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.IModel;

public class ActivityView extends RelativeLayout {
	
	/**
	 * Spannable click to allow to deal with subclick events in textview
	 */
	private class MyClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View v) {
			}

		/**
		 * Removes the underline that clickable spans draw by default. The base onClick does
		 * nothing, so each use overrides it.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}
	
	private static final String MAXIS = "Maxis";

	private static View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast requires both listened views to be direct children of their ActivityView,
			// as they are when the item layout is inflated into it.
			ActivityView activityView = (ActivityView) v.getParent();
			switch (v.getId()) {
			case R.id.userPic:
					activityView.onNameClicked();
				break;
			case R.id.itemView:
				// Only item taps accepted by the debounce open the item; avatar taps are not
				// debounced.
				if(!checkIfBothPressed())
					activityView.onItemClicked();
				break;
			default:
				break;
			}
		}
	};

	private EASocialFeedItemMessage model;
	public ImageView userAvatar;
	private TypefaceableTextView text;
	private TypefaceableTextView textPublishDate;
	public ImageView itemThumb;
	
	private String whoMain;
	
	///////////////////////////////////////////////////////////////////////////
	// Init
	///////////////////////////////////////////////////////////////////////////
	public ActivityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActivityView(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs from every constructor; setPadding takes raw pixels.
	 */
	protected void init() {
		// Set padding, background and gravity
		this.setPadding(6, 6, 6, 6);
		this.setBackgroundResource(R.drawable.shaped_item_background);
		this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		// Get ready to add children
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_activity_item, this);
		
		// Text, publish date, avatar and thumbnail
		text = (TypefaceableTextView) findViewById(R.id.text);
		textPublishDate = (TypefaceableTextView) findViewById(R.id.textPublishDate);
		userAvatar = (ImageView) findViewById(R.id.userPic);
		itemThumb = (ImageView) findViewById(R.id.itemView);
		userAvatar.setOnClickListener(clickListener);
		itemThumb.setOnClickListener(clickListener);
		
	}

	public void setModel(EASocialFeedItemMessage model) {
		this.model = model;
		updateFromModel();
	}

	
	/**
	 * Creates a proper string message for the different social feeds action we can encounter
	 * @param action The action performed
	 * @param itemType The type of item
	 * @return The message
	 */
	private String getActionString(String action,int itemType) {
		// A null or unrecognized action falls back to the undetermined-action text.
		int id = R.string.undetermined_action;
		if(action==null)
			id = R.string.undetermined_action;
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_FAVORITED))
		{
			// For favorites and downloads, an item created by the logged-in user gets the my-item
			// wording. This reads model.metadata, so these feed types need metadata set.
			if(model.metadata.creatorId.equals(TSMGApp.userController.getSafeLoggedUserId()))
				id = R.string.UI_Exchange_Feed_Events_MyItemFavorited;
			else
				id = R.string.favorited;
		}
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_DOWNLOADED))
		{
			if(model.metadata.creatorId.equals(TSMGApp.userController.getSafeLoggedUserId()))
				id = R.string.UI_Exchange_Feed_Events_MyItemDownloaded;
			else
				id = R.string.downloaded;
		}
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_UPLOADED))
		{
				id = R.string.uploaded;
		}
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_COMMENTED))
			id = R.string.UI_Exchange_Feed_Events_MyItemCommentedOn;
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_SHOWCASED))
		{
			// Showcase wording follows the item type. Any type other than household or room,
			// including the 0 passed when metadata is missing, gets the blueprint text.
			if(itemType == EATrayMetadata.EXCHANGE_HOUSEHOLD)
				id = R.string.UI_Exchange_Feed_Events_SubscriptionShowcasedHousehold;
			else if(itemType == EATrayMetadata.EXCHANGE_ROOM)
				id = R.string.UI_Exchange_Feed_Events_SubscriptionShowcasedRoom;
			else
				id = R.string.UI_Exchange_Feed_Events_SubscriptionShowcasedBlueprint;
		}
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_FOLLOWED))
			id = R.string.followed;
		else if(action.equals(EASocialFeedItemMessage.FEED_TYPE_NEW_FOLLOWERS))
			id = R.string.UI_Exchange_Feed_Events_MyProfileFollowersUpdated;
		
		return getResources().getString(id);
	}

	private void updateFromModel() {
		if (model != null) {
			if (model.thumb != null) {
				itemThumb.setImageBitmap(model.thumb);
			}
	
			// A missing persona still yields a name to display and compare.
			whoMain = (model.persona == null) ? "<no persona>" : model.persona;
	
			// who : main
			SpannableString ss1 = new SpannableString(whoMain);
			CharacterStyle color1;
			// The Maxis name is drawn in plain black and is not tappable. Every other name gets a
			// blue color span plus a clickable span that opens the profile, both covering the
			// whole name.
			if (whoMain.equals(MAXIS)) {
				color1 = new ForegroundColorSpan(getResources().getColor(R.color.black_welcome));
			} else {
				color1 = new ForegroundColorSpan(getResources().getColor(R.color.newBlueText));
				
				ss1.setSpan(color1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				color1 = new MyClickableSpan() {
					@Override
					public void onClick(View textView) {
							onNameClicked();
						}
				};
			}
				
			ss1.setSpan(color1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
			// The action text is padded with a space on each side so it sits between the name and
			// the item name.
			SpannableString ss2 = new SpannableString(" "+getActionString(model.feedType, (model.metadata!=null)?model.metadata.type:0)+" ");
			// Comment events instead strip the two string placeholders from the resource text and
			// get no padding.
			if(model.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_COMMENTED))
			{
				String txt = getActionString(model.feedType, (model.metadata!=null)?model.metadata.type:0).replace("{0.String}", "");
				txt = txt.replace("{1.String}.","");
				ss2 = new SpannableString(txt);
			}
			
			CharacterStyle color2 = new ForegroundColorSpan(getResources().getColor(
							R.color.black_welcome));
			ss2.setSpan(color2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// A missing quantity counts as 1, in both counted texts below.
			if(model.quantity == null)
				model.quantity = "1";

			// Follower case
			if(model.metadata == null)
			{
				// Without metadata, only the new-followers type is drawn: its number placeholder
				// takes the quantity, and the text is pluralized by it. Any other type without
				// metadata leaves both text views unchanged.
				if(model.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_NEW_FOLLOWERS))
				{
					String actionText = getActionString(model.feedType, (model.metadata!=null)?model.metadata.type:0).replace("{0.Number}", model.quantity);
					actionText = HAL.pluralize(actionText, model.quantity);
					SpannableString ss = new SpannableString(actionText);
					CharacterStyle color = new ForegroundColorSpan(getResources().getColor(
							R.color.black_welcome));
					ss.setSpan(color, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					text.setText(ss);
					textPublishDate.setText(DateUtils.getDateStringFromUUID(model.feedId));
				}
			}
			else
			{
				String itemName = "";
				if(model.metadata.name == null)
					itemName = getResources().getString(R.string.this_item);
				else
					itemName = model.metadata.name;
				
				// Unless the event is a favorite or download of the user's own item, the sentence
				// reads name, action, item name, with the item name blue and tappable.
				if(!((model.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_FAVORITED) || model.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_ITEM_DOWNLOADED)) && (model.metadata.creatorId.equals(TSMGApp.userController.getSafeLoggedUserId())))){
					SpannableString ss3 = new SpannableString(itemName);
					CharacterStyle color3 = new ForegroundColorSpan(getResources().getColor(R.color.newBlueText));
					ss3.setSpan(color3, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
					CharacterStyle color4 = new MyClickableSpan() {
						@Override
						public void onClick(View textView) {
							onItemClicked();
							}
					};
				
					ss3.setSpan(color4, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// LinkMovementMethod makes the clickable spans respond to taps inside the text
					// view.
					text.setText(TextUtils.concat(ss1, ss2, ss3));
					text.setMovementMethod(LinkMovementMethod.getInstance());
					textPublishDate.setText(DateUtils.getDateStringFromUUID(model.feedId));
				} else {
					// For the user's own favorited or downloaded item, the persona is left out.
					// The item name comes first, then the action text with {1.Number} set to the
					// quantity and {0.String} removed, pluralized by the quantity. For example, a
					// quantity of "3" turns {1.Number} into 3.
					String actionText = HAL
							.pluralize(
									getActionString(model.feedType, (model.metadata!=null)?model.metadata.type:0).replace("{1.Number}", model.quantity).replace("{0.String}", ""),
									model.quantity);
					ss2 = new SpannableString(actionText);
					color2 = new ForegroundColorSpan(getResources().getColor(R.color.black_welcome));
					ss2.setSpan(color2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					SpannableString ss3 = new SpannableString(itemName);
					CharacterStyle color3 = new ForegroundColorSpan(getResources().getColor(R.color.newBlueText));
					ss3.setSpan(color3, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					CharacterStyle color4 = new MyClickableSpan() {
						@Override
						public void onClick(View textView) {
							onItemClicked();
							}
					};
				
					ss3.setSpan(color4, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setText(TextUtils.concat(ss3, ss2));
	
					text.setMovementMethod(LinkMovementMethod.getInstance());

					textPublishDate.setText(DateUtils.getDateStringFromUUID(model.feedId));
				}
			}
		}
	}

	public static long time = 0;
	
	/**
	 * Returns true when called within 100,000,000 ns (0.1 s) of the last accepted call, so a
	 * second tap that close is ignored. Only an accepted call stamps the time, and the stamp
	 * starts at 0.
	 */
	public static boolean checkIfBothPressed()
	{
		long now = Math.abs(System.nanoTime());
		long diff = now - Math.abs(time);
		Log.d("checkifbothpressed", "delay="+diff);
		if(diff < 100000000)
			return true;
		else {
			time = System.nanoTime();
			return false;
		}
	}
	
	public void onNameClicked() {
		// Taps on new-follower entries open nothing.
		if (!model.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_NEW_FOLLOWERS)) {
			EAExchangeEnvelope item = new EAExchangeEnvelope(new JSONObject());
			// The author gets metadata of its own, so the model's item keeps its creator.
			item.metadata = new EATrayMetadata();
			item.uuid = model.metadata.remoteId;
			item.metadata.creatorName = model.persona;
			item.metadata.creatorId = model.nucleusId;
			
			// The profile screen receives only the author's metadata, with the persona as creator
			// name and the nucleus id as creator id. The cast requires this view to live in an
			// Activity context.
			Intent intent = new Intent(getContext(), OtherUserProfileActivity.class);
			intent.putExtra("ITEM_AUTHOR_METADATA", item.metadata);
			((Activity) getContext()).startActivity(intent);
		}
	}
	
	public void onItemClicked() {
		if (!model.feedType.equals(EASocialFeedItemMessage.FEED_TYPE_NEW_FOLLOWERS)) {
			Intent intent = new Intent(getContext(), CommunityItemActivity.class);
	
			// construction of the entry to pass to activity
			EAExchangeEnvelope item = new EAExchangeEnvelope(new JSONObject());
			// The item screen receives an envelope holding the model's own metadata, with its
			// remote id as the uuid, so metadata must be non-null here.
			item.metadata = model.metadata;
			item.uuid = item.metadata.remoteId;
	
			intent.putExtra("CURRENT_ITEM", item);
			((Activity) getContext()).startActivity(intent);
		}
	}
	
	/**
	 * Exposed to callers only through the IModel interface.
	 */
	public IModel getModel() {
		return model;
	}
	
}
