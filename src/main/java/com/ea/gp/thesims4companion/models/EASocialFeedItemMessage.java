/*
 * Builds one social feed entry from a JSON object whose keys are fully qualified network field
 * names. Each string field is copied only when its key is present; otherwise it stays null, except
 * the feed type, which falls back to the undetermined-action constant. The nested metadata object
 * is handed to EATrayMetadata to parse. The constructor never sets the thumbnail bitmap.
 */
package com.ea.gp.thesims4companion.models;

import android.graphics.Bitmap;

import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

public class EASocialFeedItemMessage implements IModel {

    public static final String FIELD_FEED_ID = "EA.Sims4.Network.SocialFeedItemMessage.feed_id";
    public static final String FIELD_FEED_TYPE = "EA.Sims4.Network.SocialFeedItemMessage.feed_type";
    public static final String FIELD_NUCLEUS_ID = "EA.Sims4.Network.SocialFeedItemMessage.nucleusid";
    public static final String FIELD_PERSONA = "EA.Sims4.Network.SocialFeedItemMessage.persona";
    public static final String FIELD_QUANTITY = "EA.Sims4.Network.SocialFeedItemMessage.quantity";
    public static final String FIELD_METADATA = "EA.Sims4.Network.SocialFeedItemMessage.metadata";

    /**
     * UNDETERMINED_ACTION is also the value the constructor assigns when the JSON has no feed type
     * key.
     */
    public static final String FEED_TYPE_UNDETERMINED_ACTION = "EA.Sims4.Network.SFI_UNDETERMINED_ACTION";
    public static final String FEED_TYPE_ITEM_UPLOADED = "EA.Sims4.Network.SFI_ITEM_UPLOADED";
    public static final String FEED_TYPE_ITEM_COMMENTED = "EA.Sims4.Network.SFI_ITEM_COMMENTED";
    public static final String FEED_TYPE_ITEM_FAVORITED = "EA.Sims4.Network.SFI_ITEM_FAVORITED";
    public static final String FEED_TYPE_ITEM_SHOWCASED = "EA.Sims4.Network.SFI_ITEM_SHOWCASED";
    public static final String FEED_TYPE_NEW_FOLLOWERS = "EA.Sims4.Network.SFI_NEW_FOLLOWERS";
    public static final String FEED_TYPE_ITEM_DOWNLOADED = "EA.Sims4.Network.SFI_ITEM_DOWNLOADED";
    public static final String FEED_TYPE_ITEM_FOLLOWED = "EA.Sims4.Network.SFI_ITEM_FOLLOWED";

    public String feedId = null;
    public String feedType = null;
    public String nucleusId = null;
    public String persona = null;
    /**
     * Kept as the raw string from the JSON; no numeric parsing happens here.
     */
    public String quantity = null;
    public EATrayMetadata metadata;
    public Bitmap thumb;

    public EASocialFeedItemMessage(JSONObject obj) {
        try {
            if (obj.has(FIELD_FEED_ID)) {
                feedId = obj.getString(FIELD_FEED_ID);
            }
            if (obj.has(FIELD_FEED_TYPE)) {
                feedType = obj.getString(FIELD_FEED_TYPE);
            } else {
                // With this fallback, feedType is non-null unless a JSONException is thrown while
                // reading the feed id, before this point is reached.
                feedType = FEED_TYPE_UNDETERMINED_ACTION;
            }
            if (obj.has(FIELD_NUCLEUS_ID)) {
                nucleusId = obj.getString(FIELD_NUCLEUS_ID);
            }
            if (obj.has(FIELD_PERSONA)) {
                persona = obj.getString(FIELD_PERSONA);
            }
            if (obj.has(FIELD_QUANTITY)) {
                quantity = obj.getString(FIELD_QUANTITY);
            }
            if (obj.has(FIELD_METADATA)) {
                // Built only when the key exists, so metadata stays null otherwise. getJSONObject
                // throws if the value is not an object, which ends parsing in the catch below.
                metadata = new EATrayMetadata(obj.getJSONObject(FIELD_METADATA));
            }
        } catch (JSONException e) {
            // The error is only logged, so the object keeps the fields read before the failure and
            // defaults for the rest.
            e.printStackTrace();
        }
    }

}
