package com.ea.gp.thesims4companion.json;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into the pairs of a JSONObject and the items of a JSONArray.
 * Object pairs may be separated by ',' or ';'.
 */
class JSONTokener
{
    private final String source;
    private int index;

    JSONTokener(String source)
    {
        this.source = source;
    }

    /**
     * Skip white space and return the next character without taking it, or 0 at the end.
     */
    private char peek()
    {
        while (index < source.length() && source.charAt(index) <= ' ')
            index++;
        return index < source.length() ? source.charAt(index) : 0;
    }

    /**
     * Skip white space and take the next character, or 0 at the end.
     */
    private char next()
    {
        char c = peek();
        index++;
        return c;
    }

    private JSONException syntaxError(String message)
    {
        return new JSONException(message + " at " + index);
    }

    /**
     * Read an object, from its '{' on, into map.
     */
    void readObject(Map<String, Object> map)
    {
        if (next() != '{')
            throw syntaxError("A JSONObject text must begin with '{'");
        char c = next();
        while (c != '}')
        {
            if (c != '"')
                throw syntaxError("Expected a key");
            String key = readString();
            if (next() != ':')
                throw syntaxError("Expected ':' after a key");
            map.put(key, readValue());
            c = next();
            if (c == ',' || c == ';')
                c = next();
            else if (c != '}')
                throw syntaxError("Expected ',' or '}'");
        }
    }

    /**
     * Read an array, from its '[' on, into list.
     */
    void readArray(List<Object> list)
    {
        if (next() != '[')
            throw syntaxError("A JSONArray text must begin with '['");
        if (peek() == ']')
        {
            index++;
            return;
        }
        char c;
        do
        {
            list.add(readValue());
            c = next();
        }
        while (c == ',');
        if (c != ']')
            throw syntaxError("Expected ',' or ']'");
    }

    /**
     * Read a value: JSONObject, JSONArray, String, Boolean, BigDecimal or null.
     */
    private Object readValue()
    {
        char c = peek();
        if (c == '{')
        {
            JSONObject object = new JSONObject();
            readObject(object.map);
            return object;
        }
        if (c == '[')
        {
            JSONArray array = new JSONArray();
            readArray(array.list);
            return array;
        }
        if (c == '"')
        {
            index++;
            return readString();
        }
        int start = index;
        while (index < source.length() && source.charAt(index) > ' ' && ",:;]}".indexOf(source.charAt(index)) < 0)
            index++;
        String word = source.substring(start, index);
        if (word.equals("true") || word.equals("false"))
            return Boolean.valueOf(word);
        if (word.equals("null"))
            return null;
        if (word.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
            return new BigDecimal(word);
        throw syntaxError("Unexpected '" + word + "'");
    }

    /**
     * Read the rest of a string whose opening quote was taken, undoing its escapes.
     */
    private String readString()
    {
        StringBuilder sb = new StringBuilder();
        while (index < source.length())
        {
            char c = source.charAt(index++);
            if (c == '"')
                return sb.toString();
            if (c != '\\')
            {
                sb.append(c);
                continue;
            }
            c = index < source.length() ? source.charAt(index++) : 0;
            int escape = "\"\\/bfnrt".indexOf(c);
            if (escape >= 0)
                sb.append("\"\\/\b\f\n\r\t".charAt(escape));
            else if (c == 'u' && index + 4 <= source.length() && source.substring(index, index + 4).matches("[0-9a-fA-F]{4}"))
            {
                sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                index += 4;
            }
            else
                throw syntaxError("Illegal escape");
        }
        throw syntaxError("Unterminated string");
    }

    /**
     * Check that only white space is left.
     */
    void end()
    {
        if (peek() != 0)
            throw syntaxError("Text after the end of the JSON value");
    }
}
