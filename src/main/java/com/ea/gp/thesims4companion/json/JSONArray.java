package com.ea.gp.thesims4companion.json;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of values, read from JSON text or built with put, written back by toString.
 * Values are as in JSONObject.
 */
public class JSONArray
{
    /**
     * The values, in order.
     */
    final List<Object> list = new ArrayList<>();

    /**
     * Make an empty JSONArray.
     */
    public JSONArray()
    {
    }

    /**
     * Parse JSON array text.
     * @throws JSONException if the text is not one JSON array.
     */
    public JSONArray(String source)
    {
        JSONTokener x = new JSONTokener(source);
        x.readArray(list);
        x.end();
    }

    /**
     * @return the number of values.
     */
    public int length()
    {
        return list.size();
    }

    /**
     * @throws JSONException if there is no such index or its value is not a string.
     */
    public String getString(int index)
    {
        return JSONObject.cast(get(index), String.class, "JSONArray[" + index + "]");
    }

    /**
     * @throws JSONException if there is no such index or its value is not a JSONObject.
     */
    public JSONObject getJSONObject(int index)
    {
        return JSONObject.cast(get(index), JSONObject.class, "JSONArray[" + index + "]");
    }

    /**
     * Append a value.
     * @return this
     */
    public JSONArray put(Object value)
    {
        list.add(value);
        return this;
    }

    /**
     * @return compact JSON text, such as ["x",1].
     */
    @Override
    public String toString()
    {
        return new JSONStringer().value(this).toString();
    }

    private Object get(int index)
    {
        if (index < 0 || index >= list.size())
            throw new JSONException("JSONArray[" + index + "] not found.");
        return list.get(index);
    }
}
