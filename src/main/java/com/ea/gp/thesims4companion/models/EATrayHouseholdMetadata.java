/*
 * Holds household tray metadata: a family size string and a list of EATraySimMetadata parsed from
 * the sim_data array. It can be built from JSON or restored from a Parcel. The Parcel path writes
 * the family size and then the sims as one array, and reads them back in that order.
 */
package com.ea.gp.thesims4companion.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EATrayHouseholdMetadata implements Parcelable {

    private static final String FAMILY_SIZE = "EA.Sims4.Network.TrayHouseholdMetadata.family_size";
    private static final String SIM_DATA = "EA.Sims4.Network.TrayHouseholdMetadata.sim_data";

    public String familySize;
    public ArrayList<EATraySimMetadata> simData;

    public EATrayHouseholdMetadata(JSONObject obj) {
        try {
            if (obj.has(FAMILY_SIZE)) {
                familySize = obj.getString(FAMILY_SIZE);
            }
            // The list is created before the key check, so a missing sim_data key gives an empty
            // list rather than null.
            simData = new ArrayList<EATraySimMetadata>();
            if (obj.has(SIM_DATA)) {
                JSONArray jSims = obj.getJSONArray(SIM_DATA);
                int length = jSims.length();
                for (int i = 0; i < length; i++) {
                    simData.add(new EATraySimMetadata(jSims.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // A JSON error discards any sims already parsed instead of keeping a partial list.
            simData = null;
            e.printStackTrace();
        }
    }

    public EATrayHouseholdMetadata(Parcel pIn) {
        familySize = pIn.readString();
        // Passing EATraySimMetadata's class loader lets readArray resolve the element class when
        // it rebuilds each entry. Each element is then cast back to EATraySimMetadata.
        Object[] pInfo = pIn.readArray(EATraySimMetadata.class.getClassLoader());
        simData = new ArrayList<EATraySimMetadata>();
        for (Object p : pInfo) {
            simData.add((EATraySimMetadata) p);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(familySize);
        // Converts the list to a typed array for writeArray. Element order is kept, so the Parcel
        // constructor restores the sims in their original order.
        dest.writeArray(simData.toArray(new EATraySimMetadata[simData.size()]));
    }

    public static final Parcelable.Creator<EATrayHouseholdMetadata> CREATOR = new Parcelable.Creator<EATrayHouseholdMetadata>() {
        @Override
        public EATrayHouseholdMetadata createFromParcel(Parcel source) {
            return new EATrayHouseholdMetadata(source);
        }

        @Override
        public EATrayHouseholdMetadata[] newArray(int size) {
            return new EATrayHouseholdMetadata[size];
        }
    };

}
