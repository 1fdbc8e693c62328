package com.ea.gp.thesims4companion.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * A JSONWriter writes one JSON value as compact text to a Writer.
 */
public class JSONWriter
{
    /**
     * 'i' until the value is written, then 'd' (done).
     */
    protected char mode;

    /**
     * The writer that receives the text.
     */
    protected Writer writer;

    /**
     * Make a fresh JSONWriter that writes to w.
     */
    public JSONWriter(Writer w)
    {
        this.mode = 'i';
        this.writer = w;
    }

    /**
     * Write one whole value: a JSONObject, JSONArray or Collection (as an array), a JSONString,
     * a String, Number, Boolean or null. Only one value may be written.
     * @return this
     */
    public JSONWriter value(Object value)
    {
        if (mode != 'i')
            throw new JSONException("Value out of sequence.");
        try
        {
            write(value);
        }
        catch (IOException e)
        {
            throw new JSONException(e.toString());
        }
        mode = 'd';
        return this;
    }

    private void write(Object value) throws IOException
    {
        if (value instanceof JSONObject)
        {
            writer.write('{');
            String separator = "";
            for (Map.Entry<String, Object> pair : ((JSONObject) value).map.entrySet())
            {
                writer.write(separator + quote(pair.getKey()) + ":");
                write(pair.getValue());
                separator = ",";
            }
            writer.write('}');
        }
        else if (value instanceof JSONArray || value instanceof Collection)
        {
            Collection<?> items = value instanceof JSONArray ? ((JSONArray) value).list : (Collection<?>) value;
            writer.write('[');
            String separator = "";
            for (Object item : items)
            {
                writer.write(separator);
                write(item);
                separator = ",";
            }
            writer.write(']');
        }
        else if (value instanceof JSONString)
            writer.write(((JSONString) value).toJSONString());
        else if (value == null || value instanceof Number || value instanceof Boolean)
            writer.write(String.valueOf(value));
        else
            writer.write(quote(value.toString()));
    }

    /**
     * Put s in double quotes, escaping quotes, backslashes and control characters.
     */
    static String quote(String s)
    {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (char c : s.toCharArray())
        {
            int escape = "\"\\\b\f\n\r\t".indexOf(c);
            if (escape >= 0)
                sb.append('\\').append("\"\\bfnrt".charAt(escape));
            else if (c < ' ')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }
}
