/*
 * Models one shared tray item, built either from a JSON object whose keys are full network names
 * or from a Parcel so it can be passed between Android components. The JSON constructor copies
 * each key that is present into its field and keeps the field's default when a key is absent. It
 * maps the type string onto an int code and nests an EASpecificData, which holds at most one of
 * household, blueprint or room metadata plus an EAExtraThumbnailInfo list. The parcel constructor
 * and a non-null JSON constructor both end in createExtendedInfo, which derives urlRoot from
 * remoteId for getUrl. In each class the parcel read order must match its writeToParcel order
 * field for field.
 */
package com.ea.gp.thesims4companion.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class EATrayMetadata implements Parcelable {

    ////////////////////////////////////////////////////////////////////////////////
    // exchange types
    public static final int EXCHANGE_HOUSEHOLD = 0;
    public static final int EXCHANGE_ROOM = 1;
    public static final int EXCHANGE_BLUEPRINT = 2;


    /**
     * Not written to the parcel; it is rebuilt from remoteId by createExtendedInfo every time
     * remoteId is set.
     */
    private String urlRoot;

    private static final String CREATOR_ID = "EA.Sims4.Network.TrayMetadata.creator_id";
    public String creatorId;

    private static final String CREATOR_NAME = "EA.Sims4.Network.TrayMetadata.creator_name";
    public String creatorName;

    private static final String DESCRIPTION = "EA.Sims4.Network.TrayMetadata.description";
    public String description;

    private static final String DOWNLOADS = "EA.Sims4.Network.TrayMetadata.downloads";
    /**
     * Counters are kept as strings, and stay "0" when the JSON has no such key.
     */
    public String downloads = "0";

    private static final String INDEXED_COUNTER = "EA.Sims4.Network.TrayMetadata.indexed_counter";
    public String indexedCounter = "0";

    private static final String FAVORITES = "EA.Sims4.Network.TrayMetadata.favorites";
    public String favorites = "0";

    private static final String METADATA = "EA.Sims4.Network.TrayMetadata.metadata";
    public EASpecificData metadata;

    private static final String TIMESTAMP = "EA.Sims4.Network.TrayMetadata.item_timestamp";
    /**
     * Field name is spelled as it stands and is referenced by that spelling in both parcel
     * methods.
     */
    public String itemTimestsamp = "0";

    private static final String NAME = "EA.Sims4.Network.TrayMetadata.name";
    public String name;

    public static final String BLUEPRINT = "EA.Sims4.Network.EXCHANGE_BLUEPRINT";
    public static final String HOUSEHOLD = "EA.Sims4.Network.EXCHANGE_HOUSEHOLD";
    public static final String ROOM = "EA.Sims4.Network.EXCHANGE_ROOM";
    /**
     * Filled once by the static block below, so lookups never see a partial map.
     */
    private static final HashMap<String, Integer> itemTypes = new HashMap<String, Integer>();
    static {
        itemTypes.put(HOUSEHOLD, EXCHANGE_HOUSEHOLD);
        itemTypes.put(BLUEPRINT, EXCHANGE_BLUEPRINT);
        itemTypes.put(ROOM, EXCHANGE_ROOM);
    }
    private static final String TYPE = "EA.Sims4.Network.TrayMetadata.type";
    /**
     * Stays 0, which is EXCHANGE_HOUSEHOLD, when TYPE is absent or its string is not a key of
     * itemTypes.
     */
    public int type;

    private static final String REMOTE_ID = "EA.Sims4.Network.TrayMetadata.remote_id";
    /**
     * Starts as an empty string, so createExtendedInfo receives a non-null id even when the JSON
     * carries no remote id.
     */
    public String remoteId = "";

    private static final String MODIFIER_NAME = "EA.Sims4.Network.TrayMetadata.modifier_name";
    public String modifierName;

    private static final String MODIFIER_ID = "EA.Sims4.Network.TrayMetadata.modifier_id";
    public String modifierId;

    private static final String MTX_IDS = "EA.Sims4.Network.TrayMetadata.mtx_ids";
    /**
     * Set to true only by the presence of the MTX_IDS key; its contents are never read.
     */
    public boolean is_mtx;
    /**
     * Text of the INFO JSON array, or "[]" when that key is absent.
     */
    public String meta_info;

    public static final String INFO = "EA.Sims4.Network.TrayMetadata.meta_info";
    public EATrayMetadata() {
    }

    /**
     * Must run after remoteId has its final value, because getUrl reads only urlRoot. This is why
     * both constructors call it last and setRemoteId calls it after the assignment.
     */
    protected void createExtendedInfo() {
        urlRoot = EAUrlResolver.getUrlRoot(remoteId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any added field must go in the
     * same position in both methods, or every later field is read from the wrong slot.
     */
    public EATrayMetadata(Parcel in) {
        creatorId = in.readString();
        creatorName = in.readString();
        description = in.readString();
        downloads = in.readString();
        indexedCounter = in.readString();
        favorites = in.readString();
        // metadata may be null; writeParcelable and readParcelable carry a null through the
        // parcel.
        metadata = in.readParcelable(EASpecificData.class.getClassLoader());
        itemTimestsamp = in.readString();
        name = in.readString();
        type = in.readInt();
        remoteId = in.readString();
        modifierName = in.readString();
        modifierId = in.readString();
        // Booleans travel as one byte, 1 or 0.
        is_mtx = in.readByte() != 0;
        meta_info = in.readString();
        traymetadataId = in.readString();

        // urlRoot is absent from the parcel, so it is derived again here from the restored
        // remoteId.
        createExtendedInfo();
    }

    public static final Creator<EATrayMetadata> CREATOR = new Creator<EATrayMetadata>() {

        @Override
        public EATrayMetadata createFromParcel(Parcel in) {
            return new EATrayMetadata(in);
        }

        @Override
        public EATrayMetadata[] newArray(int size) {
            return new EATrayMetadata[size];
        }
    };

    /**
     * With a null json every field keeps its default, and createExtendedInfo is skipped, so
     * urlRoot stays null.
     */
    public EATrayMetadata(JSONObject json) {

        if(json != null) {
            try {
                if (json.has(CREATOR_ID)) {
                    this.creatorId = json.getString(CREATOR_ID);
                }
                if (json.has(CREATOR_NAME)) {
                    this.creatorName = json.getString(CREATOR_NAME);
                }
                if (json.has(DESCRIPTION)) {
                    this.description = json.getString(DESCRIPTION);
                }
                if (json.has(DOWNLOADS)) {
                    this.downloads = json.getString(DOWNLOADS);
                }
                if (json.has(INDEXED_COUNTER)) {
                    this.indexedCounter = json.getString(INDEXED_COUNTER);
                }
                if (json.has(FAVORITES)) {
                    this.favorites = json.getString(FAVORITES);
                }
                if (json.has(METADATA)) {
                    this.metadata = new EASpecificData(json.getJSONObject(METADATA));
                }
                if (json.has(TIMESTAMP)) {
                    this.itemTimestsamp = json.getString(TIMESTAMP);
                }
                // Example: "A &amp; <b>" becomes "A & <b>". The entity is decoded and the tag is
                // kept as literal text.
                if (json.has(NAME)) {
                    // escape angle brackets so only HTML entities in the name get decoded
                    this.name = Html.fromHtml(json.getString(NAME).replace("<", "&lt;").replace(">", "&gt;")).toString();
                }

                // The containsKey check keeps an unknown type string from unboxing the null result
                // of get into the int field.
                if (json.has(TYPE) && itemTypes.containsKey(json.getString(TYPE))) {
                    this.type = itemTypes.get(json.getString(TYPE));
                }

                if (json.has(REMOTE_ID)) {
                    this.remoteId = json.getString(REMOTE_ID);
                }

                // Modifier values overwrite the creator values read earlier. For example,
                // creator_id "A" with modifier_id "B" leaves creatorId as "B". Moving these blocks
                // above the creator reads would reverse that.
                if (json.has(MODIFIER_ID)) {
                    this.modifierId = json.getString(MODIFIER_ID);
                    this.creatorId = this.modifierId;
                }

                if (json.has(MODIFIER_NAME)) {
                    this.modifierName = json.getString(MODIFIER_NAME);
                    this.creatorName = this.modifierName;
                }

                if (json.has(MTX_IDS)) {
                    this.is_mtx = true;
                }

                if (json.has(INFO)) {
                    // Stored as text so it can travel through the parcel as a plain string.
                    this.meta_info = json.getJSONArray(INFO).toString();
                } else {
                    this.meta_info = "[]";
                }

                if (json.has(TRAYMETADATA_ID)) {
                    this.traymetadataId = json.getString(TRAYMETADATA_ID);
                }

            } catch (JSONException e) {
                // Fields read before the failing key keep their values, and every key after it is
                // skipped, which leaves meta_info null. Only metadata is cleared, and
                // createExtendedInfo still runs below.
                this.metadata = null;
                e.printStackTrace();
            }
            createExtendedInfo();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeString(description);
        dest.writeString(downloads);
        dest.writeString(indexedCounter);
        dest.writeString(favorites);
        dest.writeParcelable(metadata, flags);
        dest.writeString(itemTimestsamp);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(remoteId);
        dest.writeString(modifierName);
        dest.writeString(modifierId);
        dest.writeByte((byte) (is_mtx ? 1 : 0));
        dest.writeString(meta_info);
        dest.writeString(traymetadataId);
    }

    /**
     * Builds the requested address from urlRoot, which depends on the last remoteId passed through
     * createExtendedInfo.
     */
    public String getUrl(EAUrlResolver.UrlType urlWanted) {
        return EAUrlResolver.getUrl(urlRoot, urlWanted);
    }

    public String getUrl(int urlWanted) {
        return EAUrlResolver.getUrl(urlRoot, urlWanted);
    }

    /**
     * Use this rather than assigning remoteId directly, or urlRoot keeps pointing at the old id.
     */
    public void setRemoteId(String rid) {
        remoteId = rid;
        createExtendedInfo();
    }

    /**
     * Declared after the methods but still read and written last in both parcel methods.
     */
    public static final String TRAYMETADATA_ID = "EA.Sims4.Network.TrayMetadata.id";
    public String traymetadataId;

    /**
     * List of thumbnail info strings, taken from one JSON array key and carried through parcels as
     * an array.
     */
    public static class EAExtraThumbnailInfo implements Parcelable {
        private static final String THUMBNAIL_INFO = "EA.Sims4.Network.TrayMetadata.ExtraThumbnailInfo.thumbnail_info";
        public ArrayList<String> thumbnailInfo;

        /**
         * If the array key is absent or an element cannot be read as a string, thumbnailInfo ends
         * up null rather than partly filled.
         */
        public EAExtraThumbnailInfo(JSONObject json) {
            try {
                JSONArray jThumbInfo = json.getJSONArray(THUMBNAIL_INFO);
                thumbnailInfo = new ArrayList<String>();
                for (int i = 0, length=jThumbInfo.length(); i < length; ++i) {
                    thumbnailInfo.add(jThumbInfo.getString(i));
                }
            } catch (JSONException e) {
                thumbnailInfo = null;
                e.printStackTrace();
            }
        }

        public EAExtraThumbnailInfo(Parcel in) {
            // readArray returns the Object array that writeToParcel wrote, and each element is
            // cast back to String. The list built here is never null, even when a null list was
            // written.
            Object[] pInfo = in.readArray(Integer.class.getClassLoader());
            thumbnailInfo = new ArrayList<String>();
            for(int i = 0, length=pInfo.length; i < length; ++i) {
                thumbnailInfo.add((String) pInfo[i]);
            }
        }

        public static final Creator<EAExtraThumbnailInfo> CREATOR = new Creator<EAExtraThumbnailInfo>() {

            @Override
            public EAExtraThumbnailInfo createFromParcel(Parcel in) {
                return new EAExtraThumbnailInfo(in);
            }

            @Override
            public EAExtraThumbnailInfo[] newArray(int size) {
                return new EAExtraThumbnailInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A missing list travels as an empty one.
            dest.writeArray(thumbnailInfo == null ? new String[0] : thumbnailInfo.toArray(new String[thumbnailInfo.size()]));
        }
    }

    /**
     * Type-specific part of a tray item: hashtags, flags, a SKU id, thumbnail info and, from JSON,
     * at most one household, blueprint or room metadata object.
     */
    public static class EASpecificData implements Parcelable {
        private static final String DESC_HASHTAGS = "EA.Sims4.Network.TrayMetadata.SpecificData.description_hashtags";
        public String descHashtags;

        private static final String HH_METADATA = "EA.Sims4.Network.TrayMetadata.SpecificData.hh_metadata";
        public EATrayHouseholdMetadata hh_metadata = null;

        private static final String BP_METADATA = "EA.Sims4.Network.TrayMetadata.SpecificData.bp_metadata";
        public EATrayBlueprintMetadata bp_metadata = null;

        private static final String RO_METADATA = "EA.Sims4.Network.TrayMetadata.SpecificData.ro_metadata";
        public EATrayRoomBlueprintMetadata ro_metadata = null;

        private static final String DOWNLOAD_TEMP = "EA.Sims4.Network.TrayMetadata.SpecificData.is_downloadtemp";
        public boolean downloadTemp;

        private static final String IS_HIDDEN = "EA.Sims4.Network.TrayMetadata.SpecificData.is_hidden";
        public boolean isHidden;

        private static final String IS_MODDED_CONTENT = "EA.Sims4.Network.TrayMetadata.SpecificData.is_modded_content";
        public boolean isModdedContent;

        private static final String IS_MAXIS_CONTENT = "EA.Sims4.Network.TrayMetadata.SpecificData.is_maxis_content";
        public boolean isMaxisContent;

        private static final String SKU_ID = "EA.Sims4.Network.TrayMetadata.SpecificData.sku_id";
        public String skuId;

        private static final String XTI = "EA.Sims4.Network.TrayMetadata.SpecificData.xti";
        public EAExtraThumbnailInfo xti;

        /**
         * Read order mirrors writeToParcel: string, three nullable parcelables, four flag bytes,
         * string, then thumbnail info.
         */
        public EASpecificData(Parcel in) {
            descHashtags = in.readString();
            hh_metadata = in.readParcelable(EATrayHouseholdMetadata.class.getClassLoader());
            bp_metadata = in.readParcelable(EATrayBlueprintMetadata.class.getClassLoader());
            ro_metadata = in.readParcelable(EATrayRoomBlueprintMetadata.class.getClassLoader());
            downloadTemp = in.readByte() != 0;
            isHidden = in.readByte() != 0;
            isModdedContent = in.readByte() != 0;
            isMaxisContent = in.readByte() != 0;
            skuId = in.readString();
            xti = in.readParcelable(EAExtraThumbnailInfo.class.getClassLoader());
        }

        public EASpecificData(JSONObject json) {
            try {
                if (json.has(DESC_HASHTAGS)) {
                    this.descHashtags = json.getString(DESC_HASHTAGS);
                }
                // Household wins over blueprint, and blueprint wins over room. If the JSON holds
                // both hh and bp keys, only hh_metadata is set and bp_metadata stays null.
                if (json.has(HH_METADATA)) {
                    this.hh_metadata = new EATrayHouseholdMetadata(json.getJSONObject(HH_METADATA));
                } else {
                    if (json.has(BP_METADATA)) {
                        this.bp_metadata = new EATrayBlueprintMetadata(json.getJSONObject(BP_METADATA));
                    } else if (json.has(RO_METADATA)) {
                        this.ro_metadata = new EATrayRoomBlueprintMetadata(json.getJSONObject(RO_METADATA));
                    }
                }

                // Flags stay false when their key is absent.
                if (json.has(DOWNLOAD_TEMP)) {
                    this.downloadTemp = json.getBoolean(DOWNLOAD_TEMP);
                }

                if (json.has(IS_HIDDEN)) {
                    this.isHidden = json.getBoolean(IS_HIDDEN);
                }

                if (json.has(IS_MODDED_CONTENT)) {
                    this.isModdedContent = json.getBoolean(IS_MODDED_CONTENT);
                }

                if (json.has(IS_MAXIS_CONTENT)) {
                    this.isMaxisContent = json.getBoolean(IS_MAXIS_CONTENT);
                }

                if(json.has(SKU_ID)) {
                    this.skuId = json.getString(SKU_ID);
                }

                if(json.has(XTI)) {
                    this.xti = new EAExtraThumbnailInfo(json.getJSONObject(XTI));
                }

            } catch (JSONException e) {
                // Nothing is cleared on failure. Fields read before the failing key keep their
                // values, and the rest keep their defaults.
                e.printStackTrace();
            }
        }

        public static final Creator<EASpecificData> CREATOR = new Creator<EASpecificData>() {

            @Override
            public EASpecificData createFromParcel(Parcel in) {
                return new EASpecificData(in);
            }

            @Override
            public EASpecificData[] newArray(int size) {
                return new EASpecificData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(descHashtags);
            dest.writeParcelable(hh_metadata, flags);
            dest.writeParcelable(bp_metadata, flags);
            dest.writeParcelable(ro_metadata, flags);
            dest.writeByte((byte) (downloadTemp ? 1 : 0));
            dest.writeByte((byte) (isHidden ? 1 : 0));
            dest.writeByte((byte) (isModdedContent ? 1 : 0));
            dest.writeByte((byte) (isMaxisContent ? 1 : 0));
            dest.writeString(skuId);
            dest.writeParcelable(xti, flags);
        }
    }

}
