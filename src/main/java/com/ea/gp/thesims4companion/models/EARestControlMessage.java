/*
 * Parses a REST control response into typed fields, and offers static checks that read a raw
 * response without building any objects. The outer constructor reads the access token, error
 * message and ref as strings. It hands the exchange and social sub-objects to
 * EAExchangeControlMessage and EASocialControlMessage, which parse their own keys in turn. Every
 * key is optional: a field is filled only when its key is present, so a missing section leaves it
 * null. isOK and isInvalidOp look at exchange.result, while the two comment checks look at the
 * error code of the social generic response.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EARestControlMessage {
    // -- EARestControlMessage
    public static final String ACCESS_TOKEN = "EA.Sims4.Network.RestControlMessage.access_token";
    public static final String ERROR_MESSAGE = "EA.Sims4.Network.RestControlMessage.error_message";
    public static final String EXCHANGE = "EA.Sims4.Network.RestControlMessage.exchange";
    public static final String SOCIAL = "EA.Sims4.Network.RestControlMessage.social";
    public static final String REF = "EA.Sims4.Network.RestControlMessage.ref";

    //Rest Constants
    public static final String ERROR_NEED_AUTH = "EA.Sims4.Network.REST_API_ERROR_NEED_AUTH";
    public static final String ERROR_SUCCESS = "EA.Sims4.Network.REST_API_ERROR_SUCCESS";

    /**
     * Stays null unless the response carries the access token key.
     */
    public String accessToken = null;
    public String errorMessage;

    public EAExchangeControlMessage exchange;
    public EASocialControlMessage social;
    public String ref;

    /**
     * A null argument leaves every field null. Fields are read in the order token, error,
     * exchange, social, ref, so a JSONException part way through stops the rest. For example, a
     * failure while building exchange keeps accessToken and errorMessage but leaves social and ref
     * null. The exception is printed, not rethrown.
     */
    public EARestControlMessage(JSONObject json) {
        if (json != null) {
            try {
                if (json.has(ACCESS_TOKEN)) {
                    accessToken = json.getString(ACCESS_TOKEN);
                }
                if (json.has(ERROR_MESSAGE)) {
                    errorMessage = json.getString(ERROR_MESSAGE);
                }
                if (json.has(EXCHANGE)) {
                    exchange = new EAExchangeControlMessage(json.getJSONObject(EXCHANGE));
                }
                if (json.has(SOCIAL)) {
                    social = new EASocialControlMessage(json.getJSONObject(SOCIAL));
                }
                if (json.has(REF)) {
                    ref = json.getString(REF);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // -- EAExchangeControlMessage
    public static class EAExchangeControlMessage  {
        /**
         * RESULT and RESULT_OK are private, but the outer class reads them in isOK and
         * isInvalidOp, which nesting allows.
         */
        private static final String RESULT = "EA.Sims4.Network.ExchangeControlMessage.result";
        private static final String RESULT_OK = "EA.Sims4.Network.EXCHANGE_OP_RESULT_SUCCESS";
        private static final String OPCODE = "EA.Sims4.Network.ExchangeControlMessage.opcode";
        private static final String GET_LIST_MSG = "EA.Sims4.Network.ExchangeControlMessage.getlistmsg";
        private static final String HASHTAG_TRENDS = "EA.Sims4.Network.ExchangeControlMessage.hashtagtrends";
        private static final String ITEM_WEBLIST = "EA.Sims4.Network.ExchangeControlMessage.item_weblist";
        private static final String PLAYER_STATS = "EA.Sims4.Network.ExchangeControlMessage.fetchplayerstats";


        public String result;
        public EAExchangeListResults getListMsg;
        public EAExchangeHashtagTrendsMessage hashtagTrends;
        public EAExchangeItemListWebMessage itemWebList;
        public EAExchangePlayerStatsMessage playerStats;
        public String opCode;



        /**
         * Unlike the outer constructor, this one needs a non-null json because has is called on it
         * directly. On a JSONException, result is cleared even if it was already read. So a later
         * failure, say while parsing playerStats, makes the message look as if it has no result,
         * while opCode and the sections parsed earlier stay set.
         */
        public EAExchangeControlMessage(JSONObject json) {
            try {
                if (json.has(OPCODE)) {
                    opCode = json.getString(OPCODE);
                }
                if (json.has(RESULT)) {
                    result = json.getString(RESULT);
                }
                if (json.has(GET_LIST_MSG)) {
                    getListMsg = new EAExchangeListResults(json.getJSONObject(GET_LIST_MSG));
                }
                if (json.has(HASHTAG_TRENDS)) {
                    hashtagTrends = new EAExchangeHashtagTrendsMessage(json.getJSONObject(HASHTAG_TRENDS));
                }
                if (json.has(ITEM_WEBLIST)) {
                    itemWebList = new EAExchangeItemListWebMessage(json.getJSONObject(ITEM_WEBLIST));
                }
                if (json.has(PLAYER_STATS)) {
                    playerStats = new EAExchangePlayerStatsMessage(json.getJSONObject(PLAYER_STATS));
                }

            } catch (JSONException e) {
                this.result = null;
            }
        }

    }

    //MESSAGES
    // -- EAExchangeItemListWebMessage
    public static class EAExchangeItemListWebMessage  {
        private static final String ITEM_WEBLIST_ITEMS = "EA.Sims4.Network.ExchangeItemListWebMessage.items";

        public ArrayList<EAExchangeItemWithStatus> items;

        /**
         * Always yields a list, empty when the items key is missing or its array has no entries,
         * so callers can iterate without a null check. Each array element becomes one
         * EAExchangeItemWithStatus, in array order. A JSONException raised here is caught by the
         * EAExchangeControlMessage constructor that builds this object, which then clears its
         * result.
         */
        public EAExchangeItemListWebMessage(JSONObject json) {
            items = new ArrayList<EAExchangeItemWithStatus>();
            if (json.has(ITEM_WEBLIST_ITEMS)) {
                JSONArray jItems = json.getJSONArray(ITEM_WEBLIST_ITEMS);
                int length = jItems.length();
                for(int i = 0; i < length; ++i) {
                    items.add(new EAExchangeItemWithStatus(jItems.getJSONObject(i)));
                }

            }
        }

    }

    /**
     * Raw key and value strings for the static checks; the social ones repeat keys that
     * EASocialControlMessage keeps private.
     */
    public static final String INVALID_OP = "EA.Sims4.Network.EXCHANGE_OP_RESULT_INVALID_OP";
    public static final String RESULT_WWCE_SUCCESS = "EA.Sims4.Network.WWCE_OP_RESULT_SUCCESS";
    public static final String WWCE_OP_RESULT = "EA.Sims4.Network.ExchangeWWCEResponse.op_result";
    public static final String WWCE_RESPONSE = "EA.Sims4.Network.ExchangeControlMessage.wwceresponse";
    public static final String SOCIAL_GENERIC_RESPONSE = "EA.Sims4.Network.SocialControlMessage.genericresponse";
    public static final String SOCIAL_GENERIC_RESPONSE_ERROR = "EA.Sims4.Network.SocialGenericResponse.error";

    /**
     * Looks only at exchange.result. A missing exchange section or result gives false rather than
     * an exception. The argument must be non-null.
     */
    public static boolean isOK(JSONObject responseToCheck){
        // Example: an exchange object whose result is EXCHANGE_OP_RESULT_SUCCESS returns true,
        // while a result of INVALID_OP, or no result key at all, returns false.
        if(responseToCheck.has(EXCHANGE) && responseToCheck.getJSONObject(EXCHANGE).has(EAExchangeControlMessage.RESULT)){
            return responseToCheck.getJSONObject(EXCHANGE).getString(EAExchangeControlMessage.RESULT).equals(EAExchangeControlMessage.RESULT_OK);
        }
        return false;
    }
    /**
     * Same walk as isOK, but compares the result with INVALID_OP, so for any one response at most
     * one of isOK and isInvalidOp is true.
     */
    public static boolean isInvalidOp(JSONObject responseToCheck){
        if(responseToCheck.has(EXCHANGE) && responseToCheck.getJSONObject(EXCHANGE).has(EAExchangeControlMessage.RESULT)){
            return responseToCheck.getJSONObject(EXCHANGE).getString(EAExchangeControlMessage.RESULT).equals(EARestControlMessage.INVALID_OP);
        }
        return false;
    }
    /**
     * Walks social, then genericresponse, then error. A missing level at any point gives false.
     * The error is compared as the string "2".
     */
    public static boolean isInvalidOpComment(JSONObject responseToCheck){
        return responseToCheck.has(SOCIAL) &&
                responseToCheck.getJSONObject(SOCIAL).has(EARestControlMessage.SOCIAL_GENERIC_RESPONSE) &&
                responseToCheck.getJSONObject(SOCIAL).getJSONObject(EARestControlMessage.SOCIAL_GENERIC_RESPONSE)
                        .has(EARestControlMessage.SOCIAL_GENERIC_RESPONSE_ERROR) &&
                responseToCheck.getJSONObject(SOCIAL).getJSONObject(EARestControlMessage.SOCIAL_GENERIC_RESPONSE)
                        .getString(EARestControlMessage.SOCIAL_GENERIC_RESPONSE_ERROR).equals("2");
    }
    /**
     * Same walk as isInvalidOpComment, but matches error "6" instead of "2", so the two never both
     * return true for one response. The argument must be non-null.
     */
    public static boolean isInvalidOpCommentBlocked(JSONObject responseToCheck){
        return responseToCheck.has(SOCIAL) &&
                responseToCheck.getJSONObject(SOCIAL).has(EARestControlMessage.SOCIAL_GENERIC_RESPONSE) &&
                responseToCheck.getJSONObject(SOCIAL).getJSONObject(EARestControlMessage.SOCIAL_GENERIC_RESPONSE)
                        .has(EARestControlMessage.SOCIAL_GENERIC_RESPONSE_ERROR) &&
                responseToCheck.getJSONObject(SOCIAL).getJSONObject(EARestControlMessage.SOCIAL_GENERIC_RESPONSE)
                        .getString(EARestControlMessage.SOCIAL_GENERIC_RESPONSE_ERROR).equals("6");
    }


}
