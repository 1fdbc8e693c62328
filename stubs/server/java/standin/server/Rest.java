/*
 * Stand-in for the game's REST server: answers the app's exchange (/gallery) and social (/social)
 * control messages from the state in Store, with the keys the app's models read, every scalar a
 * JSON string.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static standin.server.Store.N;
import static standin.server.Store.obj;
import static standin.server.Store.str;

class Rest
{
    private static final String EX = N + "ExchangeControlMessage.";
    private static final String SO = N + "SocialControlMessage.";
    private static final String SUCCESS = N + "EXCHANGE_OP_RESULT_SUCCESS";
    private static final String INVALID = N + "EXCHANGE_OP_RESULT_INVALID_OP";
    /** The opcodes that need a signed-in caller. */
    private static final Set<String> NEED_USER = Set.of("EOP_ADD_FAVORITE", "EOP_REMOVE_FAVORITE",
            "EOP_ADD_SAVEFORLATER_LIST", "EOP_REMOVE_SAVEFORLATER_LIST", "EOP_REMOVE_SHARED", "EOP_WWCE_SEND_REQUEST",
            "EOP_GET_FAVORITES", "EOP_GET_SAVEFORLATER_LIST", "EOP_GET_USER_BLOCKED_LIST", "SOP_GET_FEED",
            "SOP_POST_SOCIAL_WALL", "SOP_FEED_SUBSCRIBE", "SOP_FEED_UNSUBSCRIBE", "SOP_FEED_LIST");

    private final Store store;

    Rest(Store store)
    {
        this.store = store;
    }

    /** The whole answer: success, with one section (exchange or social). */
    private static JsonObject reply(String section, JsonObject body)
    {
        JsonObject r = new JsonObject();
        r.addProperty(N + "RestControlMessage.error_message", N + "REST_API_ERROR_SUCCESS");
        r.add(N + "RestControlMessage." + section, body);
        return r;
    }

    private static JsonObject exchange(String opcode, boolean ok)
    {
        JsonObject x = new JsonObject();
        x.addProperty(EX + "opcode", opcode);
        x.addProperty(EX + "result", ok ? SUCCESS : INVALID);
        return x;
    }

    private static JsonObject list(String key, JsonArray values)
    {
        JsonObject o = new JsonObject();
        o.add(key, values);
        return o;
    }

    private JsonArray envelopes(List<Store.Item> items)
    {
        JsonArray a = new JsonArray();
        for (Store.Item it : items)
        {
            a.add(store.envelope(it, 0));
        }
        return a;
    }

    private JsonArray envelopesOf(List<String> remoteIds)
    {
        JsonArray a = new JsonArray();
        for (String id : remoteIds)
        {
            Store.Item it = store.find(id);
            if (it != null)
            {
                a.add(store.envelope(it, 0));
            }
        }
        return a;
    }

    /** The remote ids of an item_weblist ({items:[{remote_id}]}). */
    private static JsonArray webListItems(JsonObject req)
    {
        JsonElement items = obj(req, EX + "item_weblist").get(N + "ExchangeItemListWebMessage.items");
        return items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject webList(List<String> remoteIds)
    {
        JsonArray a = new JsonArray();
        for (String id : remoteIds)
        {
            JsonObject o = new JsonObject();
            o.addProperty(N + "ExchangeItemWithStatus.remote_id", id);
            o.addProperty(N + "ExchangeItemWithStatus.status_code", "0");
            a.add(o);
        }
        return list(N + "ExchangeItemListWebMessage.items", a);
    }

    /**
     * Answers an exchange control message from a caller (a user id, or null when signed out);
     * null when the call needs a signed-in caller.
     */
    JsonObject gallery(JsonObject req, String user)
    {
        String op = String.valueOf(str(req, EX + "opcode"));
        String envelopeUuid = str(obj(req, EX + "envelope"), N + "ExchangeEnvelope.uuid");
        if (user == null && NEED_USER.contains(op.replace(N, "")))
        {
            return null;
        }
        JsonObject x;
        switch (op.replace(N, ""))
        {
            case "EOP_GET_GALLERY":
            {
                x = exchange(op, true);
                JsonArray a = new JsonArray();
                store.gallery(obj(req, EX + "combinedsearchmsg"), user).forEach(a::add);
                x.add(EX + "getlistmsg", list(N + "ExchangeListResults.results", a));
                break;
            }
            case "EOP_GET_TRENDING_HASHTAGS":
            {
                x = exchange(op, true);
                JsonArray a = new JsonArray();
                store.trending().forEach(a::add);
                x.add(EX + "hashtagtrends", list(N + "ExchangeHashtagTrendsMessage.results", a));
                break;
            }
            case "EOP_GET_BY_REMOTE_ID":
            {
                JsonArray ids = obj(req, EX + "items_request").getAsJsonArray(N + "ExchangeGetSharedItemsByIdMessage.remote_ids");
                JsonArray a = new JsonArray();
                for (JsonElement id : ids == null ? new JsonArray() : ids)
                {
                    Store.Item it = store.find(id.getAsString());
                    if (it != null)
                    {
                        a.add(store.envelope(it, 0));
                    }
                }
                x = exchange(op, a.size() > 0);
                x.add(EX + "getlistmsg", list(N + "ExchangeListResults.results", a));
                break;
            }
            case "EOP_GET_PROFILE_STATISTICS":
            {
                String id = String.valueOf(str(obj(req, EX + "fetchplayerstats"), N + "ExchangeFetchPlayerStatistics.playerid"));
                long[] s = store.stats(id);
                JsonObject stats = new JsonObject();
                String p = N + "ExchangeFetchPlayerStatistics.";
                stats.addProperty(p + "playerid", id);
                stats.addProperty(p + "downloads", String.valueOf(s[0]));
                stats.addProperty(p + "shared", String.valueOf(s[1]));
                stats.addProperty(p + "followers", String.valueOf(s[2]));
                x = exchange(op, true);
                x.add(EX + "fetchplayerstats", stats);
                break;
            }
            case "EOP_ADD_FAVORITE":
            case "EOP_REMOVE_FAVORITE":
                x = exchange(op, store.favourite(user, envelopeUuid, op.endsWith("EOP_ADD_FAVORITE")));
                break;
            case "EOP_ADD_SAVEFORLATER_LIST":
            case "EOP_REMOVE_SAVEFORLATER_LIST":
            {
                boolean ok = true;
                List<String> ids = new ArrayList<>();
                for (JsonElement e : webListItems(req))
                {
                    String id = str(e.getAsJsonObject(), N + "ExchangeItemWithStatus.remote_id");
                    ok &= store.save(user, id, op.endsWith("EOP_ADD_SAVEFORLATER_LIST"));
                    ids.add(id);
                }
                x = exchange(op, ok);
                x.add(EX + "item_weblist", webList(ids));
                break;
            }
            case "EOP_REMOVE_SHARED":
                x = exchange(op, store.removeShared(user, envelopeUuid));
                break;
            case "EOP_WWCE_SEND_REQUEST":
            {
                JsonObject w = obj(req, EX + "wwcemsg");
                String p = N + "ExchangeWWCEMessage.";
                boolean ok = store.report(user, str(w, p + "content_uuid"), str(w, p + "comment_id"));
                x = exchange(op, ok);
                if (ok)
                {
                    JsonObject r = new JsonObject();
                    r.addProperty(N + "ExchangeWWCEResponse.op_result", N + "WWCE_OP_RESULT_SUCCESS");
                    x.add(EX + "wwceresponse", r);
                }
                break;
            }
            case "EOP_GET_FAVORITES":
                x = exchange(op, true);
                x.add(EX + "getlistmsg", list(N + "ExchangeListResults.results", envelopesOf(store.marked(store.favourites, user))));
                break;
            case "EOP_GET_SAVEFORLATER_LIST":
                x = exchange(op, true);
                x.add(EX + "item_weblist", webList(store.marked(store.saves, user)));
                break;
            case "EOP_GET_USER_BLOCKED_LIST":
                x = exchange(op, true);
                x.add(EX + "getlistmsg", list(N + "ExchangeListResults.results", envelopes(store.reportedBy(user))));
                break;
            default:
                throw new IllegalArgumentException("unknown opcode " + op);
        }
        return reply("exchange", x);
    }

    /** The social section of an answer, with its opcode, a string transaction id and success. */
    private static JsonObject socialSection(String opcode)
    {
        JsonObject s = new JsonObject();
        s.addProperty(SO + "opcode", opcode);
        s.addProperty(SO + "transactionId", "0");
        s.addProperty(N + "RestControlMessage.error_message", N + "REST_API_ERROR_SUCCESS");
        return s;
    }

    /** The feedsubmsg listing users by id and persona. */
    private JsonObject subscriptions(List<String> ids)
    {
        JsonArray a = new JsonArray();
        for (String id : ids)
        {
            JsonObject who = new JsonObject();
            who.addProperty(N + "SocialId.persona", store.persona(id));
            who.addProperty(N + "SocialId.nucleusId", id);
            JsonObject sub = new JsonObject();
            sub.add(N + "SocialFeedSubMessage.SubscriptionObject.id", who);
            a.add(sub);
        }
        return list(N + "SocialFeedSubMessage.subscriptions", a);
    }

    /**
     * Answers a social control message from a caller (a user id, or null when signed out);
     * null when the call needs a signed-in caller.
     */
    JsonObject social(JsonObject req, String user)
    {
        String op = String.valueOf(str(req, SO + "opcode"));
        if (user == null && NEED_USER.contains(op.replace(N, "")))
        {
            return null;
        }
        JsonObject s = socialSection(op);
        switch (op.replace(N, ""))
        {
            case "SOP_GET_FEED":
            {
                JsonObject f = obj(req, SO + "socialrequestfeedwallmessage");
                String p = N + "SocialRequestFeedWallMessage.";
                int max = f.has(p + "num_items") ? f.get(p + "num_items").getAsInt() : 25;
                JsonArray a = new JsonArray();
                store.feed(user, str(f, p + "ending_uuid"), max).forEach(a::add);
                s.add(SO + "socialrequestfeedwallmessage", list(p + "messages", a));
                break;
            }
            case "SOP_GET_SOCIAL_WALL":
            {
                JsonObject w = obj(req, SO + "getwallcommentsmsg");
                String p = N + "SocialGetWallCommentsMessage.";
                int max = w.has(p + "num_results") ? w.get(p + "num_results").getAsInt() : 30;
                Store.Item it = store.find(str(w, p + "gallery_id"));
                JsonArray a = new JsonArray();
                for (Store.Comment c : it == null ? List.<Store.Comment>of() : store.wall(it.remoteId, user, str(w, p + "starting_uuid"), max))
                {
                    String m = N + "SocialWallCommentMessage.";
                    JsonObject o = new JsonObject();
                    o.addProperty(m + "uuid", c.uuid);
                    o.addProperty(m + "author_id", c.author);
                    o.addProperty(m + "author_persona", store.persona(c.author));
                    o.addProperty(m + "message", c.message);
                    a.add(o);
                }
                s.add(SO + "getwallcommentsmsg", list(p + "messages", a));
                break;
            }
            case "SOP_POST_SOCIAL_WALL":
            {
                JsonObject post = obj(req, SO + "postwallcommentmsg");
                String p = N + "SocialPostWallCommentMessage.";
                String text = str(obj(post, p + "message"), N + "SocialWallCommentMessage.message");
                String error = store.blocked(user) ? "6"
                        : store.comment(user, str(post, p + "gallery_id"), String.valueOf(text), System.currentTimeMillis()) == null ? "2" : null;
                if (error != null)
                {
                    JsonObject g = new JsonObject();
                    g.addProperty(N + "SocialGenericResponse.error", error);
                    s.add(SO + "genericresponse", g);
                }
                break;
            }
            case "SOP_FEED_SUBSCRIBE":
            case "SOP_FEED_UNSUBSCRIBE":
            {
                JsonArray subs = obj(req, SO + "feedsubmsg").getAsJsonArray(N + "SocialFeedSubMessage.subscriptions");
                List<String> ids = new ArrayList<>();
                for (JsonElement e : subs == null ? new JsonArray() : subs)
                {
                    String id = str(obj(e.getAsJsonObject(), N + "SocialFeedSubMessage.SubscriptionObject.id"), N + "SocialId.nucleusId");
                    store.follow(user, id, op.endsWith("SOP_FEED_SUBSCRIBE"), System.currentTimeMillis());
                    ids.add(id);
                }
                s.add(SO + "feedsubmsg", subscriptions(ids));
                break;
            }
            case "SOP_FEED_LIST":
                s.add(SO + "feedsubmsg", subscriptions(store.marked(store.follows, user)));
                break;
            case "SOP_GET_PLAYER_BIO":
            {
                String p = N + "SocialPlayerInfoList.";
                JsonArray players = obj(req, SO + "playerinfo").getAsJsonArray(p + "players");
                JsonArray a = new JsonArray();
                for (JsonElement e : players == null ? new JsonArray() : players)
                {
                    String id = String.valueOf(str(e.getAsJsonObject(), p + "PlayerInfo.NucleusId"));
                    JsonObject u = store.user(id);
                    JsonObject o = new JsonObject();
                    o.addProperty(p + "PlayerInfo.NucleusId", id);
                    o.addProperty(p + "PlayerInfo.PlayerBio", u != null && u.has("bio") ? u.get("bio").getAsString() : "");
                    o.addProperty(p + "PlayerInfo.IsUserBlocked", store.blocked(id));
                    a.add(o);
                }
                s.add(SO + "playerinfo", list(p + "players", a));
                break;
            }
            case "SOP_MOBILE_HANDLECLOSE":
                break;
            default:
                throw new IllegalArgumentException("unknown opcode " + op);
        }
        return reply("social", s);
    }
}
