/*
 * Holds the room blueprint details of a tray item as strings, filled from a JSON object with full
 * network key names or restored from a Parcel. Each key that is present is copied into its field,
 * and absent keys leave the field null. Parcel reading and writing walk the eight fields in the
 * same fixed order.
 */
package com.ea.gp.thesims4companion.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

public class EATrayRoomBlueprintMetadata implements Parcelable {
    private static final String PRICE_LEVEL = "EA.Sims4.Network.TrayRoomBlueprintMetadata.price_level";
    public String priceLevel;

    private static final String PRICE_VALUE = "EA.Sims4.Network.TrayRoomBlueprintMetadata.price_value";
    public String priceValue;

    private static final String SIZE_X = "EA.Sims4.Network.TrayRoomBlueprintMetadata.size_x";
    public String sizeX;

    private static final String SIZE_Z = "EA.Sims4.Network.TrayRoomBlueprintMetadata.size_z";
    public String sizeZ;

    private static final String ROOM_TYPE = "EA.Sims4.Network.TrayRoomBlueprintMetadata.room_type";
    public String roomType;

    private static final String HEIGHT = "EA.Sims4.Network.TrayRoomBlueprintMetadata.height";
    public String height;

    /**
     * Unlike its neighbours, this key uses the TrayBlueprintMetadata prefix, so lookup matches
     * only a JSON key spelled exactly that way.
     */
    private static final String VENUE_TYPE_STRING_KEY = "EA.Sims4.Network.TrayBlueprintMetadata.venue_type_stringkey";
    public String venueTypeStringKey;

    private static final String ROOM_TYPE_STRING_KEY = "EA.Sims4.Network.TrayRoomBlueprintMetadata.room_type_stringkey";
    public String roomTypeStringKey;


    /**
     * Keys are read in declaration order. A JSONException stops reading at the failing key, keeps
     * the values already copied and leaves the remaining fields null. The exception is only
     * printed, not rethrown.
     */
    public EATrayRoomBlueprintMetadata(JSONObject json) {
        try
        {
            if(json.has(PRICE_LEVEL)) {
                this.priceLevel = json.getString(PRICE_LEVEL);
            }
            if(json.has(PRICE_VALUE)) {
                this.priceValue = json.getString(PRICE_VALUE);
            }
            if(json.has(SIZE_X)) {
                this.sizeX = json.getString(SIZE_X);
            }
            if(json.has(SIZE_Z)) {
                this.sizeZ = json.getString(SIZE_Z);
            }
            if(json.has(ROOM_TYPE)) {
                this.roomType = json.getString(ROOM_TYPE);
            }
            if(json.has(HEIGHT)) {
                this.height = json.getString(HEIGHT);
            }
            if(json.has(VENUE_TYPE_STRING_KEY)) {
                this.venueTypeStringKey = json.getString(VENUE_TYPE_STRING_KEY);
            }
            if(json.has(ROOM_TYPE_STRING_KEY)) {
                this.roomTypeStringKey = json.getString(ROOM_TYPE_STRING_KEY);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must read the eight strings in the same order writeToParcel writes them; an added field
     * needs the same position in both methods.
     */
    public EATrayRoomBlueprintMetadata(Parcel in) {
        priceLevel = in.readString();
        priceValue = in.readString();
        sizeX = in.readString();
        sizeZ = in.readString();
        roomType = in.readString();
        height = in.readString();
        venueTypeStringKey = in.readString();
        roomTypeStringKey = in.readString();
    }

    public static final Creator<EATrayRoomBlueprintMetadata> CREATOR = new Creator<EATrayRoomBlueprintMetadata>() {

        @Override
        public EATrayRoomBlueprintMetadata createFromParcel(Parcel in) {
            return new EATrayRoomBlueprintMetadata(in);
        }

        @Override
        public EATrayRoomBlueprintMetadata[] newArray(int size) {
            return new EATrayRoomBlueprintMetadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here defines the parcel layout that the Parcel constructor reads back; null
        // strings are written and read back as null.
        dest.writeString(priceLevel);
        dest.writeString(priceValue);
        dest.writeString(sizeX);
        dest.writeString(sizeZ);
        dest.writeString(roomType);
        dest.writeString(height);
        dest.writeString(venueTypeStringKey);
        dest.writeString(roomTypeStringKey);
    }
}
