package com.ea.gp.thesims4companion.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of name/value pairs, read from JSON text or built with put, written back by toString.
 * Values are JSONObject, JSONArray, String, Boolean, Number, null (JSON null), or a Collection
 * (written as an array).
 */
public class JSONObject
{
    /**
     * The pairs, in the order they were put.
     */
    final Map<String, Object> map = new LinkedHashMap<>();

    /**
     * Make an empty JSONObject.
     */
    public JSONObject()
    {
    }

    /**
     * Parse JSON object text. Pairs may be separated by ',' or ';'.
     * @throws JSONException if the text is not one JSON object.
     */
    public JSONObject(String source)
    {
        JSONTokener x = new JSONTokener(source);
        x.readObject(map);
        x.end();
    }

    /**
     * @return true if the key is present, even with a null value.
     */
    public boolean has(String key)
    {
        return map.containsKey(key);
    }

    /**
     * @throws JSONException if the key is missing or its value is not a string.
     */
    public String getString(String key)
    {
        return cast(get(key), String.class, where(key));
    }

    /**
     * @return the value of a boolean, or of the string "true" or "false" (any case).
     * @throws JSONException if the key is missing or holds anything else.
     */
    public boolean getBoolean(String key)
    {
        Object value = get(key);
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value)))
            return Boolean.parseBoolean((String) value);
        return cast(value, Boolean.class, where(key));
    }

    /**
     * @throws JSONException if the key is missing or its value is not a JSONObject.
     */
    public JSONObject getJSONObject(String key)
    {
        return cast(get(key), JSONObject.class, where(key));
    }

    /**
     * @throws JSONException if the key is missing or its value is not a JSONArray.
     */
    public JSONArray getJSONArray(String key)
    {
        return cast(get(key), JSONArray.class, where(key));
    }

    /**
     * Put a pair, replacing any value under the key. A null value removes the key.
     * @return this
     */
    public JSONObject put(String key, Object value)
    {
        if (value == null)
            map.remove(key);
        else
            map.put(key, value);
        return this;
    }

    /**
     * Remove a key.
     * @return the value it had, or null.
     */
    public Object remove(String key)
    {
        return map.remove(key);
    }

    /**
     * @return the number of keys.
     */
    public int length()
    {
        return map.size();
    }

    /**
     * @return compact JSON text, such as {"a":1,"b":["x"]}.
     */
    @Override
    public String toString()
    {
        return new JSONStringer().value(this).toString();
    }

    private Object get(String key)
    {
        if (!map.containsKey(key))
            throw new JSONException(where(key) + " not found.");
        return map.get(key);
    }

    private static String where(String key)
    {
        return "JSONObject[" + JSONWriter.quote(key) + "]";
    }

    /**
     * Return value as type, or throw a JSONException naming where it came from.
     */
    static <T> T cast(Object value, Class<T> type, String where)
    {
        if (!type.isInstance(value))
            throw new JSONException(where + " is not a " + type.getSimpleName() + ".");
        return type.cast(value);
    }
}
