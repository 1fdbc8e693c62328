package com.ea.gp.thesims4companion.json;

/**
 * Thrown when JSON text is malformed, or a key or index is missing or holds another type.
 * It is unchecked, so callers catch it only where they choose to.
 */
public class JSONException extends RuntimeException
{
    /**
     * @param message What went wrong.
     */
    public JSONException(String message)
    {
        super(message);
    }
}
