package com.ea.gp.thesims4companion.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JSONObjectTest
{
    @Test
    public void parsesNestedTextWithEscapesAndSemicolons()
    {
        JSONObject json = new JSONObject(" {\"EA.exchange\": {\"result\": \"OK\", \"list\": {\"results\": ["
                + "{\"name\": \"Tab\\there \\\"q\\\" \\\\ \\u00e9\\/\", \"hidden\": true, \"modded\": \"False\","
                + " \"count\": -12.5e2, \"none\": null}, {\"tags\": [\"a\", \"b\"], \"empty\": []}]}}}\n");
        JSONArray results = json.getJSONObject("EA.exchange").getJSONObject("list").getJSONArray("results");
        assertEquals(2, results.length());
        JSONObject first = results.getJSONObject(0);
        assertEquals("Tab\there \"q\" \\ \u00e9/", first.getString("name"));
        assertTrue(first.getBoolean("hidden"));
        assertFalse(first.getBoolean("modded"));
        assertTrue(first.has("none"));
        assertEquals("b", results.getJSONObject(1).getJSONArray("tags").getString(1));
        assertEquals(0, results.getJSONObject(1).getJSONArray("empty").length());

        // The literal EASocialControlMessage builds for the activity feed: ';' between pairs and before '}'.
        JSONObject feed = new JSONObject("{ \"op\" : \"SOP_GET_FEED\"; \"wall\" : { }; \"transactionId\" : 0;}");
        assertEquals("SOP_GET_FEED", feed.getString("op"));
        assertEquals(0, feed.getJSONObject("wall").length());
        assertEquals("{\"op\":\"SOP_GET_FEED\",\"wall\":{},\"transactionId\":0}", feed.toString());
    }

    @Test
    public void putWritesCompactTextThatParsesBack()
    {
        JSONObject message = new JSONObject();
        JSONObject body = new JSONObject();
        message.put("opcode", "EOP_GET").put("body", body);
        // The body is held by reference: puts after it was attached still show.
        body.put("count", 20).put("sizes", new ArrayList<>(Arrays.asList("SMALL", "LARGE")));
        body.put("items", new JSONArray().put(new JSONObject().put("id", "x")).put(3));
        body.put("text", "say \"hi\"\\\n\t\u0001end");
        body.put("dropped", "soon");
        body.remove("dropped");
        body.put("gone", null);
        String text = message.toString();
        assertEquals("{\"opcode\":\"EOP_GET\",\"body\":{\"count\":20,\"sizes\":[\"SMALL\",\"LARGE\"],"
                + "\"items\":[{\"id\":\"x\"},3],\"text\":\"say \\\"hi\\\"\\\\\\n\\t\\u0001end\"}}", text);
        assertEquals(text, new JSONObject(text).toString());
        assertEquals("say \"hi\"\\\n\t\u0001end", new JSONObject(text).getJSONObject("body").getString("text"));
        assertEquals("[{\"id\":\"x\"},3]", new JSONArray(body.getJSONArray("items").toString()).toString());
        assertEquals("{}", new JSONObject().toString());
    }

    @Test
    public void missingKeysWrongTypesAndMalformedTextThrow()
    {
        JSONObject json = new JSONObject("{\"n\": 5, \"b\": true, \"o\": {}, \"s\": \"yes\", \"a\": [1]}");
        assertThrows(JSONException.class, () -> json.getString("missing"));
        assertThrows(JSONException.class, () -> json.getString("n"));
        assertThrows(JSONException.class, () -> json.getString("b"));
        assertThrows(JSONException.class, () -> json.getJSONObject("s"));
        assertThrows(JSONException.class, () -> json.getJSONArray("o"));
        assertThrows(JSONException.class, () -> json.getBoolean("s"));
        assertThrows(JSONException.class, () -> json.getJSONArray("a").getString(0));
        assertThrows(JSONException.class, () -> json.getJSONArray("a").getJSONObject(1));
        for (String bad : new String[] {"", "[1]", "{\"a\" 1}", "{\"a\":1", "{\"a\":\"open}", "{a:1}",
                "{\"a\":tru}", "{\"a\":\"\\x\"}", "{\"a\":1} x", "{\"a\":[1 2]}", "<html>"})
            assertThrows(bad, JSONException.class, () -> new JSONObject(bad));
        assertThrows(JSONException.class, () -> new JSONArray("[\"a\",]"));
    }
}
