/*
 * Carries a blueprint's tray metadata as plain strings, filled either from a JSON object keyed by
 * network field names or from an Android Parcel. The Parcel constructor and writeToParcel handle
 * the same eleven fields in the same order. Parcel strings are positional, so any mismatch in
 * order shifts every later value into the wrong field. CREATOR is how Android's unparceling
 * reaches the Parcel constructor.
 */
package com.ea.gp.thesims4companion.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

public class EATrayBlueprintMetadata implements Parcelable {

    private static final String ARCHITECTURE_VALUE = "EA.Sims4.Network.TrayBlueprintMetadata.architecture_value";
    private static final String NUM_BEDROOMS = "EA.Sims4.Network.TrayBlueprintMetadata.num_bedrooms";
    private static final String NUM_BATHROOMS = "EA.Sims4.Network.TrayBlueprintMetadata.num_bathrooms";
    private static final String NUM_THUMBNAILS = "EA.Sims4.Network.TrayBlueprintMetadata.num_thumbnails";
    private static final String PRICE_LEVEL = "EA.Sims4.Network.TrayBlueprintMetadata.price_level";
    private static final String PRICE_VALUE = "EA.Sims4.Network.TrayBlueprintMetadata.price_value";
    private static final String SIZE_X = "EA.Sims4.Network.TrayBlueprintMetadata.size_x";
    private static final String SIZE_Z = "EA.Sims4.Network.TrayBlueprintMetadata.size_z";
    private static final String VENUE_TYPE = "EA.Sims4.Network.TrayBlueprintMetadata.venue_type";
    private static final String VENUE_TYPE_STRING_KEY = "EA.Sims4.Network.TrayBlueprintMetadata.venue_type_stringkey";
    /**
     * This key uses the TrayRoomBlueprintMetadata message prefix, not the TrayBlueprintMetadata
     * one used by the other keys.
     */
    private static final String ROOM_TYPE_STRING_KEY = "EA.Sims4.Network.TrayRoomBlueprintMetadata.room_type_stringkey";

    /**
     * Counts, prices and sizes are all stored as strings; this class does no numeric conversion.
     */
    public String architectureValue;
    public String numBedrooms;
    public String numBathrooms;
    public String numThumbnails;
    public String priceLevel;
    public String priceValue;
    public String sizeX;
    public String sizeZ;
    public String venueType;
    public String venueTypeStringKey;
    public String roomTypeStringKey;

    /**
     * Each field is set only when its key is present; missing keys leave it null. Because Parcel
     * writeString and readString carry null values, such an object still round-trips through a
     * Parcel.
     */
    public EATrayBlueprintMetadata(JSONObject obj) {
        try {
            if (obj.has(ARCHITECTURE_VALUE)) {
                architectureValue = obj.getString(ARCHITECTURE_VALUE);
            }
            if (obj.has(NUM_BEDROOMS)) {
                numBedrooms = obj.getString(NUM_BEDROOMS);
            }
            if (obj.has(NUM_BATHROOMS)) {
                numBathrooms = obj.getString(NUM_BATHROOMS);
            }
            if (obj.has(NUM_THUMBNAILS)) {
                numThumbnails = obj.getString(NUM_THUMBNAILS);
            }
            if (obj.has(PRICE_LEVEL)) {
                priceLevel = obj.getString(PRICE_LEVEL);
            }
            if (obj.has(PRICE_VALUE)) {
                priceValue = obj.getString(PRICE_VALUE);
            }
            if (obj.has(SIZE_X)) {
                sizeX = obj.getString(SIZE_X);
            }
            if (obj.has(SIZE_Z)) {
                sizeZ = obj.getString(SIZE_Z);
            }
            if (obj.has(VENUE_TYPE)) {
                venueType = obj.getString(VENUE_TYPE);
            }
            if (obj.has(VENUE_TYPE_STRING_KEY)) {
                venueTypeStringKey = obj.getString(VENUE_TYPE_STRING_KEY);
            }
            if (obj.has(ROOM_TYPE_STRING_KEY)) {
                roomTypeStringKey = obj.getString(ROOM_TYPE_STRING_KEY);
            }
        } catch (JSONException e) {
            // Only logged, so a JSONException leaves the fields before the failing key set and all
            // later ones null.
            e.printStackTrace();
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes. For example, if a field were written
     * between sizeX and sizeZ but not read here, sizeZ would receive that field's value and every
     * later field would also be off by one.
     */
    public EATrayBlueprintMetadata(Parcel pIn) {
        architectureValue = pIn.readString();
        numBedrooms = pIn.readString();
        numBathrooms = pIn.readString();
        numThumbnails = pIn.readString();
        priceLevel = pIn.readString();
        priceValue = pIn.readString();
        sizeX = pIn.readString();
        sizeZ = pIn.readString();
        venueType = pIn.readString();
        venueTypeStringKey = pIn.readString();
        roomTypeStringKey = pIn.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(architectureValue);
        dest.writeString(numBedrooms);
        dest.writeString(numBathrooms);
        dest.writeString(numThumbnails);
        dest.writeString(priceLevel);
        dest.writeString(priceValue);
        dest.writeString(sizeX);
        dest.writeString(sizeZ);
        dest.writeString(venueType);
        dest.writeString(venueTypeStringKey);
        dest.writeString(roomTypeStringKey);
    }

    /**
     * Android finds the CREATOR field by this exact name on Parcelable classes, so renaming it
     * breaks unparceling.
     */
    public static final Parcelable.Creator<EATrayBlueprintMetadata> CREATOR = new Parcelable.Creator<EATrayBlueprintMetadata>() {
        @Override
        public EATrayBlueprintMetadata createFromParcel(Parcel source) {
            return new EATrayBlueprintMetadata(source);
        }

        @Override
        public EATrayBlueprintMetadata[] newArray(int size) {
            // Returns an array with every slot null; the framework fills it.
            return new EATrayBlueprintMetadata[size];
        }
    };

}
