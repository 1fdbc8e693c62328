/*
 * Wraps one exchange item: a uuid plus an EATrayMetadata, built from a JSON object keyed by
 * network names or read back from a Parcel. The getters flatten that metadata for callers, fill
 * image URL templates, and turn household, lot and room metadata into the bucket constants of
 * AdvancedFiltersData. Every getter except getUUID dereferences metadata. An envelope made without
 * it, by the no-argument constructor or from JSON lacking the key, throws NullPointerException on
 * those getters.
 */
package com.ea.gp.thesims4companion.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

public class EAExchangeEnvelope implements IModel, android.os.Parcelable{
    public String uuid;

    public static final int EXCHANGE_HOUSEHOLD = 0;
    public static final int EXCHANGE_ROOM = 1;
    public static final int EXCHANGE_BLUEPRINT = 2;
    public static final String UUID = "EA.Sims4.Network.ExchangeEnvelope.uuid";
    public static final String METADATA = "EA.Sims4.Network.ExchangeEnvelope.metadata";
    public static final String HOUSEHOLD = "EA.Sims4.Network.EXCHANGE_HOUSEHOLD";
    public static final String ROOM = "EA.Sims4.Network.EXCHANGE_ROOM";
    public static final String BLUEPRINT = "EA.Sims4.Network.EXCHANGE_BLUEPRINT";

    public EATrayMetadata metadata;
    /**
     * downloaded, thumb and favorite are neither parceled nor read from JSON, so a rebuilt
     * envelope has them at false and null.
     */
    public boolean downloaded = false;
    public Bitmap thumb;
    public boolean favorite = false;

    public String getUrl(EAUrlResolver.UrlType type)
    {
        return this.metadata.getUrl(type);
    }
    /**
     * Resolves to getUrl(int) with file 0, so the template's {file} becomes /00.jpg.
     */
    public String getUrl(){
        return this.getUrl(0);
    }
    /**
     * Fills {file} in the metadata's URL template for this item's getType. For example, 3 gives
     * /03.jpg and 12 gives /12.jpg; three or more digits make substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getUrl(int fileNum){
        // zero-pads the file number to two digits
        String file = "/" + "00".substring(("" + fileNum).length()) + fileNum + ".jpg" ;
        return this.metadata.getUrl(this.getType()).replace("{file}",file);
    }

    /**
     * Builds from an empty JSON object, leaving uuid and metadata null.
     */
    public EAExchangeEnvelope() {
        this(new JSONObject());
    }

    public EAExchangeEnvelope(JSONObject jEnvelope) {
        // Both keys are optional. A JSONException from either read nulls both fields, even a uuid
        // already read, and is only logged.
        try {
            if (jEnvelope.has(EAExchangeEnvelope.UUID))
                this.uuid = jEnvelope.getString(EAExchangeEnvelope.UUID);
            if (jEnvelope.has(EAExchangeEnvelope.METADATA))
                this.metadata = new EATrayMetadata(jEnvelope.getJSONObject(EAExchangeEnvelope.METADATA));
        } catch (JSONException e) {
            this.uuid = null;
            this.metadata = null;
            e.printStackTrace();
        }
    }

    /**
     * Reads uuid and then metadata, the same order writeToParcel writes them; changing one side
     * without the other misreads the parcel.
     */
    public EAExchangeEnvelope(Parcel in) {
        this.uuid = in.readString();
        this.metadata = in.readParcelable(EATrayMetadata.class.getClassLoader());
    }

    public static final Creator<EAExchangeEnvelope> CREATOR = new Creator<EAExchangeEnvelope>() {
        @Override
        public EAExchangeEnvelope createFromParcel(Parcel in) {
            return new EAExchangeEnvelope(in);
        }

        @Override
        public EAExchangeEnvelope[] newArray(int size) {
            return new EAExchangeEnvelope[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeParcelable(this.metadata, flags);
    }

    public String getUUID() {
        return this.uuid;
    }
    public String getCreatorId() {
        return this.metadata.creatorId;
    }
    public String getCreatorName(){
        return this.metadata.creatorName;
    }
    /**
     * Only the description falls back to an empty string; the other string getters can return
     * null.
     */
    public String getDescription() {
        return this.metadata.description != null ? this.metadata.description : "";
    }
    public String getDownloads() {
        return this.metadata.downloads;
    }
    public String getIndexedCounter() {
        return this.metadata.indexedCounter;
    }
    public String getFavorites(){
        return this.metadata.favorites;
    }
    public String getName() {
        return this.metadata.name;
    }
    public int getType() {
        return this.metadata.type;
    }
    public String getRemoteId() {
        return this.metadata.remoteId;
    }
    public String getModifierName() {
        return this.metadata.modifierName;
    }
    public String getModifierId() {
        return this.metadata.modifierId;
    }
    public boolean isMaxisContent() {
        return this.metadata.metadata.isMaxisContent;
    }
    public boolean isMTXContent() {
        return this.metadata.is_mtx;
    }

    public void setHouseholdMetadata(EATrayHouseholdMetadata hh_metadata) {
        this.metadata.metadata.hh_metadata = hh_metadata;
    }
    /**
     * Returns null without household metadata. Otherwise it copies the first familySize entries of
     * simData, so familySize must parse as an integer no larger than simData's size.
     */
    public EATraySimMetadata[] getHouseholdSims() {
        EATrayHouseholdMetadata houseHold = this.metadata.metadata.hh_metadata;
        if (houseHold == null) return null;
        int familySize = Integer.valueOf(houseHold.familySize);
        EATraySimMetadata[] simsMetaData = new EATraySimMetadata[familySize];
        for (int i = 0; i < familySize; i++) {
            simsMetaData[i] = houseHold.simData.get(i);
        }
        return simsMetaData;
    }
    /**
     * Buckets the parsed familySize: 1 is OneSim, 2 to 3 TwoToThreeSims, 4 to 6 FourToSixSims, and
     * any other value, including 0 or 9, SevenToEightSims. Missing household metadata gives All.
     */
    public AdvancedFiltersData.HouseholdSize getHouseholdSize() {
        AdvancedFiltersData.HouseholdSize householdSize;
        if (this.metadata.metadata.hh_metadata != null) {
            switch (Integer.parseInt(this.metadata.metadata.hh_metadata.familySize)) {
                case 1:
                    householdSize = AdvancedFiltersData.HouseholdSize.OneSim;
                    break;

                case 2:
                case 3:
                    householdSize = AdvancedFiltersData.HouseholdSize.TwoToThreeSims;
                    break;

                case 4:
                case 5:
                case 6:
                    householdSize = AdvancedFiltersData.HouseholdSize.FourToSixSims;
                    break;

                default:
                    householdSize = AdvancedFiltersData.HouseholdSize.SevenToEightSims;
                    break;
            }
        } else {
            householdSize = AdvancedFiltersData.HouseholdSize.All;
        }
        return householdSize;
    }
    /**
     * The filter buckets as the filter popup labels them: the lower bounds of the lot and room
     * price ranges, the room floor areas (tiles) from small up, and the lot sizes.
     */
    private static final int[] LOT_PRICES = {0, 10000, 20000, 40000, 80000, 150000};
    /**
     * Each numeric table holds one bound fewer than its enum has constants, so range's largest
     * result, the table length, is that enum's last ordinal.
     */
    private static final int[] ROOM_PRICES = {0, 5000, 10000, 30000};
    private static final int[] ROOM_AREAS = {0, 20, 40, 80};
    /**
     * Entry i becomes LotSize ordinal i, so the order must match that enum; indexIn never matches
     * entry 0.
     */
    private static final String[] LOT_SIZES = {"All", "20x15", "30x20", "30x30", "40x20", "40x30", "50x40", "50x50"};

    /**
     * The bucket whose lower bound is the highest one at or below the value, counted from 1 (0,
     * All, only for a value below every bound). For example, 4200 in {0, 5000, ...} gives 1.
     */
    private static int range(int[] lowerBounds, int value) {
        // Expects ascending bounds. The scan stops at the first bound above the value, and a value
        // at or past the last bound returns the table length.
        int bucket = 0;
        while (bucket < lowerBounds.length && lowerBounds[bucket] <= value) {
            bucket++;
        }
        return bucket;
    }

    /**
     * The position of the value in a filter table, or 0 (All) where the table doesn't hold it.
     */
    private static int indexIn(Object[] table, String value) {
        // A null value matches nothing, and a null entry compares as the text null.
        for (int i = 1; i < table.length; i++) {
            if (String.valueOf(table[i]).equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * These give the filter bucket of the item's lot or room metadata, as the gallery's filters
     * mean it. An item without that metadata, or a size or type the filter doesn't offer, reports
     * All, which no filter choice matches. Non-numeric prices or sizes throw NumberFormatException.
     */
    public AdvancedFiltersData.LotPrice getLotPrice() {
        EATrayBlueprintMetadata lot = getBlueprintData();
        // For example, a price of 45000 passes 0, 10000, 20000 and 40000, giving ordinal 4,
        // FortyToEightyK; a negative price gives All.
        return AdvancedFiltersData.LotPrice.values()[lot == null ? 0 : range(LOT_PRICES, Integer.parseInt(lot.priceValue))];
    }
    public AdvancedFiltersData.LotSize getLotSize() {
        EATrayBlueprintMetadata lot = getBlueprintData();
        // Takes the higher index of the two orientations, so a 20 by 30 lot misses 20x30 but finds
        // 30x20 at 2, Medium.
        return AdvancedFiltersData.LotSize.values()[lot == null ? 0
                : Math.max(indexIn(LOT_SIZES, lot.sizeX + "x" + lot.sizeZ), indexIn(LOT_SIZES, lot.sizeZ + "x" + lot.sizeX))];
    }
    public AdvancedFiltersData.LotType getLotType() {
        EATrayBlueprintMetadata lot = getBlueprintData();
        return AdvancedFiltersData.LotType.values()[lot == null ? 0 : indexIn(EAExchangeControlMessage.mLotTypes, lot.venueType)];
    }
    public AdvancedFiltersData.RoomPrice getRoomPrice() {
        EATrayRoomBlueprintMetadata room = getRoomBlueprintData();
        return AdvancedFiltersData.RoomPrice.values()[room == null ? 0 : range(ROOM_PRICES, Integer.parseInt(room.priceValue))];
    }
    public AdvancedFiltersData.RoomSize getRoomSize() {
        EATrayRoomBlueprintMetadata room = getRoomBlueprintData();
        // Uses floor area: a 5 by 6 room is 30, past 0 and 20 but under 40, so ordinal 2, Medium.
        return AdvancedFiltersData.RoomSize.values()[room == null ? 0
                : range(ROOM_AREAS, Integer.parseInt(room.sizeX) * Integer.parseInt(room.sizeZ))];
    }
    public AdvancedFiltersData.RoomType getRoomType() {
        EATrayRoomBlueprintMetadata room = getRoomBlueprintData();
        return AdvancedFiltersData.RoomType.values()[room == null ? 0 : indexIn(EAExchangeControlMessage.mRoomTypes, room.roomType)];
    }
    /**
     * Null when the item has no lot metadata, which the lot filter getters above report as All.
     */
    public EATrayBlueprintMetadata getBlueprintData(){
        return this.metadata.metadata.bp_metadata;
    }
    public EATrayRoomBlueprintMetadata getRoomBlueprintData(){
        return this.metadata.metadata.ro_metadata;
    }
}
