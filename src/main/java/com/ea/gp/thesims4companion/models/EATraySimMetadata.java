/*
 * Holds one tray Sim's data (names, age, gender, aspiration, traits and an optional avatar bitmap)
 * read from a JSON object keyed by the long dotted strings below, and passes it between Android
 * components as a Parcelable. Each class has a JSON constructor that catches JSONException, prints
 * it and keeps whatever was read before the failure. Each class also has a Parcel constructor that
 * must read fields in exactly the order its writeToParcel writes them. The Sim owns a persistable
 * trait tracker, an aspiration info and a list of web trait trackers. Aspiration info and trait
 * trackers in turn hold resource keys, and each nested object is parcelled through its own
 * CREATOR. The JSON constructor never sets the avatar; it is attached later with setAvatarBitmap
 * and parcelled only behind a one-byte flag.
 */
package com.ea.gp.thesims4companion.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EATraySimMetadata implements Parcelable {

    /**
     * Written to and read from a parcel only when hasAvatar is true, so a bitmap assigned straight
     * to this field without setAvatarBitmap is not carried through a parcel.
     */
    public Bitmap avatar;
    public String age;
    public String aspirationId;
    public String firstName;
    public String lastName;
    public String gender;
    public String id;
    public EAPersistableTraitTracker persistableTraitTracker;
    public EAWebAspirationInfo aspirationInfo;
    /**
     * The JSON constructor fills this with at most three entries and leaves it null when the JSON
     * lacks the web trait tracker key; after a parcel round trip it is never null, because a null
     * list is written as an empty array.
     */
    public ArrayList<EAWebTraitTracker> webTraitTracker;
    /**
     * Decides whether writeToParcel emits the avatar; set by setAvatarBitmap or restored from the
     * flag byte when unparcelling.
     */
    private boolean hasAvatar = false;

    // Web keys
    private static final String ID = "EA.Sims4.Network.TraySimMetadata.id";
    private static final String AGE = "EA.Sims4.Network.TraySimMetadata.age";
    private static final String ASPIRATION_ID = "EA.Sims4.Network.TraySimMetadata.aspirationId";
    private static final String FIRST_NAME = "EA.Sims4.Network.TraySimMetadata.first_name";
    private static final String LAST_NAME = "EA.Sims4.Network.TraySimMetadata.last_name";
    private static final String GENDER = "EA.Sims4.Network.TraySimMetadata.gender";
    private static final String TRAIT_TRACKER = "EA.Sims4.Network.TraySimMetadata.trait_tracker";
    private static final String ASPIRATION_INFO = "EA.Sims4.Network.TraySimMetadata.web_aspiration_info";
    private static final String WEB_TRAIT_TRACKER = "EA.Sims4.Network.TraySimMetadata.web_trait_tracker";

    /**
     * Reads six strings, the two nested parcelables, the trait array, then the avatar flag byte
     * and optional bitmap, in the same order writeToParcel writes them; adding or moving a field
     * here without the same change there shifts every later read.
     */
    public EATraySimMetadata(Parcel in) {
        age = in.readString();
        aspirationId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        id = in.readString();
        persistableTraitTracker = in.readParcelable(EAPersistableTraitTracker.class.getClassLoader());
        aspirationInfo = in.readParcelable(EAWebAspirationInfo.class.getClassLoader());
        // The array arrives as Object[] and each element is cast back; the empty array written for
        // a null list yields an empty list here rather than null.
        Object[] pInfo = in.readArray(EAWebTraitTracker.class.getClassLoader());
        webTraitTracker = new ArrayList<EAWebTraitTracker>();
        for (Object p : pInfo) {
            webTraitTracker.add((EAWebTraitTracker)p);
        }
        // Any nonzero byte means a bitmap follows; on zero nothing more is read and avatar stays
        // null.
        hasAvatar = (in.readByte() != 0);
        if (hasAvatar) {
            avatar = in.readParcelable(Bitmap.class.getClassLoader());
        }
    }

    /**
     * Android finds this static field by name to rebuild instances, including when this object is
     * nested in another parcel and read with readParcelable.
     */
    public static final Creator<EATraySimMetadata> CREATOR = new Creator<EATraySimMetadata>() {
        @Override
        public EATraySimMetadata createFromParcel(Parcel in) {
            return new EATraySimMetadata(in);
        }

        @Override
        public EATraySimMetadata[] newArray(int size) {
            return new EATraySimMetadata[size];
        }
    };

    /**
     * Unlike the nested types, the six strings and the trait tracker are read without a has check
     * first. If any call throws JSONException, parsing stops: fields assigned before it keep their
     * values and later ones stay null, so a failure on the trait tracker leaves aspirationInfo and
     * webTraitTracker null.
     */
    public EATraySimMetadata(JSONObject json) {

        try {

            id = json.getString(ID);

            age = json.getString(AGE);
            aspirationId = json.getString(ASPIRATION_ID);
            gender = json.getString(GENDER);
            firstName = json.getString(FIRST_NAME);
            lastName = json.getString(LAST_NAME);
            persistableTraitTracker = new EAPersistableTraitTracker(json.getJSONObject(TRAIT_TRACKER));

            if (json.has(ASPIRATION_INFO))
                aspirationInfo = new EAWebAspirationInfo(json.getJSONObject(ASPIRATION_INFO));

            if (json.has(WEB_TRAIT_TRACKER)) {
                JSONArray jWebTraits = json.getJSONArray(WEB_TRAIT_TRACKER);
                webTraitTracker = new ArrayList<EAWebTraitTracker>();
                // Caps the list at three: an array of five entries keeps entries 0, 1 and 2, and
                // an array of two keeps both.
                int count = Math.min(jWebTraits.length(), 3);
                for (int i = 0; i < count; i++) {
                    webTraitTracker.add(new EAWebTraitTracker(jWebTraits.getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            // Only logs the error; the constructor still returns normally with the unread fields
            // left null.
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(age);
        dest.writeString(aspirationId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(id);
        // writeParcelable records the class name, so a null tracker or aspiration info is written
        // as null and read back as null by readParcelable.
        dest.writeParcelable(persistableTraitTracker, flags);
        dest.writeParcelable(aspirationInfo, flags);
        // A null list is written as an empty array so the reader's loop always has an array to
        // iterate.
        if (webTraitTracker != null) {
            dest.writeArray(webTraitTracker.toArray(new EAWebTraitTracker[webTraitTracker.size()]));
        } else {
            dest.writeArray(new EATraySimMetadata[0]);
        }
        // The flag byte must sit at this exact position, before the bitmap, because the reader
        // checks it to decide whether to read a bitmap at all.
        dest.writeByte((byte)(hasAvatar ? 1 : 0));
        if (hasAvatar)
        {
            dest.writeParcelable(avatar, flags);
        }
    }

    /**
     * The only setter of hasAvatar outside the parcel constructor; the flag stays true even when
     * bm is null, in which case a null bitmap is written and read back as null.
     */
    public void setAvatarBitmap(Bitmap bm) {
        avatar = bm;
        hasAvatar = true;
    }

    /**
     * Keeps the Sim's trait ids as strings, parcelled as one array.
     */
    public static class EAPersistableTraitTracker implements Parcelable {

        private static final String TRAIT_IDS = "EA.Sims4.Persistence.PersistableTraitTracker.trait_ids";
        public ArrayList<String> traitIds;

        /**
         * Mirrors writeToParcel, which writes a single array; each element is cast back to String.
         */
        public EAPersistableTraitTracker(Parcel in) {
            Object[] pInfo = in.readArray(Integer.class.getClassLoader());
            traitIds = new ArrayList<String>();
            for (Object p : pInfo) {
                traitIds.add((String)p);
            }
        }

        public static final Creator<EAPersistableTraitTracker> CREATOR = new Creator<EAPersistableTraitTracker>() {
            @Override
            public EAPersistableTraitTracker createFromParcel(Parcel in) {
                return new EAPersistableTraitTracker(in);
            }

            @Override
            public EAPersistableTraitTracker[] newArray(int size) {
                return new EAPersistableTraitTracker[size];
            }
        };

        /**
         * The list is created before anything is read, so a missing trait_ids key or a
         * JSONException partway through still leaves traitIds non-null, holding the ids read so
         * far.
         */
        public EAPersistableTraitTracker(JSONObject json) {
            try {
                traitIds = new ArrayList<String>();

                if (json.has(TRAIT_IDS)) {
                    JSONArray jTraits = json.getJSONArray(TRAIT_IDS);

                    int count = jTraits.length();
                    for (int i = 0; i < count; i++) {
                        traitIds.add(jTraits.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Relies on traitIds being non-null, which both constructors ensure by creating the
            // list first.
            dest.writeArray(traitIds.toArray(new String[traitIds.size()]));
        }
    }

    /**
     * Aspiration text and icons; every field is optional in the JSON and stays null when its key
     * is absent.
     */
    public static class EAWebAspirationInfo implements Parcelable {

        public static final String DESCRIPTION_HASH = "EA.Sims4.Network.WebAspirationInfo.description_hash";
        public static final String DESCRIPTION_STRING = "EA.Sims4.Network.WebAspirationInfo.description_string";
        public static final String DISPLAY_HASH = "EA.Sims4.Network.WebAspirationInfo.display_hash";
        public static final String DISPLAY_STRING = "EA.Sims4.Network.WebAspirationInfo.display_string";
        public static final String ICON = "EA.Sims4.Network.WebAspirationInfo.icon";
        public static final String ICON_HIGH_RES = "EA.Sims4.Network.WebAspirationInfo.icon_high_res";
        public static final String PRIMARY_TRAIT = "EA.Sims4.Network.WebAspirationInfo.primary_trait";

        public String descriptionHash;
        public String descriptionString;
        public String displayHash;
        public String displayString;
        public EAResourceKey icon;
        public EAResourceKey iconHighRes;
        public EAWebTraitTracker primaryTrait;

        /**
         * Each key is checked with has before reading; a JSONException stops at that key, and the
         * fields after it stay null.
         */
        public EAWebAspirationInfo(JSONObject json) {
            try {

                if (json.has(DESCRIPTION_HASH))
                    descriptionHash = json.getString(DESCRIPTION_HASH);

                if (json.has(DESCRIPTION_STRING))
                    descriptionString = json.getString(DESCRIPTION_STRING);

                if (json.has(DISPLAY_HASH))
                    displayHash = json.getString(DISPLAY_HASH);

                if (json.has(DISPLAY_STRING))
                    displayString = json.getString(DISPLAY_STRING);

                if (json.has(ICON))
                    icon = new EAResourceKey(json.getJSONObject(ICON));

                if (json.has(ICON_HIGH_RES))
                    iconHighRes = new EAResourceKey(json.getJSONObject(ICON_HIGH_RES));

                if (json.has(PRIMARY_TRAIT))
                    primaryTrait = new EAWebTraitTracker(json.getJSONObject(PRIMARY_TRAIT));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Four strings, then icon, high-resolution icon and primary trait, matching writeToParcel;
         * any of the three objects may come back null.
         */
        public EAWebAspirationInfo(Parcel in) {
            descriptionHash = in.readString();
            descriptionString = in.readString();
            displayHash = in.readString();
            displayString = in.readString();
            icon = in.readParcelable(EAResourceKey.class.getClassLoader());
            iconHighRes = in.readParcelable(EAResourceKey.class.getClassLoader());
            primaryTrait = in.readParcelable(EAWebTraitTracker.class.getClassLoader());
        }

        public static final Creator<EAWebAspirationInfo> CREATOR = new Creator<EAWebAspirationInfo>() {
            @Override
            public EAWebAspirationInfo createFromParcel(Parcel in) {
                return new EAWebAspirationInfo(in);
            }

            @Override
            public EAWebAspirationInfo[] newArray(int size) {
                return new EAWebAspirationInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(descriptionHash);
            dest.writeString(descriptionString);
            dest.writeString(displayHash);
            dest.writeString(displayString);
            dest.writeParcelable(icon, flags);
            dest.writeParcelable(iconHighRes, flags);
            dest.writeParcelable(primaryTrait, flags);
        }
    }

    /**
     * Describes one trait; used both for entries of the Sim's web trait list and for an
     * aspiration's primary trait.
     */
    public static class EAWebTraitTracker implements Parcelable {

        public static final String CAS_SELECTED_ICON_KEY = "EA.Sims4.Network.WebTraitTracker.cas_selected_icon_key";
        public static final String DESCRIPTION_HASH = "EA.Sims4.Network.WebTraitTracker.description_hash";
        public static final String DESCRIPTION_ORIGIN_HASH = "EA.Sims4.Network.WebTraitTracker.description_origin_hash";
        public static final String DESCRIPTION_ORIGIN_STRING = "EA.Sims4.Network.WebTraitTracker.description_origin_string";
        public static final String DESCRIPTION_STRING = "EA.Sims4.Network.WebTraitTracker.description_string";
        public static final String ICON_KEY = "EA.Sims4.Network.WebTraitTracker.icon_key";
        public static final String NAME_HASH = "EA.Sims4.Network.WebTraitTracker.name_hash";
        public static final String NAME_STRING = "EA.Sims4.Network.WebTraitTracker.name_string";
        public static final String TRAIT_TYPE = "EA.Sims4.Network.WebTraitTracker.trait_type";

        public EAResourceKey casSelectedIconKey;
        public String descriptionHash;
        public String descriptionOriginHash;
        public String descriptionOriginString;
        public String descriptionString;
        public EAResourceKey iconKey;
        public String nameHash;
        public String nameString;
        public String traitType;

        /**
         * Reads the nine keys in declaration order, each only when present, and turns the two icon
         * entries into EAResourceKey objects.
         */
        public EAWebTraitTracker(JSONObject json) {
            try {

                if (json.has(CAS_SELECTED_ICON_KEY))
                    casSelectedIconKey = new EAResourceKey(json.getJSONObject(CAS_SELECTED_ICON_KEY));

                if (json.has(DESCRIPTION_HASH))
                    descriptionHash = json.getString(DESCRIPTION_HASH);

                if (json.has(DESCRIPTION_ORIGIN_HASH))
                    descriptionOriginHash = json.getString(DESCRIPTION_ORIGIN_HASH);

                if (json.has(DESCRIPTION_ORIGIN_STRING))
                    descriptionOriginString = json.getString(DESCRIPTION_ORIGIN_STRING);

                if (json.has(DESCRIPTION_STRING))
                    descriptionString = json.getString(DESCRIPTION_STRING);

                if (json.has(ICON_KEY))
                    iconKey = new EAResourceKey(json.getJSONObject(ICON_KEY));

                if (json.has(NAME_HASH))
                    nameHash = json.getString(NAME_HASH);

                if (json.has(NAME_STRING))
                    nameString = json.getString(NAME_STRING);

                if (json.has(TRAIT_TYPE))
                    traitType = json.getString(TRAIT_TYPE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Resource keys and strings are interleaved exactly as writeToParcel writes them: a key,
         * four strings, a key, then three strings.
         */
        public EAWebTraitTracker(Parcel in) {
            casSelectedIconKey = in.readParcelable(EAResourceKey.class.getClassLoader());
            descriptionHash = in.readString();
            descriptionOriginHash = in.readString();
            descriptionOriginString = in.readString();
            descriptionString = in.readString();
            iconKey = in.readParcelable(EAResourceKey.class.getClassLoader());
            nameHash = in.readString();
            nameString = in.readString();
            traitType = in.readString();
        }

        public static final Creator<EAWebTraitTracker> CREATOR = new Creator<EAWebTraitTracker>() {
            @Override
            public EAWebTraitTracker createFromParcel(Parcel in) {
                return new EAWebTraitTracker(in);
            }

            @Override
            public EAWebTraitTracker[] newArray(int size) {
                return new EAWebTraitTracker[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(casSelectedIconKey, flags);
            dest.writeString(descriptionHash);
            dest.writeString(descriptionOriginHash);
            dest.writeString(descriptionOriginString);
            dest.writeString(descriptionString);
            dest.writeParcelable(iconKey, flags);
            dest.writeString(nameHash);
            dest.writeString(nameString);
            dest.writeString(traitType);
        }
    }

    /**
     * A group, instance and type triple kept as strings, built from JSON or from a parcel.
     */
    public static class EAResourceKey implements Parcelable {

        public static final String GROUP = "EA.Sims4.Network.ResourceKey.group";
        public static final String INSTANCE = "EA.Sims4.Network.ResourceKey.instance";
        public static final String TYPE = "EA.Sims4.Network.ResourceKey.type";

        public String group;
        public String instance = null;
        public String type;

        public EAResourceKey(JSONObject json) {
            try {

                if (json.has(GROUP))
                    group = json.getString(GROUP);

                if (json.has(INSTANCE))
                    instance = json.getString(INSTANCE);

                if (json.has(TYPE))
                    type = json.getString(TYPE);

            } catch (JSONException e) {
                e.printStackTrace();
                // Clears instance even if it was already read, so a key whose parse failed partway
                // reports a null instance while group may still be set.
                instance = null;
            }
        }

        /**
         * Reads the three strings in the order writeToParcel writes them: group, instance, type.
         */
        public EAResourceKey(Parcel in) {
            group = in.readString();
            instance = in.readString();
            type = in.readString();
        }

        public static final Creator<EAResourceKey> CREATOR = new Creator<EAResourceKey>() {
            @Override
            public EAResourceKey createFromParcel(Parcel in) {
                return new EAResourceKey(in);
            }

            @Override
            public EAResourceKey[] newArray(int size) {
                return new EAResourceKey[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group);
            dest.writeString(instance);
            dest.writeString(type);
        }
    }
}
