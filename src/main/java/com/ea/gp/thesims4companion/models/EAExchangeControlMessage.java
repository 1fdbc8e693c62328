/*
 * Builds and carries a JSON request for exchange operations: gallery search, favorites, sharing,
 * save-for-later lists and content reports. Keys are fully qualified protocol field names held in
 * the constants. setOpcode must be called first, because it records the opcode and nests the
 * shared messageBody object under the key that opcode uses. Later setters write into messageBody,
 * and those writes change the outgoing message in place; toString serializes the whole message.
 * Instances pass between components as Parcelables by writing the serialized string and re-parsing
 * it, then picking the body again from the stored opcode.
 */
package com.ea.gp.thesims4companion.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EAExchangeControlMessage implements Parcelable{

    private static final String TAG = "EAExchangeControlMessage";
    /**
     * Required by Parcelable; rebuilds each instance through the Parcel constructor, which
     * re-parses the single string that writeToParcel wrote.
     */
    public static final Creator<EAExchangeControlMessage> CREATOR = new Creator<EAExchangeControlMessage>() {
        @Override
        public EAExchangeControlMessage createFromParcel(Parcel source) {
            return new EAExchangeControlMessage(source);
        }
        @Override
        public EAExchangeControlMessage[] newArray(int size) {
            return new EAExchangeControlMessage[size];
        }
    };
    /**
     * Every key and value here is a full protocol name, used verbatim as a JSON key or as an enum
     * string.
     */
    public final static String FIELD_OPCODE = "EA.Sims4.Network.ExchangeControlMessage.opcode";
    private static final String COMBINED_SEARCH_MSG = "EA.Sims4.Network.ExchangeControlMessage.combinedsearchmsg";
    private static final String ITEM_WEBLIST = "EA.Sims4.Network.ExchangeControlMessage.item_weblist";
    private static final String ITEM_WEBLIST_ITEMS = "EA.Sims4.Network.ExchangeItemListWebMessage.items";
    private static final String ENVELOPE = "EA.Sims4.Network.ExchangeControlMessage.envelope";
    private static final String ENVELOPE_METADATA = "EA.Sims4.Network.ExchangeEnvelope.metadata";
    public final static String FIELD_WWCE_MSG = "EA.Sims4.Network.ExchangeControlMessage.wwcemsg";
    public static final String OP_GET_GALLERY = "EA.Sims4.Network.EOP_GET_GALLERY";
    public static final String OP_ADD_FAVORITE = "EA.Sims4.Network.EOP_ADD_FAVORITE";
    public static final String OP_REMOVE_FAVORITE = "EA.Sims4.Network.EOP_REMOVE_FAVORITE";
    public static final String OP_GET_SHARED = "EA.Sims4.Network.EOP_GET_SHARED";
    public static final String OP_REPORT_ITEM = "EA.Sims4.Network.EOP_WWCE_SEND_REQUEST";
    public static final String FIELD_SEARCH_ITEM_TYPE = "EA.Sims4.Network.ExchangeCombinedSearch.type";
    public static final String FIELD_EXCHANGE_CONTENT_TYPE = "EA.Sims4.Network.ExchangeCombinedSearch.content_type";
        public static final String CONTENT_TYPE_CURATED = "EA.Sims4.Network.EGT_MAXIS_CURATED_CONTENT";
        public static final String CONTENT_TYPE_GLOBAL = "EA.Sims4.Network.EGT_GLOBAL_CONTENT";
    public static final String FIELD_EXCHANGE_UUID = "EA.Sims4.Network.ExchangeEnvelope.uuid";
    public static final String FIELD_LAST_UUID = "EA.Sims4.Network.ExchangeCombinedSearch.uuid";
    public static final String FIELD_LAST_INDEXED_COUNTER = "EA.Sims4.Network.ExchangeCombinedSearch.counter_value";
    public static final String FIELD_ENVELOPE_OWNER = "EA.Sims4.Network.ExchangeEnvelope.owner";
    public static final String FIELD_FILTER_TYPE = "EA.Sims4.Network.ExchangeCombinedSearch.filter";
    public static final String FIELD_SEARCH = "EA.Sims4.Network.ExchangeCombinedSearch.keyword";
    public static final String FIELD_HASHTAG = "EA.Sims4.Network.ExchangeCombinedSearch.hashtag";
    public static final String FIELD_PERSONA = "EA.Sims4.Network.ExchangeCombinedSearch.persona";
    public static final String FIELD_LOCKED = "EA.Sims4.Network.ExchangeCombinedSearch.locked";
    public static final String FIELD_MAX_RESULTS = "EA.Sims4.Network.ExchangeCombinedSearch.max_results";
    public static final String FIELD_MY_LIBRARY_ITEM_TYPE = "EA.Sims4.Network.TrayMetadata.type";
    public static final String FIELD_WWCE_LOCALE = "EA.Sims4.Network.ExchangeWWCEMessage.locale";
    public static final String OP_GET_HASHTAGS = "EA.Sims4.Network.EOP_GET_TRENDING_HASHTAGS";
    public static final String OP_GET_FAVORITES = "EA.Sims4.Network.EOP_GET_FAVORITES";
    public static final String EOP_REMOVE_SHARED = "EA.Sims4.Network.EOP_REMOVE_SHARED";
    public static final String OP_GET_USER_BLOCKED_LIST = "EA.Sims4.Network.EOP_GET_USER_BLOCKED_LIST";
    public static final String OP_GET_SHARED_BY_ORIGIN_ID = "EA.Sims4.Network.EOP_GET_SHARED_BY_ORIGINID";
    public static final String OP_ADD_SAVEFORLATER = "EA.Sims4.Network.EOP_ADD_SAVEFORLATER_LIST";
    public static final String OP_REMOVE_SAVEFORLATER = "EA.Sims4.Network.EOP_REMOVE_SAVEFORLATER_LIST";
    public static final String OP_GET_SAVEFORLATER = "EA.Sims4.Network.EOP_GET_SAVEFORLATER_LIST";
    public static final String OP_GET_SAVEFORLATER_HISTORY = "EA.Sims4.Network.EOP_GET_DOWNLOADHISTORY";
    public final static String FIELD_WWCE_CONTENT_TYPE = "EA.Sims4.Network.ExchangeWWCEMessage.content_type";
    public final static String FIELD_REPORT_UUID = "EA.Sims4.Network.ExchangeWWCEMessage.content_uuid";
    public final static String FIELD_REPORT_COMMENT_ID = "EA.Sims4.Network.ExchangeWWCEMessage.comment_id";
    public final static String FIELD_REPORT_OFFENSE_FIELD = "EA.Sims4.Network.ExchangeWWCEMessage.offense_field";
    public final static String FIELD_REPORT_OFFENSE_DESC = "EA.Sims4.Network.ExchangeWWCEMessage.offense_description";
    public static final String ITEM_TYPE_HOUSEHOLD = "EA.Sims4.Network.EXCHANGE_HOUSEHOLD";
    public static final String ITEM_TYPE_ROOM = "EA.Sims4.Network.EXCHANGE_ROOM";
    public static final String ITEM_TYPE_BLUEPRINT = "EA.Sims4.Network.EXCHANGE_BLUEPRINT";
    public static final String ITEM_TYPE_ALL = "EA.Sims4.Network.EXCHANGE_ALLTYPES";
    public static final String FIELD_REMOTE_ID = "EA.Sims4.Network.ExchangeItemWithStatus.remote_id";
    public static final String FIELD_METADATA_ID = "EA.Sims4.Network.TrayMetadata.id";
    public static final String FIELD_METADATA_TYPE = "EA.Sims4.Network.TrayMetadata.type";
    public static final String FILTER_TYPE_NEWEST = "EA.Sims4.Network.EGF_RECENT_ITEMS";
    public static final String FILTER_TYPE_DOWNLOADS = "EA.Sims4.Network.EGF_TOP_DOWNLOADS";
    public static final String FILTER_TYPE_DOWNLOADS_7DAY = "EA.Sims4.Network.EGF_7DAY_DOWNLOADS";
    public static final String FILTER_TYPE_FAVORITES = "EA.Sims4.Network.EGF_TOP_FAVORITES";
    public static final String FILTER_TYPE_FAVORITES_7DAY = "EA.Sims4.Network.EGF_7DAY_FAVORITES";
    /**
     * Suffixes appended to the combined-search prefix in setAdvancedFilter to form the filter key.
     */
    public static final String ADVANCED_FILTER_LOT_SIZE = ".lot_size";
    public static final String ADVANCED_FILTER_LOT_TYPE = ".venue";
    public static final String ADVANCED_FILTER_LOT_PRICE = ".price_range";
    public static final String ADVANCED_FILTER_HOUSEHOLD_SIZE = ".sim_size";
    public static final String ADVANCED_FILTER_ROOM_TYPE = ".room_type";
    public static final String ADVANCED_FILTER_ROOM_SIZE = ".room_size";

    /**
     * Root JSON object that toString, equals and writeToParcel serialize; it holds the opcode and
     * the nested body.
     */
    protected JSONObject message;
    /**
     * The same object that setOpcode nests inside message, so puts made here appear in the
     * serialized message without re-attaching it.
     */
    protected JSONObject messageBody;
    /**
     * Index 0 is "All", which the single-selection setAdvancedFilter treats as removing the
     * filter; every other entry is sent with the EGSF prefix prepended.
     */
    private static final String[] mHouseholdSizes = {"All", "ONE_SIM",   "TWOTOTHREE_SIMS", "FOURTOSIX_SIMS", "SEVENTOEIGHT_SIMS"};
    private static final String[] mLotSizes = {"All", "SMALLLOT",   "MEDIUMLOT", "30X30LOT", "40X20LOT", "LARGELOT", "50X40LOT", "EXTRALARGELOT"};
    private static final String[] mLotPrices = {"All", "PRICERANGE_1",   "PRICERANGE_2", "PRICERANGE_3", "PRICERANGE_4", "PRICERANGE_5", "PRICERANGE_6"};
    /**
     * Numeric codes sent as they stand rather than as prefixed strings; index 0 is again the
     * no-filter slot.
     */
    static final Integer[] mLotTypes =    {0,      28614,          16869,            98817,          16873,          16874,          16875,          16876,          107453,         16870,          25847,          105157,         118135};
    private static final String[] mRoomSizes = {"All", "SMALLROOM",   "MEDIUMROOM", "LARGEROOM", "EXTRALARGEROOM"};
    static final Integer[] mRoomTypes = {0, 274,   271, 272, 270, 273, 276, 275, 864, 407};
    private static final String[] mRoomPrices = {"All", "PRICERANGE_1",   "PRICERANGE_2", "PRICERANGE_3", "PRICERANGE_4"};

    /**
     * Selects which search field setAdvancedFilter writes and which lookup table it indexes.
     */
    public enum AdvancedFilters {HouseholdSize,
                                 LotSize,
                                 LotPrice,
                                 LotType,
                                 RoomSize,
                                 RoomType,
                                 RoomPrice,
    }

    /**
     * The body stays detached until setOpcode nests it, so body setters called before setOpcode
     * are not serialized.
     */
    public EAExchangeControlMessage() {
        message = new JSONObject();
        messageBody = new JSONObject();
    }

    public EAExchangeControlMessage(EAExchangeControlMessage oldMessage) {
        try {
            // re-create message to allow further modifications
            // on the local copy
            message = new JSONObject(oldMessage.toString());
            // Takes the body from the combined-search key, the key setOpcode uses for gallery
            // requests; re-parsing the text gives the copy JSON objects separate from
            // oldMessage's.
            messageBody = message.getJSONObject(COMBINED_SEARCH_MSG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns this so setters can be chained, and it must come before the other setters because
     * setItemType, addItem and the report setters depend on how the body was nested here.
     */
    public EAExchangeControlMessage setOpcode(String opcode) {
        try {
            // The opcode is stored first because setItemType, called below for the gallery
            // defaults, reads it back.
            message.put(FIELD_OPCODE, opcode);

            if (opcode.equals(OP_GET_GALLERY)) {
                // Gallery defaults: newest items, all types, 10 results, global content and locked
                // set to 1; callers override them with later setter calls.
                message.put(COMBINED_SEARCH_MSG, messageBody);
//          set some defaults
                setFilterType(FILTER_TYPE_NEWEST);
                setItemType(ITEM_TYPE_ALL);
                setMaxResults(10);
                setContentType(CONTENT_TYPE_GLOBAL);
                messageBody.put(FIELD_LOCKED, 1);
            }
            else if (opcode.equals(OP_ADD_FAVORITE) || opcode.equals(OP_REMOVE_FAVORITE)) {
                    message.put(ENVELOPE, messageBody);
            }
            else if (opcode.equals(OP_REPORT_ITEM)) {
                // A locale such as "en_US" becomes "en_us"; longer forms carrying a script or
                // variant, such as "zh_CN_#Hans", are cut to five characters, giving "zh_cn".
                String localeStr = Locale.getDefault().toString().toLowerCase();
                if (localeStr.length() > 5)
                    localeStr = localeStr.substring(0, 5);
                message.put(FIELD_WWCE_MSG, messageBody);
                messageBody.put(FIELD_WWCE_LOCALE, localeStr);
            }
            else if (opcode.equals(OP_GET_SHARED) || opcode.equals(OP_GET_FAVORITES) || (opcode.equals(OP_GET_SHARED_BY_ORIGIN_ID))) {
                // Library queries also get an empty metadata object, so that setItemType can later
                // put the item type inside it.
                message.put(ENVELOPE, messageBody);
                messageBody.put(ENVELOPE_METADATA, new JSONObject());
            }
            else if (opcode.equals(OP_ADD_SAVEFORLATER) || opcode.equals(OP_REMOVE_SAVEFORLATER)){
                // Save-for-later requests start with an empty items array, and addItem appends to
                // it.
                message.put(ITEM_WEBLIST, messageBody);
                messageBody.put(ITEM_WEBLIST_ITEMS, new JSONArray());
            }
        } catch (JSONException e) {
            // JSON errors are only printed and this is still returned, so a failed put simply
            // leaves that field out.
            e.printStackTrace();
        }
        return this;
    }


    /**
     * Stores the report reason code and free text in the report body; OP_REPORT_ITEM must already
     * be set so this shares a body with the locale.
     */
    public EAExchangeControlMessage setOffenseReason(int reason, String description){
        try {
            messageBody.put(FIELD_REPORT_OFFENSE_FIELD, reason);
            messageBody.put(FIELD_REPORT_OFFENSE_DESC, description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EAExchangeControlMessage setReportItem(EAExchangeEnvelope envelope){
        try {
            // maps the local item type to the report content type
            int item_type = 0;
            switch (envelope.getType()) {
                case EAExchangeEnvelope.EXCHANGE_HOUSEHOLD:
                    item_type = 1;
                    break;
                case EAExchangeEnvelope.EXCHANGE_ROOM:
                    item_type = 3;
                    break;
                case EAExchangeEnvelope.EXCHANGE_BLUEPRINT:
                    item_type = 2;
                    break;
            }
            String uuid = EAUrlResolver.getGUID(envelope.getUUID(), false);
            messageBody.put(FIELD_REPORT_UUID, uuid);
            messageBody.put(FIELD_WWCE_CONTENT_TYPE, item_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EAExchangeControlMessage setReportComment(EAExchangeEnvelope envelope, String commentId) {
        try {
            // Every envelope type takes the default branch, so the type has no effect on the
            // result.
            switch (envelope.getType()) {
                default:
                    String uuid = EAUrlResolver.getGUID(envelope.getUUID(), false);
                    messageBody.put(FIELD_REPORT_UUID, uuid);
                    String guid = EAUrlResolver.getGUID(commentId, false);
                    // The comment id, after getGUID, is sent Base64-encoded from its bytes in the
                    // platform default charset and without line breaks, while the content UUID is
                    // sent as plain text.
                    messageBody.put(FIELD_REPORT_COMMENT_ID, Base64.encodeToString(guid.getBytes(), Base64.NO_WRAP));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first, so "0aff" gives {0x0a,
     * (byte)0xff}. The input must have an even length, or charAt(i+1) throws on the last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public String toHex(String arg) {
        // Reads the string's bytes as one unsigned number and prints it in lowercase hex,
        // zero-padded to at least 40 digits; longer inputs produce longer output.
        return String.format("%040x", new BigInteger(1, arg.getBytes()));
    }

    public EAExchangeControlMessage setPersona(String userPersona) {
        try {
            // The owner value is the persona with the literal marker "__(TS4PERSONA)__" prepended.
            messageBody.put(FIELD_ENVELOPE_OWNER, "__(TS4PERSONA)__" + userPersona);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getPersona() {
        // Returns the persona search term, or null when setPersonaSearchTerm has not set one.
        String result = null;

        if (messageBody.has(FIELD_PERSONA)) {
            result = messageBody.getString(FIELD_PERSONA);
        }
        return result;
    }

    public EAExchangeControlMessage setHashtagSearchTerm(String hashtag) {
        try {
            messageBody.put(FIELD_HASHTAG, hashtag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Stores the search term that getPersona reads back.
     */
    public EAExchangeControlMessage setPersonaSearchTerm(String persona){
        try {
            messageBody.put(FIELD_PERSONA, persona);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EAExchangeControlMessage setSearchTerm(String searchTerm) {
        try {
            messageBody.put(FIELD_SEARCH, searchTerm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The gallery opcode sets this to 10 by default; a call made after setOpcode replaces that
     * value.
     */
    public EAExchangeControlMessage setMaxResults(int results) {
        try {
            messageBody.put(FIELD_MAX_RESULTS, results);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Single-selection form: filterSelection indexes the table directly. For LotSize with
     * selection 2, the body gets "...ExchangeCombinedSearch.lot_size" set to
     * "EA.Sims4.Network.EGSF_MEDIUMLOT". An index past the end of the table throws.
     */
    public void setAdvancedFilter(AdvancedFilters filterName, int filterSelection){
        Object filterValue;
        String filterKey = "EA.Sims4.Network.ExchangeCombinedSearch";
        switch (filterName) {
            case HouseholdSize:
                filterKey = filterKey + ADVANCED_FILTER_HOUSEHOLD_SIZE;
                filterValue = "EA.Sims4.Network.EGSF_" + mHouseholdSizes[filterSelection];
                break;
            case LotSize:
                filterKey = filterKey + ADVANCED_FILTER_LOT_SIZE;
                filterValue = "EA.Sims4.Network.EGSF_" + mLotSizes[filterSelection];
                break;
            case LotPrice:
                filterKey = filterKey + ADVANCED_FILTER_LOT_PRICE;
                filterValue = "EA.Sims4.Network.EGSF_" + mLotPrices[filterSelection];
                break;
            case LotType:
                filterKey = filterKey + ADVANCED_FILTER_LOT_TYPE;
                filterValue = mLotTypes[filterSelection];
                break;
            case RoomSize:
                filterKey = filterKey + ADVANCED_FILTER_ROOM_SIZE;
                filterValue = "EA.Sims4.Network.EGSF_" + mRoomSizes[filterSelection];
                break;
            case RoomType:
                filterKey = filterKey + ADVANCED_FILTER_ROOM_TYPE;
                filterValue = mRoomTypes[filterSelection];
                break;
            case RoomPrice:
                filterKey = filterKey + ADVANCED_FILTER_LOT_PRICE;
                filterValue = "EA.Sims4.Network.EGSF_" + mRoomPrices[filterSelection];
                break;
            default:
                filterValue = "";
                break;
        }
        // Selection 0 means "All", so the key is removed rather than sent, which clears any
        // earlier choice for that filter.
        if (filterSelection == 0) {
            messageBody.remove(filterKey);
        } else {
            messageBody.put(filterKey, filterValue);
        }
    }

    /**
     * Multi-selection form: each entry y is looked up at index y-1. For LotSize with [2, 3], the
     * body gets the EGSF_SMALLLOT and EGSF_MEDIUMLOT values. Every entry must be at least 1, since
     * 0 would index -1.
     */
    public void setAdvancedFilter(AdvancedFilters filterName, ArrayList<Integer> filterSelection){
        Object filterValue;
        String filterKey = "EA.Sims4.Network.ExchangeCombinedSearch";
        // A list holding only 0 leaves the body untouched, so any value written by an earlier call
        // stays in place.
        if ((filterSelection.size() == 1) && (filterSelection.get(0) == 0)) {
            // don't do anything - all means ignore all - same as none
            filterValue = null;
        } else {
            switch (filterName) {
                case HouseholdSize:
                    filterKey = filterKey + ADVANCED_FILTER_HOUSEHOLD_SIZE;
                    filterValue = composeAdvancedFilterStrings(mHouseholdSizes, filterSelection);
                    break;
                case LotSize:
                    filterKey = filterKey + ADVANCED_FILTER_LOT_SIZE;
                    filterValue = composeAdvancedFilterStrings(mLotSizes, filterSelection);
                    break;
                case LotPrice:
                    filterKey = filterKey + ADVANCED_FILTER_LOT_PRICE;
                    filterValue = composeAdvancedFilterStrings(mLotPrices, filterSelection);
                    break;
                case LotType:
                    filterKey = filterKey + ADVANCED_FILTER_LOT_TYPE;
                    filterValue = composeAdvancedFilterIntegers(mLotTypes, filterSelection);
                    break;
                case RoomSize:
                    filterKey = filterKey + ADVANCED_FILTER_ROOM_SIZE;
                    filterValue = composeAdvancedFilterStrings(mRoomSizes, filterSelection);
                    break;
                case RoomType:
                    filterKey = filterKey + ADVANCED_FILTER_ROOM_TYPE;
                    filterValue = composeAdvancedFilterIntegers(mRoomTypes, filterSelection);
                    break;
                // Filters without a case here produce null, and nothing is written.
                default:
                    filterValue = null;
                    break;
            }
            if (filterValue != null) {
                // A single selection is sent as a bare value; two or more entries, or an empty
                // list, are sent as the list itself.
                if (((List)filterValue).size() == 1)
                    messageBody.put(filterKey, ((List)filterValue).get(0));
                else
                    messageBody.put(filterKey, filterValue);
            }
        }
    }

    /**
     * Returns the table entry for each selection in selection order, keeping duplicates.
     */
    private ArrayList<Integer> composeAdvancedFilterIntegers(Integer[] enumerator, ArrayList<Integer> filterSelection) {
        ArrayList<Integer> aList = new ArrayList<>();
        for (int x = 0 ; x < filterSelection.size() ; x++)  {
            Integer y = filterSelection.get(x);
            aList.add(enumerator[y-1]);
        }
        return aList;
    }

    /**
     * Same as composeAdvancedFilterIntegers, but each value gets the EGSF prefix, matching the
     * single-selection form.
     */
    private ArrayList<String> composeAdvancedFilterStrings(String[] enumerator, ArrayList<Integer> filterSelection) {
        ArrayList<String> aList = new ArrayList<>();
        for (int x = 0 ; x < filterSelection.size() ; x++)  {
            Integer y = filterSelection.get(x);
            aList.add("EA.Sims4.Network.EGSF_" + enumerator[y-1]);
        }
        return aList;
    }


    /**
     * Where the type goes depends on the opcode already stored. Gallery searches take it in the
     * search body, and library queries take it in the metadata object that setOpcode created.
     * Other opcodes ignore it, and a missing opcode ends in the caught exception.
     */
    public EAExchangeControlMessage setItemType(String type) {
        try {
            String operation = message.getString(FIELD_OPCODE);
            if (operation.equals(OP_GET_GALLERY)) {
                messageBody.put(FIELD_SEARCH_ITEM_TYPE, type);
            }
            else if (operation.equals(OP_GET_SHARED_BY_ORIGIN_ID) || operation.equals(OP_GET_FAVORITES)) {
                messageBody.getJSONObject(ENVELOPE_METADATA).put(FIELD_MY_LIBRARY_ITEM_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    /**
     * Gallery requests default to global content; the curated constant is the other value defined
     * for this field.
     */
    public EAExchangeControlMessage setContentType(String type) {
        try {
            messageBody.put(FIELD_EXCHANGE_CONTENT_TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Unlike the other setters, this one drops failures without printing them.
     */
    public EAExchangeControlMessage setFilterType(String filterType) {
        try {
            messageBody.put(FIELD_FILTER_TYPE, filterType);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * Paging cursor. Null removes the last-seen UUID so the next request starts from the first
     * page; a value resumes after that item.
     */
    public EAExchangeControlMessage setPagingUUID(String nextUUID) {
        try {
            if (nextUUID == null) {
                if (messageBody.has(FIELD_LAST_UUID))
                    messageBody.remove(FIELD_LAST_UUID);
            } else
                messageBody.put(FIELD_LAST_UUID, nextUUID);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * The counter arrives as text and is stored as an int, so "40" becomes 40. Null removes it, as
     * in setPagingUUID. Non-numeric text throws NumberFormatException, which the JSONException
     * catch does not handle.
     */
    public EAExchangeControlMessage setIndexedCounter(String indexedCounter) {
        try {
            if (indexedCounter == null) {
                if (messageBody.has(FIELD_LAST_INDEXED_COUNTER))
                    messageBody.remove(FIELD_LAST_INDEXED_COUNTER);
            } else
                messageBody.put(FIELD_LAST_INDEXED_COUNTER, Integer.parseInt(indexedCounter));
            // Logged on both paths, so a null counter shows up as a removal.
            TraceAuth.Log(TAG, "setIndexedCounter",  FIELD_LAST_INDEXED_COUNTER, " set to ", indexedCounter);
        } catch (JSONException e) {

        }
        return this;
    }


    /**
     * True once any keyword has been set, even an empty one.
     */
    public boolean isKeyboardSearch() {
        return messageBody.has(FIELD_SEARCH);
    }

    public boolean isMostPopular() {
        // True only for the 7-day downloads filter; the all-time downloads ordering does not
        // count.
        return (messageBody.has(FIELD_FILTER_TYPE) && messageBody.getString(FIELD_FILTER_TYPE).equals(FILTER_TYPE_DOWNLOADS_7DAY));
    }

    @Override
    public String toString(){
        return message.toString();
    }

    /**
     * Picks the body key from the stored opcode, mirroring setOpcode. Opcodes that setOpcode does
     * not nest, such as the hashtag or blocked-list ones, leave messageBody null.
     */
    public EAExchangeControlMessage(Parcel in) {
        String serializedMsg = in.readString();
        try {
            message = new JSONObject(serializedMsg);
            String operation = message.getString(FIELD_OPCODE);
            if (operation.equals(OP_GET_GALLERY)) {
                messageBody = message.getJSONObject(COMBINED_SEARCH_MSG);
            }
            else if (operation.equals(OP_ADD_FAVORITE) || operation.equals(OP_REMOVE_FAVORITE)) {
                messageBody = message.getJSONObject(ENVELOPE);
            }
            else if (operation.equals(OP_REPORT_ITEM)) {
                messageBody = message.getJSONObject(FIELD_WWCE_MSG);
            }
            else if (operation.equals(OP_GET_SHARED) || operation.equals(OP_GET_FAVORITES) || operation.equals(OP_GET_SHARED_BY_ORIGIN_ID)) {
                messageBody = message.getJSONObject(ENVELOPE);
            }
            else if (operation.equals(OP_ADD_SAVEFORLATER) || operation.equals(OP_REMOVE_SAVEFORLATER)) {
                messageBody = message.getJSONObject(ITEM_WEBLIST);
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
        // The whole state travels as one string, which the Parcel constructor reads back with a
        // single readString.
        dest.writeString(message.toString());
    }


    /**
     * Appends {remote_id: item UUID} to the items array. Only the save-for-later opcodes create
     * that array; with any other opcode getJSONArray fails and the exception is printed.
     */
    public EAExchangeControlMessage addItem(EAExchangeEnvelope item) {
        JSONObject itemJSON = new JSONObject();
        try {
            itemJSON.put(FIELD_REMOTE_ID, item.getUUID());
            messageBody.getJSONArray(ITEM_WEBLIST_ITEMS)
                    .put(itemJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EAExchangeControlMessage setItem(EAExchangeEnvelope item) {
        // Builds metadata with the item type in the id field and the matching EXCHANGE_ type
        // string, then replaces any metadata object that setOpcode put in the body.
        JSONObject trayMetadata = new JSONObject();
        try {
            trayMetadata.put(FIELD_METADATA_ID, item.getType());
            // Item types outside these three cases leave the metadata type unset.
            switch (item.getType()) {
                case EAExchangeEnvelope.EXCHANGE_HOUSEHOLD:
                    trayMetadata.put(FIELD_METADATA_TYPE, ITEM_TYPE_HOUSEHOLD);
                    break;
                case EAExchangeEnvelope.EXCHANGE_ROOM:
                    trayMetadata.put(FIELD_METADATA_TYPE, ITEM_TYPE_ROOM);
                    break;
                case EAExchangeEnvelope.EXCHANGE_BLUEPRINT:
                    trayMetadata.put(FIELD_METADATA_TYPE, ITEM_TYPE_BLUEPRINT);
                    break;
            }
            messageBody.put(ENVELOPE_METADATA, trayMetadata);
            messageBody.put(FIELD_EXCHANGE_UUID, item.getUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public EAExchangeControlMessage setItemForUnshare(EAExchangeEnvelope item) {
        JSONObject trayMetadata = new JSONObject();
        // A fresh body replaces the current one, so fields set earlier are not carried into the
        // envelope written here.
        messageBody = new JSONObject();
        try {
            trayMetadata.put(FIELD_METADATA_ID, item.metadata.traymetadataId);
            // meta_info is copied into a JSONArray, and the broad Exception catch also covers
            // failures while building it.
            trayMetadata.put("EA.Sims4.Network.TrayMetadata.meta_info", new JSONArray(item.metadata.meta_info));
            switch (item.getType()) {
                case EAExchangeEnvelope.EXCHANGE_HOUSEHOLD:
                    trayMetadata.put(FIELD_METADATA_TYPE, ITEM_TYPE_HOUSEHOLD);
                    break;
                case EAExchangeEnvelope.EXCHANGE_ROOM:
                    trayMetadata.put(FIELD_METADATA_TYPE, ITEM_TYPE_ROOM);
                    break;
                case EAExchangeEnvelope.EXCHANGE_BLUEPRINT:
                    trayMetadata.put(FIELD_METADATA_TYPE, ITEM_TYPE_BLUEPRINT);
                    break;
            }
            // Nesting before the puts works because message holds a reference to the same object
            // the next lines fill.
            message.put(ENVELOPE, messageBody);
            messageBody.put(ENVELOPE_METADATA, trayMetadata);
            messageBody.put(FIELD_EXCHANGE_UUID, item.getUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public boolean equals(Object object) {
        boolean match = false;
        if (this.toString().equals(object.toString())) match = true;
        return match;
    }
}
