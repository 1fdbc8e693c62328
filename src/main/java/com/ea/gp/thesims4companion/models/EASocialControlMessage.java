/*
 * Serves two roles for the social part of a REST control message: parsing a social response, and
 * building a social request as JSON. The JSON constructor reads the opcode, transaction id, result
 * and several optional sections into fields and inner classes, each only when its key is present.
 * The request side starts from the no-argument constructor, adds keys to the main object through
 * chained setters, and toString serializes main. The comment and delete setters write into nested
 * objects that setOpCode creates, so setOpCode with the matching opcode must be called first.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EASocialControlMessage {
    /**
     * Opcodes that setOpCode recognises; any other value is stored in main without creating a
     * nested section.
     */
    public static final String OP_POST_COMMENT = "EA.Sims4.Network.SOP_POST_SOCIAL_WALL";
    public static final String OP_GET_ACTIVITY = "EA.Sims4.Network.SOP_GET_FEED";
    public static final String OP_DELETE_COMMENT = "EA.Sims4.Network.SOP_DELETE_SOCIAL_WALL_COMMENT";
    private static final String OPCODE = "EA.Sims4.Network.SocialControlMessage.opcode";
    /**
     * Same key string as EARestControlMessage.ERROR_MESSAGE, looked up here inside the social
     * object.
     */
    private static final String RESULT = "EA.Sims4.Network.RestControlMessage.error_message";
    private static final String POST_WALL_COMMENT_MSG = "EA.Sims4.Network.SocialControlMessage.postwallcommentmsg";
    private static final String SOCIAL_REQUEST_FEED_WALL_MESSAGE = "EA.Sims4.Network.SocialControlMessage.socialrequestfeedwallmessage";
    private static final String GET_LIST_MSG = "EA.Sims4.Network.SocialControlMessage.getwallcommentsmsg";
    private static final String PLAYER_INFO = "EA.Sims4.Network.SocialControlMessage.playerinfo";
    private static final String FEED_SUBSCRIPTION = "EA.Sims4.Network.SocialControlMessage.feedsubmsg";
    private static final String DELETE_WALL_COMMENT_MSG = "EA.Sims4.Network.SocialControlMessage.deletewallcommentmsg";
    private static final String FEED_ITEMS_SIZE = "EA.Sims4.Network.SocialRequestFeedWallMessage.num_items";
    private static final String FEED_ITEMS_PAGINATION = "EA.Sims4.Network.SocialRequestFeedWallMessage.ending_uuid";
    private static final String MESSAGE_TEXT = "EA.Sims4.Network.SocialWallCommentMessage.message";
    private static final String TRANSACTION_ID = "EA.Sims4.Network.SocialControlMessage.transactionId";
    private static final String GALLERY_ID = "EA.Sims4.Network.SocialPostWallCommentMessage.gallery_id";
    private static final String MESSAGE_OBJECT = "EA.Sims4.Network.SocialPostWallCommentMessage.message";
    public static final String DELETE_WALL_COMMENT_UUID = "EA.Sims4.Network.SocialDeleteWallCommentMessage.uuid";
    private static final String DELETE_COMMENT_GALLERY_ID = "EA.Sims4.Network.SocialDeleteWallCommentMessage.gallery_id";
    private static final String GENERIC_RESPONSE = "EA.Sims4.Network.SocialControlMessage.genericresponse";

    public String opCode = null;
    public String transactionId = null;

    public String galleryId = null;
    public String messageText = null;
    public SocialRequestFeedWallMessage socialRequestFeedWallMessage = null;
    /**
     * Built by setOpCode for a post request, or taken as the raw response object by the JSON
     * constructor.
     */
    protected JSONObject postWallCommentMsg;
    /**
     * Inner message object of a post request; it exists only after setOpCode with OP_POST_COMMENT.
     */
    protected JSONObject postWallCommentMsgMessage;
    protected JSONObject deleteWallCommentMsg;
    /**
     * Request body that toString serializes. The parsing constructor never writes to it, so
     * toString on a parsed instance reflects none of the parsed fields.
     */
    protected JSONObject main = new JSONObject();
    public String result;
    public EASocialGetWallCommentsMessage getWallCommentsMsg;
    public SocialRequestPlayerInfoMessage playerInfo;
    public SocialRequestSubscriptorsMessage subscriptors;
    public SocialGenericResponse response;

    /**
     * The inner classes are non-static, so each needs an enclosing instance; the JSON constructor
     * creates them. This one reads one subscription: persona and nucleus id sit in a nested object
     * under the subscription id key, and either stays null when its key is absent.
     */
    public class SocialRequestFeedSubMessage {
        private static final String MESSAGES = "EA.Sims4.Network.SocialFeedSubMessage.SubscriptionObject.id";
        private static final String PERSONA = "EA.Sims4.Network.SocialId.persona";
        private static final String NUCLEUS = "EA.Sims4.Network.SocialId.nucleusId";


        public String persona;
        public String playerId;

        public SocialRequestFeedSubMessage(JSONObject json) {
            if (json.has(MESSAGES)) {
                JSONObject data = json.getJSONObject(MESSAGES);
                if(data.has(PERSONA)){
                    this.persona = data.getString(PERSONA);
                }
                if(data.has(NUCLEUS)){
                    this.playerId = data.getString(NUCLEUS);
                }
            }
        }
    }
    public class SocialRequestSubscriptorsMessage {
        private static final String MESSAGES = "EA.Sims4.Network.SocialFeedSubMessage.subscriptions";

        public ArrayList<SocialRequestFeedSubMessage> feeds;

        /**
         * feeds stays null when the subscriptions key is missing, and is an empty list when the
         * array is empty; callers must tell those two cases apart.
         */
        public SocialRequestSubscriptorsMessage(JSONObject json) {
            if (json.has(MESSAGES)) {
                JSONArray jMessages = json.getJSONArray(MESSAGES);
                feeds = new ArrayList<SocialRequestFeedSubMessage>();
                int length = jMessages.length();

                JSONObject jobj;
                for(int i = 0; i < length; ++i) {
                    jobj = jMessages.getJSONObject(i);

                    feeds.add(new SocialRequestFeedSubMessage(jobj));
                }
            }

        }
    }
    public class SocialRequestPlayerInfoMessage {
        private static final String MESSAGES = "EA.Sims4.Network.SocialPlayerInfoList.players";
        private static final String NucleusId = "EA.Sims4.Network.SocialPlayerInfoList.PlayerInfo.NucleusId";
        private static final String PlayerBio = "EA.Sims4.Network.SocialPlayerInfoList.PlayerInfo.PlayerBio";
        private static final String IsUserBlocked = "EA.Sims4.Network.SocialPlayerInfoList.PlayerInfo.IsUserBlocked";


        public String nucleusId;

        public String playerBio;

        public boolean isUserBlocked;
        /**
         * Only the first entry of the players array is read, and later entries are ignored. With
         * no key or an empty array, nucleusId and playerBio stay null and isUserBlocked stays
         * false.
         */
        public SocialRequestPlayerInfoMessage(JSONObject json) {
            if (json.has(MESSAGES)) {
                JSONArray jMessages = json.getJSONArray(MESSAGES);
                int length = jMessages.length();

                JSONObject jobj;
                if(length > 0) {
                    jobj = jMessages.getJSONObject(0);
                    if(jobj.has(NucleusId)){
                        this.nucleusId = jobj.getString(NucleusId);
                    }
                    if(jobj.has(PlayerBio)){
                        this.playerBio = jobj.getString(PlayerBio);
                    }
                    if(jobj.has(IsUserBlocked)){
                        this.isUserBlocked = jobj.getBoolean(IsUserBlocked);
                    }
                }

            }

        }
    }
    public class SocialRequestFeedWallMessage {
        private static final String MESSAGES = "EA.Sims4.Network.SocialRequestFeedWallMessage.messages";

        public ArrayList<EASocialFeedItemMessage> messages;

        /**
         * Same pattern as the subscription list: messages is null without the key, empty for an
         * empty array, and otherwise holds one EASocialFeedItemMessage per element, in order.
         */
        public SocialRequestFeedWallMessage(JSONObject json) {
            if (json.has(MESSAGES)) {
                JSONArray jMessages = json.getJSONArray(MESSAGES);
                messages = new ArrayList<EASocialFeedItemMessage>();
                int length = jMessages.length();

                JSONObject jobj;
                for(int i = 0; i < length; ++i) {
                    jobj = jMessages.getJSONObject(i);

                    messages.add(new EASocialFeedItemMessage(jobj));
                }
            }

        }
    }

    public class SocialGenericResponse {
        private static final String ERROR = "EA.Sims4.Network.SocialGenericResponse.error";

        public String error;

        /**
         * error holds the code as a string; EARestControlMessage compares that same value with "2"
         * and "6" in a raw response.
         */
        public SocialGenericResponse(JSONObject json) {
            if (json.has(ERROR)) {
                this.error = json.getString(ERROR);
            }

        }
    }

    /**
     * Starting point for building a request: all fields keep their defaults and main is empty.
     */
    public EASocialControlMessage() {

    }
    /**
     * json must be non-null. A JSONException stops parsing at that point; fields already set are
     * kept, and the exception is printed rather than rethrown.
     */
    public EASocialControlMessage(JSONObject json) {
        this();
        try {
            if (json.has(OPCODE)) {
                this.opCode = json.getString(OPCODE);
            }
            if (json.has(TRANSACTION_ID)) {
                this.transactionId = json.getString(TRANSACTION_ID);
            }
            if (json.has(POST_WALL_COMMENT_MSG)) {
                this.postWallCommentMsg = json.getJSONObject(POST_WALL_COMMENT_MSG);
            }
            if (json.has(RESULT)) {
                this.result = json.getString(RESULT);
            }
            if (json.has(GET_LIST_MSG)) {
                this.getWallCommentsMsg = new EASocialGetWallCommentsMessage(json.getJSONObject(GET_LIST_MSG));
            }
            if (json.has(SOCIAL_REQUEST_FEED_WALL_MESSAGE)) {
                this.socialRequestFeedWallMessage = new SocialRequestFeedWallMessage(json.getJSONObject(SOCIAL_REQUEST_FEED_WALL_MESSAGE));
            }
            if (json.has(PLAYER_INFO)) {
                this.playerInfo = new SocialRequestPlayerInfoMessage(json.getJSONObject(PLAYER_INFO));
            }
            if (json.has(FEED_SUBSCRIPTION)) {
                this.subscriptors = new SocialRequestSubscriptorsMessage(json.getJSONObject(FEED_SUBSCRIPTION));
            }
            if (json.has(GENERIC_RESPONSE)) {
                this.response = new SocialGenericResponse(json.getJSONObject(GENERIC_RESPONSE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * opCode must be non-null, since equals is called on it. For OP_POST_COMMENT and
     * OP_DELETE_COMMENT it creates fresh nested objects and attaches them to main, so calling it
     * again drops text, a gallery id or a uuid set on the earlier objects. For OP_GET_ACTIVITY,
     * main is replaced by a new object parsed from a literal. That drops everything put into main
     * before, including the opcode just written; the literal itself carries the opcode, an empty
     * feed wall section and transactionId 0.
     */
    public EASocialControlMessage setOpCode(String opCode){
        main.put(OPCODE, opCode);
        if(opCode.equals(EASocialControlMessage.OP_POST_COMMENT)){
            postWallCommentMsg = new JSONObject();
            main.put(POST_WALL_COMMENT_MSG, postWallCommentMsg);
            postWallCommentMsgMessage = new JSONObject();
            postWallCommentMsg.put(MESSAGE_OBJECT,postWallCommentMsgMessage);
        }else if(opCode.equals(EASocialControlMessage.OP_DELETE_COMMENT)){
            deleteWallCommentMsg = new JSONObject();
            main.put(DELETE_WALL_COMMENT_MSG, deleteWallCommentMsg);
        } else if(opCode.equals(EASocialControlMessage.OP_GET_ACTIVITY)){
            main = new JSONObject("{ \"EA.Sims4.Network.SocialControlMessage.opcode\" : \"EA.Sims4.Network.SOP_GET_FEED\"; \"EA.Sims4.Network.SocialControlMessage.socialrequestfeedwallmessage\" : { }; \"EA.Sims4.Network.SocialControlMessage.transactionId\" : 0;}");
        }
        return this;
    }

    /**
     * Writes the opcode, transactionId 0 and the feed request straight into main. It does not
     * depend on setOpCode, and it overwrites earlier values for those keys. lastID must be
     * non-null, and an empty string requests the first page. Example: size 20 with lastID "" gives
     * num_items 20 and no ending_uuid, while lastID "abc" adds ending_uuid "abc".
     */
    public EASocialControlMessage setActivityFeedData(String opCode, int size, String lastID){
        JSONObject feedRequest = new JSONObject();
        feedRequest.put(FEED_ITEMS_SIZE, size);
        if(!lastID.isEmpty()){
            feedRequest.put(FEED_ITEMS_PAGINATION, lastID);
        }
        main.put(OPCODE, opCode);
        main.put(TRANSACTION_ID, 0);
        main.put(SOCIAL_REQUEST_FEED_WALL_MESSAGE, feedRequest);
        return this;
    }
    /**
     * Needs a prior setOpCode(OP_POST_COMMENT); otherwise postWallCommentMsgMessage is null and
     * put throws NullPointerException. One trailing newline is trimmed from the text first.
     */
    public EASocialControlMessage setCommentMessage(String message){
        message = deleteLastEmprtyChar(message);
        postWallCommentMsgMessage.put(MESSAGE_TEXT, message);
        return this;
    }
    /**
     * Removes at most one trailing '\n': "hi\n\n" becomes "hi\n", while "hi" and "" come back
     * unchanged. Other trailing whitespace, such as spaces, stays. A null argument throws
     * NullPointerException.
     */
    public String deleteLastEmprtyChar(String str){
        if(str.length() > 0 && str.charAt(str.length() -1) == '\n'){
            str = str.substring(0, str.length()-1);
        }
        return str;
    }
    /**
     * Stores the item's UUID as the gallery id in the post section; like setCommentMessage, it
     * needs setOpCode(OP_POST_COMMENT) first.
     */
    public EASocialControlMessage setCommentItem(EAExchangeEnvelope item){
        postWallCommentMsg.put(GALLERY_ID,item.getUUID());
        return this;
    }
    /**
     * Both delete setters write into the object that setOpCode(OP_DELETE_COMMENT) creates, so that
     * call must come first. The uuid names the comment, and the item's UUID names the gallery.
     */
    public EASocialControlMessage setDeleteCommentMessage(String uuid){
        deleteWallCommentMsg.put(DELETE_WALL_COMMENT_UUID,uuid);
        return this;
    }
    public EASocialControlMessage setDeleteCommentItem(EAExchangeEnvelope item){
        deleteWallCommentMsg.put(DELETE_COMMENT_GALLERY_ID,item.getUUID());
        return this;
    }

    /**
     * Returns the request built in main, not the parsed fields.
     */
    @Override
    public String toString() {
        return main.toString();
    }


}
