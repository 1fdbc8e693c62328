/*
 * Stand-in for the game's gallery and social server state: the users, shared items (tray metadata
 * documents and their pictures), comments, favourites, save-for-later lists, follows and reports
 * that the stand-in server answers from. It is read from a data folder at start and kept in memory.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store
{
    static final String N = "EA.Sims4.Network.";
    static final String TM = N + "TrayMetadata.";
    static final String SD = TM + "SpecificData.";
    private static final long DAY = 86400000L;
    /** Milliseconds from the time-UUID epoch (1582-10-15) to the Unix epoch. */
    private static final long UUID_EPOCH = 12219292800000L;
    private static final Pattern HASHTAG = Pattern.compile("#([^\\s#]+)");
    /** Lot sizes by filter name, as the app's filter labels give them. */
    private static final Map<String, String> LOT_SIZES = Map.of("SMALLLOT", "20x15", "MEDIUMLOT", "30x20",
            "30X30LOT", "30x30", "40X20LOT", "40x20", "LARGELOT", "40x30", "50X40LOT", "50x40", "EXTRALARGELOT", "50x50");
    /** Lower bounds of the price ranges PRICERANGE_1.. for lots and for rooms, as the app's filter labels give them. */
    private static final long[] LOT_PRICES = {0, 10000, 20000, 40000, 80000, 150000, Long.MAX_VALUE};
    private static final long[] ROOM_PRICES = {0, 5000, 10000, 30000, Long.MAX_VALUE};
    /** Lower bounds of the floor area (tiles) of SMALLROOM, MEDIUMROOM, LARGEROOM, EXTRALARGEROOM. */
    private static final long[] ROOM_AREAS = {0, 20, 40, 80, Long.MAX_VALUE};
    private static final String[] ROOM_SIZES = {"SMALLROOM", "MEDIUMROOM", "LARGEROOM", "EXTRALARGEROOM"};

    /** One shared item: its metadata document as the CDN serves it, and the folder of its pictures. */
    static class Item
    {
        String remoteId;
        String guid;
        String name;
        JsonObject doc;
        File pictures;
    }

    /** A user's favourite or save of an item, or a follow of another user (target), at a time. */
    static class Mark
    {
        String user;
        String target;
        long ticks;
        String uuid;
    }

    static class Comment
    {
        String uuid;
        String item;
        String author;
        String message;
        long ticks;
        Set<String> reportedBy = new HashSet<>();
    }

    final JsonArray users;
    final Map<String, Item> items = new LinkedHashMap<>();
    final List<Mark> favourites = new ArrayList<>();
    final List<Mark> saves = new ArrayList<>();
    final List<Mark> follows = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    /** Items each user has reported, by user id. */
    final Map<String, Set<String>> reported = new LinkedHashMap<>();
    private final File avatars;
    private final Set<Long> usedTicks = new HashSet<>();

    /**
     * Reads users.json, items/*.json (pictures in items/NAME/NN.jpg), avatars/ID.jpg and the optional
     * follows.json, feed.json and comments.json of a data folder.
     */
    Store(File dir) throws IOException
    {
        users = read(new File(dir, "users.json"), false);
        avatars = new File(dir, "avatars");
        File[] docs = new File(dir, "items").listFiles((d, n) -> n.endsWith(".json"));
        if (docs != null)
        {
            Arrays.sort(docs);
            for (File f : docs)
            {
                Item it = new Item();
                it.doc = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
                it.remoteId = str(it.doc, TM + "remote_id");
                it.guid = guid(it.remoteId, true);
                it.name = f.getName().substring(0, f.getName().length() - 5);
                it.pictures = new File(f.getParentFile(), it.name);
                items.put(it.remoteId, it);
            }
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : read(new File(dir, "follows.json"), true))
        {
            JsonObject o = e.getAsJsonObject();
            follow(str(o, "follower"), str(o, "followed"), true, time(o, now));
        }
        for (JsonElement e : read(new File(dir, "feed.json"), true))
        {
            JsonObject o = e.getAsJsonObject();
            Item it = find(str(o, "item"));
            if (it != null)
            {
                mark("favourite".equals(str(o, "type")) ? favourites : saves, str(o, "user"), it.remoteId, true, time(o, now));
            }
        }
        for (JsonElement e : read(new File(dir, "comments.json"), true))
        {
            JsonObject o = e.getAsJsonObject();
            Item it = find(str(o, "item"));
            if (it != null)
            {
                comment(str(o, "author_id"), it.remoteId, str(o, "message"), time(o, now));
            }
        }
    }

    private static JsonArray read(File f, boolean optional) throws IOException
    {
        if (optional && !f.exists())
        {
            return new JsonArray();
        }
        return JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray();
    }

    /** The time of a starting record: now, less its optional days_ago. */
    private static long time(JsonObject o, long now)
    {
        return now - (o.has("days_ago") ? (long) (o.get("days_ago").getAsDouble() * DAY) : 0);
    }

    /** A key's value as text, or null when it is missing. */
    static String str(JsonObject o, String key)
    {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A nested object, or an empty one when it is missing. */
    static JsonObject obj(JsonObject o, String key)
    {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static long num(JsonObject o, String key)
    {
        String s = str(o, key);
        try
        {
            return s == null ? 0 : Long.parseLong(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** The hex digits of a Base64 id, upper case, in 8-4-4-4-12 groups when formatted. */
    static String guid(String base64, boolean formatted)
    {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            if (formatted && (i == 4 || i == 6 || i == 8 || i == 10))
            {
                sb.append('-');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    /** The 100-ns ticks since 1582-10-15 held in a Base64 time-UUID. */
    static long ticks(String base64)
    {
        ByteBuffer b = ByteBuffer.wrap(Base64.getMimeDecoder().decode(base64));
        long low = b.getInt() & 0xffffffffL;
        long mid = b.getShort() & 0xffffL;
        long high = b.getShort() & 0x0fffL;
        return high << 48 | mid << 32 | low;
    }

    /** The time-UUID ticks of a time in milliseconds, moved on until no other id made here has them. */
    private long newTicks(long millis)
    {
        long t = (millis + UUID_EPOCH) * 10000L;
        while (!usedTicks.add(t))
        {
            t++;
        }
        return t;
    }

    /** The Base64 time-UUID (version 1) of those ticks. */
    private static String uuidOf(long t)
    {
        ByteBuffer b = ByteBuffer.allocate(16);
        b.putInt((int) t).putShort((short) (t >>> 32)).putShort((short) (((t >>> 48) & 0x0fff) | 0x1000));
        b.putShort((short) 0x8000).put(new byte[] {0x02, 0, 0, 0, 0, 0x01});
        return Base64.getEncoder().encodeToString(b.array());
    }

    /** The user record with that id, or null. */
    JsonObject user(String id)
    {
        for (JsonElement e : users)
        {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(id))
            {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user record whose name or e-mail and password match, or null. */
    JsonObject signIn(String name, String password)
    {
        for (JsonElement e : users)
        {
            JsonObject u = e.getAsJsonObject();
            if ((u.get("user").getAsString().equals(name) || u.get("email").getAsString().equalsIgnoreCase(name))
                    && u.get("password").getAsString().equals(password))
            {
                return u;
            }
        }
        return null;
    }

    /** A user's display name, or "" for an id without an account. */
    String persona(String id)
    {
        JsonObject u = user(id);
        return u == null ? "" : u.get("display_name").getAsString();
    }

    boolean blocked(String id)
    {
        JsonObject u = user(id);
        return u != null && u.has("blocked") && u.get("blocked").getAsBoolean();
    }

    /** The item with that remote id, GUID (either form) or data file name, or null. */
    synchronized Item find(String id)
    {
        if (id == null)
        {
            return null;
        }
        for (Item it : items.values())
        {
            if (it.remoteId.equals(id) || it.name.equals(id) || it.guid.equalsIgnoreCase(id)
                    || it.guid.replace("-", "").equalsIgnoreCase(id))
            {
                return it;
            }
        }
        return null;
    }

    private static String creator(Item it)
    {
        String modifier = str(it.doc, TM + "modifier_id");
        return modifier != null ? modifier : str(it.doc, TM + "creator_id");
    }

    private static String creatorName(Item it)
    {
        String modifier = str(it.doc, TM + "modifier_name");
        return modifier != null ? modifier : str(it.doc, TM + "creator_name");
    }

    /** The item document as text, as the CDN serves it. */
    synchronized byte[] json(String guid)
    {
        Item it = find(guid);
        return it == null ? null : it.doc.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Picture NN.jpg of an item, or null. */
    byte[] picture(String guid, String file) throws IOException
    {
        Item it = find(guid);
        File f = it == null ? null : new File(it.pictures, file);
        return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    boolean hasAvatar(String userId)
    {
        return new File(avatars, userId + ".jpg").isFile();
    }

    byte[] avatar(String userId) throws IOException
    {
        return hasAvatar(userId) ? Files.readAllBytes(new File(avatars, userId + ".jpg").toPath()) : null;
    }

    /** An envelope for an item: its uuid and a copy of its metadata with the given indexed_counter (0 = as stored). */
    synchronized JsonObject envelope(Item it, int counter)
    {
        JsonObject m = it.doc.deepCopy();
        if (counter > 0)
        {
            m.addProperty(TM + "indexed_counter", String.valueOf(counter));
        }
        JsonObject e = new JsonObject();
        e.addProperty(N + "ExchangeEnvelope.uuid", it.remoteId);
        e.add(N + "ExchangeEnvelope.metadata", m);
        return e;
    }

    /** Adds delta to a count of the document (downloads or favorites), never below 0. */
    private static void count(Item it, String key, int delta)
    {
        it.doc.addProperty(TM + key, String.valueOf(Math.max(0, num(it.doc, TM + key) + delta)));
    }

    /** Adds or removes a user's mark on a target, keeping the item's count in step; a repeat changes nothing. */
    private void mark(List<Mark> list, String user, String target, boolean add, long millis)
    {
        Mark found = null;
        for (Mark m : list)
        {
            if (m.user.equals(user) && m.target.equals(target))
            {
                found = m;
            }
        }
        if (add == (found != null))
        {
            return;
        }
        if (add)
        {
            Mark m = new Mark();
            m.user = user;
            m.target = target;
            m.ticks = newTicks(millis);
            m.uuid = uuidOf(m.ticks);
            list.add(m);
            if (list != follows)
            {
                count(items.get(target), list == saves ? "downloads" : "favorites", 1);
            }
        }
        else
        {
            list.remove(found);
            usedTicks.remove(found.ticks);
            if (list != follows)
            {
                count(items.get(target), list == saves ? "downloads" : "favorites", -1);
            }
        }
    }

    /** Adds or removes a favourite; false when the item is gone. */
    synchronized boolean favourite(String user, String remoteId, boolean add)
    {
        Item it = find(remoteId);
        if (it != null)
        {
            mark(favourites, user, it.remoteId, add, System.currentTimeMillis());
        }
        return it != null;
    }

    /** Adds or removes an item on a user's save-for-later list; false when the item is gone. */
    synchronized boolean save(String user, String remoteId, boolean add)
    {
        Item it = find(remoteId);
        if (it != null)
        {
            mark(saves, user, it.remoteId, add, System.currentTimeMillis());
        }
        return it != null;
    }

    /** Starts or stops following another user. */
    synchronized void follow(String user, String followed, boolean add, long millis)
    {
        mark(follows, user, followed, add, millis);
    }

    /** The targets a user has marked, oldest first, leaving out items that are gone. */
    synchronized List<String> marked(List<Mark> list, String user)
    {
        List<String> out = new ArrayList<>();
        for (Mark m : list)
        {
            if (m.user.equals(user) && (list == follows || items.containsKey(m.target)))
            {
                out.add(m.target);
            }
        }
        return out;
    }

    synchronized List<Item> reportedBy(String user)
    {
        List<Item> out = new ArrayList<>();
        for (String id : reported.getOrDefault(user, Set.of()))
        {
            if (items.containsKey(id))
            {
                out.add(items.get(id));
            }
        }
        return out;
    }

    /** Removes an item its creator shares; false when it is gone or not the user's. */
    synchronized boolean removeShared(String user, String remoteId)
    {
        Item it = find(remoteId);
        if (it == null || !user.equals(creator(it)))
        {
            return false;
        }
        items.remove(it.remoteId);
        return true;
    }

    /** Reports an item (by its 32 hex digits) or, with a comment id, one of its comments; false when gone. */
    synchronized boolean report(String user, String itemHex, String commentBase64)
    {
        Item it = find(itemHex);
        if (it == null)
        {
            return false;
        }
        if (commentBase64 == null)
        {
            reported.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(it.remoteId);
            return true;
        }
        String commentHex = new String(Base64.getMimeDecoder().decode(commentBase64), StandardCharsets.US_ASCII);
        for (Comment c : comments)
        {
            if (c.item.equals(it.remoteId) && guid(c.uuid, false).equalsIgnoreCase(commentHex))
            {
                c.reportedBy.add(user);
                return true;
            }
        }
        return false;
    }

    /** Adds a comment to an item's wall; null when the item is gone. */
    synchronized Comment comment(String author, String remoteId, String message, long millis)
    {
        Item it = find(remoteId);
        if (it == null)
        {
            return null;
        }
        Comment c = new Comment();
        c.author = author;
        c.item = it.remoteId;
        c.message = message;
        c.ticks = newTicks(millis);
        c.uuid = uuidOf(c.ticks);
        comments.add(c);
        return c;
    }

    /** An item's comments, newest first, after the one with id 'after' (if given), leaving out those the viewer reported. */
    synchronized List<Comment> wall(String remoteId, String viewer, String after, int max)
    {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments)
        {
            if (c.item.equals(remoteId) && !c.reportedBy.contains(viewer))
            {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.ticks).reversed());
        int from = 0;
        if (after != null && !after.isEmpty())
        {
            from = list.size();
            for (int i = 0; i < list.size(); i++)
            {
                if (list.get(i).uuid.equals(after) || list.get(i).ticks < ticks(after))
                {
                    from = list.get(i).uuid.equals(after) ? i + 1 : i;
                    break;
                }
            }
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + max)));
    }

    /** A user's statistics: downloads of the user's items, items shared, followers. */
    synchronized long[] stats(String id)
    {
        long[] s = new long[3];
        for (Item it : items.values())
        {
            if (id.equals(creator(it)))
            {
                s[0] += num(it.doc, TM + "downloads");
                s[1]++;
            }
        }
        for (Mark m : follows)
        {
            if (m.target.equals(id))
            {
                s[2]++;
            }
        }
        return s;
    }

    /** The most used hashtags in item descriptions, most used first, at most ten, without '#'. */
    synchronized List<String> trending()
    {
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, String> spelling = new LinkedHashMap<>();
        for (Item it : items.values())
        {
            for (String tag : hashtags(it))
            {
                counts.computeIfAbsent(tag.toLowerCase(Locale.ROOT), k -> new int[1])[0]++;
                spelling.putIfAbsent(tag.toLowerCase(Locale.ROOT), tag);
            }
        }
        List<String> tags = new ArrayList<>(counts.keySet());
        tags.sort(Comparator.comparingInt((String t) -> -counts.get(t)[0]).thenComparing(t -> t));
        List<String> out = new ArrayList<>();
        for (String t : tags.subList(0, Math.min(10, tags.size())))
        {
            out.add(spelling.get(t));
        }
        return out;
    }

    private static Set<String> hashtags(Item it)
    {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = HASHTAG.matcher(String.valueOf(str(it.doc, TM + "description")));
        while (m.find())
        {
            tags.add(m.group(1));
        }
        return tags;
    }

    /** How many marks an item got in the last seven days. */
    private int lastWeek(List<Mark> list, Item it, long since)
    {
        int n = 0;
        for (Mark m : list)
        {
            if (m.target.equals(it.remoteId) && m.ticks >= since)
            {
                n++;
            }
        }
        return n;
    }

    /**
     * One page of the gallery for a combined search: the items of the type, content, keyword,
     * hashtag, persona and advanced filters asked for, less those the viewer reported, in the order
     * asked for, after the item 'uuid' (or, when that item is gone, after position counter_value).
     * Each envelope's indexed_counter is its position in the whole list.
     */
    synchronized List<JsonObject> gallery(JsonObject q, String viewer)
    {
        String c = N + "ExchangeCombinedSearch.";
        Set<String> hidden = reported.getOrDefault(viewer, Set.of());
        List<Item> list = new ArrayList<>();
        for (Item it : items.values())
        {
            if (!hidden.contains(it.remoteId) && matches(it, q, c))
            {
                list.add(it);
            }
        }
        Comparator<Item> recent = Comparator.comparingLong((Item it) -> -num(it.doc, TM + "item_timestamp"));
        String filter = String.valueOf(str(q, c + "filter"));
        long since = (System.currentTimeMillis() - 7 * DAY + UUID_EPOCH) * 10000L;
        if (filter.endsWith("7DAY_DOWNLOADS"))
        {
            list.sort(Comparator.comparingInt((Item it) -> -lastWeek(saves, it, since)).thenComparing(recent));
        }
        else if (filter.endsWith("7DAY_FAVORITES"))
        {
            list.sort(Comparator.comparingInt((Item it) -> -lastWeek(favourites, it, since)).thenComparing(recent));
        }
        else
        {
            list.sort(recent);
        }
        int from = 0;
        String after = str(q, c + "uuid");
        if (after != null)
        {
            Item last = items.get(after);
            String counter = str(q, c + "counter_value");
            from = last != null && list.contains(last) ? list.indexOf(last) + 1
                    : counter != null ? Integer.parseInt(counter) : list.size();
        }
        int max = q.has(c + "max_results") ? q.get(c + "max_results").getAsInt() : 10;
        List<JsonObject> page = new ArrayList<>();
        for (int i = Math.min(from, list.size()); i < Math.min(from + max, list.size()); i++)
        {
            page.add(envelope(list.get(i), i + 1));
        }
        return page;
    }

    private static boolean matches(Item it, JsonObject q, String c)
    {
        JsonObject d = it.doc;
        String type = str(q, c + "type");
        if (type != null && !type.endsWith("ALLTYPES") && !type.equals(str(d, TM + "type")))
        {
            return false;
        }
        JsonObject specific = obj(d, TM + "metadata");
        if (String.valueOf(str(q, c + "content_type")).endsWith("MAXIS_CURATED_CONTENT")
                && !"true".equals(str(specific, SD + "is_maxis_content")))
        {
            return false;
        }
        String keyword = str(q, c + "keyword");
        if (keyword != null && !String.valueOf(str(d, TM + "name")).toLowerCase().contains(keyword.toLowerCase()))
        {
            return false;
        }
        String hashtag = str(q, c + "hashtag");
        if (hashtag != null && hashtags(it).stream().noneMatch(hashtag::equalsIgnoreCase))
        {
            return false;
        }
        String persona = str(q, c + "persona");
        if (persona != null && !persona.equalsIgnoreCase(creatorName(it)))
        {
            return false;
        }
        JsonObject hh = obj(specific, SD + "hh_metadata");
        JsonObject bp = obj(specific, SD + "bp_metadata");
        JsonObject ro = obj(specific, SD + "ro_metadata");
        boolean room = ro.size() > 0;
        JsonObject lotOrRoom = room ? ro : bp;
        String prefix = room ? N + "TrayRoomBlueprintMetadata." : N + "TrayBlueprintMetadata.";
        long x = num(lotOrRoom, prefix + "size_x");
        long z = num(lotOrRoom, prefix + "size_z");
        long price = num(lotOrRoom, prefix + "price_value");
        return allow(q, c + "sim_size", v -> hh.size() > 0 && simSize(v, num(hh, N + "TrayHouseholdMetadata.family_size")))
                && allow(q, c + "lot_size", v -> bp.size() > 0
                        && ((x + "x" + z).equals(LOT_SIZES.get(v)) || (z + "x" + x).equals(LOT_SIZES.get(v))))
                && allow(q, c + "price_range", v -> lotOrRoom.size() > 0 && v.startsWith("PRICERANGE_")
                        && inRange(room ? ROOM_PRICES : LOT_PRICES, Integer.parseInt(v.substring(11)), price))
                && allow(q, c + "venue", v -> v.equals(str(bp, N + "TrayBlueprintMetadata.venue_type")))
                && allow(q, c + "room_size", v -> room && inRange(ROOM_AREAS, Arrays.asList(ROOM_SIZES).indexOf(v) + 1, x * z))
                && allow(q, c + "room_type", v -> v.equals(str(ro, N + "TrayRoomBlueprintMetadata.room_type")));
    }

    /** True when the filter is absent or one of its values (one, or a list) fits; values lose their EGSF_ prefix. */
    private static boolean allow(JsonObject q, String key, Predicate<String> fits)
    {
        JsonElement e = q.get(key);
        if (e == null || e.isJsonNull())
        {
            return true;
        }
        JsonArray values = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray())
        {
            values.add(e);
        }
        for (JsonElement v : values)
        {
            if (fits.test(v.getAsString().replace(N + "EGSF_", "")))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean simSize(String v, long n)
    {
        switch (v)
        {
            case "ONE_SIM":
                return n == 1;
            case "TWOTOTHREE_SIMS":
                return n >= 2 && n <= 3;
            case "FOURTOSIX_SIMS":
                return n >= 4 && n <= 6;
            case "SEVENTOEIGHT_SIMS":
                return n >= 7 && n <= 8;
            default:
                return false;
        }
    }

    /** True when value lies in range n (1-based) of the bounds: from bound n-1 up to bound n. */
    private static boolean inRange(long[] bounds, int n, long value)
    {
        return n >= 1 && n < bounds.length && value >= bounds[n - 1] && value < bounds[n];
    }

    /**
     * A user's feed, newest first, after the entry 'after' (if given): favourites, downloads and
     * comments others made on the user's items, new followers, and the items users followed shared
     * (showcased).
     * The favourites (or downloads) of one item make one entry, as do the new followers, with their
     * count as quantity and the newest one's time, id and user.
     */
    synchronized List<JsonObject> feed(String user, String after, int max)
    {
        List<Object[]> entries = new ArrayList<>();
        for (Mark m : favourites)
        {
            entry(entries, m.ticks, m.uuid, "SFI_ITEM_FAVORITED", m.user, items.get(m.target), user);
        }
        for (Mark m : saves)
        {
            entry(entries, m.ticks, m.uuid, "SFI_ITEM_DOWNLOADED", m.user, items.get(m.target), user);
        }
        for (Comment cm : comments)
        {
            entry(entries, cm.ticks, cm.uuid, "SFI_ITEM_COMMENTED", cm.author, items.get(cm.item), user);
        }
        for (Mark m : follows)
        {
            if (m.target.equals(user))
            {
                group(entries, new Object[] {m.ticks, m.uuid, "SFI_NEW_FOLLOWERS", m.user, null});
            }
        }
        Set<String> followed = new HashSet<>(marked(follows, user));
        for (Item it : items.values())
        {
            if (followed.contains(creator(it)))
            {
                entries.add(new Object[] {ticks(it.remoteId), it.remoteId, "SFI_ITEM_SHOWCASED", creator(it), it});
            }
        }
        entries.sort(Comparator.comparingLong((Object[] e) -> -(Long) e[0]));
        int from = 0;
        if (after != null && !after.isEmpty())
        {
            from = entries.size();
            for (int i = 0; i < entries.size(); i++)
            {
                if (entries.get(i)[1].equals(after) || (Long) entries.get(i)[0] < ticks(after))
                {
                    from = entries.get(i)[1].equals(after) ? i + 1 : i;
                    break;
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (Object[] e : entries.subList(from, Math.min(entries.size(), from + max)))
        {
            JsonObject f = new JsonObject();
            String p = N + "SocialFeedItemMessage.";
            f.addProperty(p + "feed_id", (String) e[1]);
            f.addProperty(p + "feed_type", N + e[2]);
            f.addProperty(p + "nucleusid", (String) e[3]);
            f.addProperty(p + "persona", e[4] != null && e[2].equals("SFI_ITEM_SHOWCASED") ? creatorName((Item) e[4]) : persona((String) e[3]));
            f.addProperty(p + "quantity", String.valueOf(e.length > 5 ? e[5] : 1));
            if (e[4] != null)
            {
                f.add(p + "metadata", ((Item) e[4]).doc.deepCopy());
            }
            out.add(f);
        }
        return out;
    }

    /** Adds a feed entry for an act of another user on an item of 'owner'. */
    private void entry(List<Object[]> entries, long ticks, String id, String type, String actor, Item it, String owner)
    {
        if (it != null && owner.equals(creator(it)) && !owner.equals(actor))
        {
            Object[] e = {ticks, id, type, actor, it};
            if (type.equals("SFI_ITEM_COMMENTED"))
            {
                entries.add(e);
            }
            else
            {
                group(entries, e);
            }
        }
    }

    /** Counts an entry into the one of the same type and item, which keeps the newer time, id and user. */
    private static void group(List<Object[]> entries, Object[] e)
    {
        for (Object[] g : entries)
        {
            if (g[2].equals(e[2]) && g[4] == e[4])
            {
                if ((Long) e[0] > (Long) g[0])
                {
                    System.arraycopy(e, 0, g, 0, 4);
                }
                g[5] = (Integer) g[5] + 1;
                return;
            }
        }
        entries.add(new Object[] {e[0], e[1], e[2], e[3], e[4], 1});
    }
}
